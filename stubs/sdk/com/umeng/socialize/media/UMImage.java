package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng social SDK's shared image (the SDK can't be had here): keeps its URL.
 */
public class UMImage {

    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }
}
