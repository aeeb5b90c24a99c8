/*
 * Receives the outcome of an image load: the bitmap, or failure.
 */
package pl.quanenex.epubreader.view;

import android.graphics.Bitmap;

public interface LoaderInterface {
    public void onLoadImageEnd(String sourceUrl, Bitmap bitmap);

    public void onLoadImageFailed(String sourceUrl);
}
