package pl.quanenex.epubreader.utils;

/**
 * Entry to the shared Universal Image Loader that LoadingImageInitializer configures.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static com.nostra13.universalimageloader.core.ImageLoader getInstance() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }
}
