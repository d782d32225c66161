package com.mm.android.direct.gdmsspad.localFile;

import android.widget.ImageView;

import com.mm.android.direct.gdmsspad.MyApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class LocalFileImageLoader {
	/**
	 * Stays null until the first display call runs init.
	 */
	private static ImageLoader sImageLoader;
	private static void init()
	{
		sImageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MyApplication.getInstance())
        	.discCacheFileNameGenerator(new Md5FileNameGenerator())
	    	.threadPriority(Thread.NORM_PRIORITY)
        	.memoryCacheSize(10 * 1024 * 1024)
	    	.tasksProcessingOrder(QueueProcessingType.FIFO)
	    	.build();
		ImageLoader.getInstance().init(config);
	}
	
	public static void display(ImageView container, String uri) {
		if(sImageLoader == null)
		{
			init();
		}
		sImageLoader.displayImage("file://" +uri, container);
	}
	
	public static void display(ImageView container, String uri, DisplayImageOptions options) {
		if(sImageLoader == null)
		{
			init();
		}
		
		sImageLoader.displayImage("file://" +uri, container, options);
	}
	
	public static void clearMemoryCache()
	{
		// Skips the cache until a display call has set sImageLoader through init.
		if(sImageLoader != null)
		{
			sImageLoader.clearMemoryCache();
		}
		// Garbage collection is requested even when there was no cache to clear.
		System.gc();
	}
	
	public static void pause()
	{
		// Skipped until the loader is both created and initialised.
		if(sImageLoader != null && sImageLoader.isInited())
		{
			sImageLoader.pause();
		}
	}
	
	public static void resume() 
	{
		if(sImageLoader != null && sImageLoader.isInited())
		{
			sImageLoader.resume();
		}
	}
}
