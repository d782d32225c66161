/*
 * Lazily configures the shared Universal Image Loader instance on the first display call and shows
 * local files in image views. The first display call's context builds the configuration:
 * MD5-hashed disk cache names, normal thread priority, a 5 × 1024 × 1024 = 5,242,880-byte memory
 * cache and FIFO task order.
 */
package com.mm.common.baseClass;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class BaseImageLoader {

    /**
     * Null until the first display call; pause, resume and clearMemoryCache check it, so they
     * never trigger initialisation.
     */
    private static ImageLoader sImageLoader;

    private static void init(Context context){
        sImageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .discCacheFileNameGenerator(new Md5FileNameGenerator())
            .threadPriority(Thread.NORM_PRIORITY)
            .memoryCacheSize(5 * 1024 * 1024)
            .tasksProcessingOrder(QueueProcessingType.FIFO)
            .build();
        ImageLoader.getInstance().init(config);
    }

    public static void display(Context context, ImageView container, String path){
        if (sImageLoader == null) {
            init(context);
        }
        sImageLoader.displayImage("file://" + path, container);
    }

    public static void display(Context context, ImageView container, String path, DisplayImageOptions options){
        if (sImageLoader == null) {
            init(context);
        }
        sImageLoader.displayImage("file://" + path, container, options);
    }

    public static void clearMemoryCache(){
        if (sImageLoader != null) {
            sImageLoader.clearMemoryCache();
        }
        // Runs the garbage collector even when the loader was never set up.
        System.gc();
    }

    public static void pause(){
        if(sImageLoader != null && sImageLoader.isInited()){
            sImageLoader.pause();
        }
    }

    public static void resume(){
        if(sImageLoader != null && sImageLoader.isInited()){
            sImageLoader.resume();
        }
    }
}
