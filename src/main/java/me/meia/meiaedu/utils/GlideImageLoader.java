/*
 * Wraps Glide so that a caller holding a Context can request an image URL as a Bitmap, optionally
 * resized, and hand it to an inline Target.
 */
package me.meia.meiaedu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * 封转Glide加载图片的方法
 */

public class GlideImageLoader {
    /**
     * Context given to Glide.with on every load and kept for the loader's lifetime.
     */
    private Context mContext;

    public GlideImageLoader(Context context) {
        this.mContext = context;
    }

    /**
     * Builds a Bitmap request for the URL. The size override is applied only when both width and
     * height are positive, so 0 x 300 leaves Glide to size the image from the target.
     */
    public void loadImage(String url , int width , int height){
        RequestBuilder<Bitmap> builder = Glide.with(mContext).asBitmap().load(url);
        if(width > 0 && height > 0){
            builder = builder.override(width, height);
        }
        // Glide reports to a Target through these callbacks: size queries, request storage, load
        // start, failure, result, clearing, and the start, stop and destroy lifecycle events.
        builder.into(new Target<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {

            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void getSize(SizeReadyCallback cb) {

            }

            @Override
            public void removeCallback(SizeReadyCallback cb) {

            }

            @Override
            public void setRequest(Request request) {

            }

            @Override
            public Request getRequest() {
                return null;
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {

            }
        });
    }

    public Bitmap loadImageSync(String url , int width , int height){
        return null;
    }
}
