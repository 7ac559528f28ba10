/*
 * Returns the app's private SharedPreferences file named "config", the same one for every caller.
 */
package me.meia.meiaedu.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 获取SharedPreferences的工具类
 */

public class SPUtils {
    public static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences("config",Context.MODE_PRIVATE);
    }


}
