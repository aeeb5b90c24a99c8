/*
 * Builds one Universal Image Loader setup and installs it on the library's shared ImageLoader. By
 * default, images are cached in memory and on disk, decoded as RGB_565 with integer subsampling,
 * and rotated from their EXIF data. The loader gets five threads, a 50 MiB disk cache and a memory
 * cache of one seventh of the heap.
 */
package pl.quanenex.epubreader.infrastructure.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class LoadingImageInitializer {

    private static final int THREAD_POOL_SIZE = 5;

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    private static final int DISC_CACHE_SIZE = 50 * 1024 * 1024;

    public static void configure(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(THREAD_POOL_SIZE)
                .defaultDisplayImageOptions(options)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheSize(DISC_CACHE_SIZE)
                .memoryCacheSize(getMemorySize())
                .build();

        // This configures the process-wide ImageLoader instance, so configure has to run before
        // images are requested through it.
        ImageLoader.getInstance().init(config);
    }

    private static int getMemorySize() {
        // In bytes. Example: a 64 MiB heap gives 67,108,864 / 7 = 9,586,980 passed as the memory
        // cache size.
        long memorySize = Runtime.getRuntime().maxMemory();

        memorySize /= 7;
        return (int) memorySize;
    }
}
