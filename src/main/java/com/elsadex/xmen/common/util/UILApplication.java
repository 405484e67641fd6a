/*
 * Application entry point that stores itself in a static field and configures the Universal Image
 * Loader singleton once at startup, before any activity loads images. getInstance returns null
 * until onCreate has run.
 */
package com.elsadex.xmen.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class UILApplication extends MultiDexApplication{
	
	private static UILApplication instance;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {		
		super.onCreate();
		instance = this;
		initImageLoader(getApplicationContext());
	}
	
	public static UILApplication getInstance() {
		return instance;	

	}

	/**
	 * Images load on 3 threads with the newest request first, a 16 MiB weak-reference memory cache
	 * holding one size per image, 5 s connect and 30 s read timeouts, and a 100 MiB LRU disk cache
	 * under imageLoader/cache with hash-code file names.
	 */
	private static void initImageLoader(Context context) {
		if (context != null) {
			File cacheDir = StorageUtils.getOwnCacheDirectory(context,"imageLoader/cache");
			ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
			config.threadPoolSize(3);
			config.threadPriority(3);
			config.denyCacheImageMultipleSizesInMemory();
			config.memoryCacheSize(16*1024*1024);
			config.diskCacheSize(100*1024*1024);
			config.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
			config.tasksProcessingOrder(QueueProcessingType.LIFO);
			config.memoryCache(new WeakMemoryCache());
			config.imageDownloader(new BaseImageDownloader(context,5*1000,30*1000));
			try {
				config.diskCache(new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), 100*1024*1024));
			} catch (IOException e) {
				config.diskCache(new UnlimitedDiskCache(cacheDir));
			}
			ImageLoader.getInstance().init(config.build());	
		}
	}



}
