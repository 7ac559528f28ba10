package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK (its share platforms can't be had here): there is nothing to set up.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
