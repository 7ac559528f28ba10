/*
 * Toggles a TextView between a four-line height and its full text height when a surrounding layout
 * is tapped, animating the height and turning an arrow image half a turn in step over the same 350
 * ms. The expanded flag lives in each click listener, so every layout passed in keeps its own
 * state and starts collapsed. The collapsed line count is one static value shared by all of them.
 */
package me.meia.meiaedu.widget.viewController;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ExpandViewController {
    private static int mMaxLine = 4;    // 最大行数

    public static void setExpandAnimation(final TextView contentView, RelativeLayout layout, final ImageView expandImage) {
        layout.setOnClickListener(new View.OnClickListener() {
            boolean isExpand;  // 记录当前TextView是否展开
            @Override
            public void onClick(View v) {
                isExpand = !isExpand;
                contentView.clearAnimation();     //清除之前的动画
                // endValue below holds the change in height, not the target: with line height 40,
                // ten lines and a current height of 160, expanding gives 400 - 160 = 240, and
                // collapsing from 400 gives 160 - 400 = -240.
                final int startValue = contentView.getHeight();
                int endValue;
                if (isExpand) {
                    // 如果是展开状态，将显示的行数逐步设置为原文本最大行数
                    endValue = contentView.getLineHeight() * contentView.getLineCount() - startValue;
                    RotateAnimation rotation = new RotateAnimation(0,180,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                    rotation.setDuration(350);
                    // Keeps the arrow at its end angle once the rotation finishes, so the next
                    // toggle starts from there.
                    rotation.setFillAfter(true);
                    expandImage.startAnimation(rotation);
                } else {
                    // 如果是折叠状态，将显示的行数逐步设置为 mMaxLine 行
                    endValue = contentView.getLineHeight() * mMaxLine - startValue;
                    RotateAnimation rotation = new RotateAnimation(180,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                    rotation.setDuration(350);
                    rotation.setFillAfter(true);
                    expandImage.startAnimation(rotation);
                }
                final int deltaValue = endValue;
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        contentView.setHeight((int) (startValue + deltaValue * interpolatedTime));
                    }
                };
                animation.setDuration(350);
                contentView.startAnimation(animation);
            }
        });
    }

}
