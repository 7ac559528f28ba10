/*
 * Wraps Glide requests that load a URL into an ImageView: the plain load keeps Glide's defaults,
 * the two named helpers pass one drawable as both placeholder and error image to the four-argument
 * load, and that load also turns off the fade-in.
 */
package me.meia.meiaedu.widget.viewController;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.meia.meiaedu.R;

public class ImageLoader {

    public static void load(Context context,String url,ImageView imageView){
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    public static void loadUserImg(Context context,String url,ImageView imageView){
        load(context,url, R.drawable.icon_user_img, R.drawable.icon_user_img,imageView);
    }


    public static void loadImg(Context context,String url,ImageView imageView){
        load(context,url,R.drawable.course_default_img,R.drawable.course_default_img,imageView);
    }
    public static void load(Context context,String url,int placeHolder,int errorId,ImageView imageView){
        Glide.with(context)
                .load(url)
                .placeholder(placeHolder)
                .dontAnimate()
                .error(errorId)
                .into(imageView);
    }



    public static void  loadImgCode(Context context,String url, ImageView view){
        // Clearing memory and skipping both caches makes every call fetch the URL again, so an
        // image that changes behind an unchanged URL is always shown fresh.
        Glide.get(context).clearMemory();
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)  //不做硬盘缓存
                .skipMemoryCache(true)  //不做内存缓存
                .into(view);
    }
}
