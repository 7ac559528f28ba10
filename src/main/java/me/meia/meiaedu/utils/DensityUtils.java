/*
 * Converts dp to pixels for the given context by passing the value straight to
 * DimensionUtils.dp2px.
 */
package me.meia.meiaedu.utils;

import android.content.Context;

import me.meia.meiaedu.common.utils.DimensionUtils;

/**
 * Converts density-independent pixels to pixels.
 */
public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        return DimensionUtils.dp2px(context, dp);
    }
}
