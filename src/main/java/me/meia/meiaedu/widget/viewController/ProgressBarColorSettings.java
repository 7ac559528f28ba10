/*
 * Tints a progress bar's indeterminate drawable by multiplying it with the green colour, so
 * transparent areas stay transparent.
 */
package me.meia.meiaedu.widget.viewController;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;

import me.meia.meiaedu.R;

public class ProgressBarColorSettings {


    public static void setColor(Context context, ProgressBar progressBar){
        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.green_k), PorterDuff.Mode.MULTIPLY);
    }
}
