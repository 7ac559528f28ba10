package me.meia.meiaedu.widget.statusbar;

import android.view.Window;

/**
 * description: 状态栏接口
 */
interface IStatusBar {
    /**
     * 设置状态栏颜色
     *
     * @param window 用来设置状态栏颜色的 Window
     * @param color  目标颜色
     */
    void setStatusBarColor(Window window, int color);
}
