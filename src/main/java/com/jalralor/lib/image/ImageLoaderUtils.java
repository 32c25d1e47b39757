/*
 * Configures the shared Universal Image Loader once and forwards display calls to it; the setup
 * runs in the static initializer on first use of the class. The disk cache sits in an "images"
 * folder chosen by getCacheDirectory, external storage first and the app cache second, and is
 * capped at 100 MB. The memory cache takes the heap share computed by getMemorySizeByPercentage.
 * Display calls therefore share these caches and the default options, which cache in memory and on
 * disk and downsample by powers of two.
 */
package com.jalralor.lib.image;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalralor.xiaoqu.application.PinApplication;

import java.io.File;

/**
 * 图片加载类
 */
public class ImageLoaderUtils {
    
    //文件可使用的缓存容量，以字节为单位
    private final static int MAX_TOTAL_AMOUNT_IN_DISK_CACHE = 1024 * 1024 * 100; 
    //内存缓存占运行时最大内存的百分比
    private final static int MEMORY_CACHE_PERCENTAGE = 40;
    
    private static ImageLoader sInstance;
    private static DisplayImageOptions sDefaultDisplayOptions;
    
    static {
        sInstance = ImageLoader.getInstance();
        TotalSizeLimitedDiscCache discCache = new TotalSizeLimitedDiscCache(getCacheDirectory(PinApplication.getApp(),"images"), new Md5FileNameGenerator(), MAX_TOTAL_AMOUNT_IN_DISK_CACHE);
        sDefaultDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()  
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)  
            .build(); 
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(PinApplication.getApp())
        .threadPoolSize(6).memoryCacheSize(getMemorySizeByPercentage(MEMORY_CACHE_PERCENTAGE))
        .discCache(discCache).defaultDisplayImageOptions(sDefaultDisplayOptions).build();
        sInstance.init(config);
    }

    /**
     * 取得外部目录
     *
     * @param context Context
     * @param type    type 文件名
     * @return 外部目录
     */
    private static File getExternalDir(Context context, String type) {
        final String cacheDir = String.format("%s/Android/data/%s/cache/%s",
                Environment.getExternalStorageDirectory(), context.getPackageName(), type);
        File file = new File(cacheDir);
        // Missing folders are created; if mkdirs fails the method returns null so
        // getCacheDirectory can fall back.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                file = null;
            }
        }
        return file;
    }

    /**
     * 取得缓存目录
     *
     * @param context Context
     * @param type    type 文件名
     * @return 外部目录(如果外部存储可用)，否则返回默认缓存目录
     */
    public static File getCacheDirectory(Context context, String type) {
        File appCacheDir = null;
        // External storage is tried only when mounted. If it is absent, or the folder could not be
        // made, the internal cache directory is used instead.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            appCacheDir = getExternalDir(context, type);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        return appCacheDir;
    }


    public static int getMemorySizeByPercentage(int percentage) {
        // Example: a heap limit of 64 MB at 40 percent gives 67108864 × 0.4, about 26843545 bytes.
        return (int) (Runtime.getRuntime().maxMemory() * (percentage / 100.0f));
    }


    public static void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        sInstance.displayImage(uri, imageView, listener);
    }

    public static void displayImage(String uri, ImageView imageView) {
        sInstance.displayImage(uri, imageView);
    }


	public static void displayImage(String url, ImageView imageView, int resid) {
        // Copies the default options and uses resid for the loading placeholder, the failure image
        // and the empty-URI image alike.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(sDefaultDisplayOptions)
                    .showStubImage(resid).showImageOnFail(resid).showImageForEmptyUri(resid).build();
        sInstance.displayImage(url, imageView, options);
    }
}
