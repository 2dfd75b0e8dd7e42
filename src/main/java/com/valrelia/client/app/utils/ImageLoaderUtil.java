/*
 * Lazily builds one shared image loader on first request, with its disc cache in an IMAGE_CACHE
 * folder on external storage that expires files older than a day; every later call returns the
 * same instance.
 */
package com.valrelia.client.app.utils;

import android.os.Environment;

import com.valrelia.client.app.EDJApp;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class ImageLoaderUtil {

    /**
     * Constant string used as the monitor, so concurrent first calls configure the loader only
     * once.
     */
    private static final String GET_COMMON_IMAGE_LOADER_LOCK = "GET_COMMON_IMAGE_LOADER_LOCK";

    private static ImageLoader imageLoader = null;

    private static final String IMAGE_CACHE_FOLDER_NAME = "IMAGE_CACHE";

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one day.
     */
    private static final long CACHE_MAX_AGE = 24 * 3600 * 1000;

    public static ImageLoader getImageLoader() {
        synchronized (GET_COMMON_IMAGE_LOADER_LOCK) {
            if (imageLoader == null) {
                File file = new File(Environment.getExternalStorageDirectory().getPath(), IMAGE_CACHE_FOLDER_NAME);
                if (!file.exists()) {
                    file.mkdir();
                }
                // Loader threads run two levels below normal priority, the newest queued request
                // loads first, and cache file names are MD5 hashes of image URIs.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(EDJApp.getInstance())
                        .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                        .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        .discCache(new LimitedAgeDiscCache(file, CACHE_MAX_AGE))
                        .tasksProcessingOrder(QueueProcessingType.LIFO).build();
                // Reached only while imageLoader is null, so the library singleton is initialised
                // once here.
                imageLoader = ImageLoader.getInstance();
                imageLoader.init(config);
            }
            return imageLoader;
        }
    }

}
