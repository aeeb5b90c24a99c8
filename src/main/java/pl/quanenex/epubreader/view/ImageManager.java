/*
 * Fetches images by URL and keeps them at two levels: decoded bitmaps in an in-memory LRU cache
 * keyed by the URL, and the downloaded bytes in a file named by the URL's MD5 hash plus ".jpg". A
 * load runs through the inner task. Its background step checks the memory cache, then calls
 * downloadByteImageAndSave, which decodes an existing file or else downloads, writes and then
 * decodes it. The result is added to the memory cache and handed to a LoaderInterface. The mode
 * field picks where files live, the app's cache directory by default or a folder on external
 * storage, and each path helper consults it. The manager is a lazily created single instance, so
 * all callers share its cache and mode.
 */
package pl.quanenex.epubreader.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

import pl.quanenex.epubreader.debug.MyLog;
import pl.quanenex.epubreader.utils.StreamUtils;

public class ImageManager {
    private static final String TAG = ImageManager.class.getSimpleName();

    /**
     * Values for mImageManagerMode: the first stores files under mRootForSd on external storage,
     * the second in the app's cache directory.
     */
    private static final int DOWNLOAD_FOR_SD_CARD = 15;
    private static final int DOWNLOAD_CACHE = 16;

    private static final String DIRECTORY = "/Android/data/pl.quanenex.epubreader/img/";
    private static final String DEFAULT_TYPE = "jpg";
    private static final int BYTE_ARRAY_LENGTH = 8 * 1024;

    private static ImageManager sInstance;

    /**
     * Resolved once, when the instance is created; the folder itself is created lazily by
     * initialSDFolderIfNeeded.
     */
    private File mRootForSd = new File(Environment.getExternalStorageDirectory() + DIRECTORY);

    /**
     * Set once the folder is found or created, so later calls skip the file system check; a
     * failure leaves it false and the next call tries again.
     */
    private boolean mSDFolderExists = false;

    private int mImageManagerMode = DOWNLOAD_CACHE;

    private LruCache<String, Bitmap> mMemoryCache;

    private ImageManager() {
        // Get memory class of this device, exceeding this amount will throw an
        // OutOfMemory exception.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // The units match on both sides. For example, a 64 MB heap limit gives 65536 KB and a
        // cache of 8192 KB, and a 1000x1000 ARGB_8888 bitmap counts as 4000000 / 1024 = 3906 of
        // it.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                // Depends on using api level (12+)
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Lazily creates the one shared instance on the first call, so every caller gets the same
     * cache and mode.
     */
    public static ImageManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageManager();
        }
        return sInstance;
    }

    /**
     * Keeps the first bitmap stored for a key: a second put for the same key is ignored, and the
     * lookup also marks the entry as recently used.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    protected void initialSDFolderIfNeeded() {
        if (!mSDFolderExists) {
            mSDFolderExists = mkDirIfNotExists(mRootForSd);
        }
    }

    /**
     * Returns null when the URL is null or empty, the download yields nothing, the file can't be
     * written or decoding fails. When isSmall is set and a view is given, the view's current size
     * bounds the decode; a view not yet laid out reports 0 and gets the full-size bitmap.
     */
    public Bitmap downloadByteImageAndSave(String sourceUrl, View image, Context context, boolean isSmall) {
        Bitmap bitmap = null;
        if (sourceUrl != null && !sourceUrl.equals("")) {
            String imageType = getFileType(sourceUrl);
            String md5ImageName = getMD5ImageName(sourceUrl, imageType);
            // A file from an earlier download is reused without any network access.
            if (imageExists(context, md5ImageName)) {
                if (isSmall && image != null) {
                    bitmap = getSmallerBitmapFromPath(md5ImageName, context, image.getWidth(), image.getHeight());
                } else {
                    bitmap = getBitmapFromPath(md5ImageName, context);
                }
            } else {
                byte[] data = downloadByteArray(sourceUrl);
                // A null array means the download failed; an empty array is not written either.
                if (data != null && data.length > 0) {
                    if (mImageManagerMode == DOWNLOAD_FOR_SD_CARD) {
                        insertByteArrayToPath(data, mRootForSd, md5ImageName, imageType);
                    } else {
                        insertByteArrayToPath(data, context.getCacheDir(), md5ImageName, imageType);
                    }
                    // Checked again because the write may have failed and left no file, in which
                    // case the result stays null.
                    if (imageExists(context, md5ImageName)) {
                        if (isSmall && image != null) {
                            bitmap = getSmallerBitmapFromPath(md5ImageName, context, image.getWidth(),
                                    image.getHeight());
                        } else {
                            bitmap = getBitmapFromPath(md5ImageName, context);
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Downloads byte array from given url. Return the downloaded array.
     */
    private static byte[] downloadByteArray(String url) {
        BufferedInputStream in = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            in = new BufferedInputStream(new URL(url).openStream(), BYTE_ARRAY_LENGTH);
            byte[] inbuf = new byte[BYTE_ARRAY_LENGTH];
            int n = 0;
            out.flush();
            // read returns -1 at end of stream, which ends the loop; a read of 0 bytes writes
            // nothing and simply reads again.
            while (n >= 0) {
                n = in.read(inbuf);
                if (n > 0) {
                    out.write(inbuf, 0, n);
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            // Any network or read error yields null rather than a partial array; the finally block
            // closes both streams on either path.
            MyLog.e(TAG, e);
            return null;
        } finally {
            StreamUtils.closeStream(in);
            StreamUtils.closeStream(out);
        }
    }

    /**
     * Returns the decode subsampling factor by truncating the smaller of the two size ratios, so
     * the decoded image stays at least as large as the request on both sides. E.g. a 2000x1000
     * image for a 500x400 request gives ratios 4.0 and 2.5, so 2; a 600x300 image for 500x400 is
     * not taller than 400, so 1.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        MyLog.i(TAG, "image width:" + reqWidth + ", height:" + reqHeight);
        MyLog.i(TAG, "image real width:" + width + ", height:" + height);
        int inSampleSize = 1;

        if (reqHeight == 0 || reqWidth == 0) {
            // in that case return normal image in order to prevent crash;
            return inSampleSize;
        }

        // Scales down only when both sides exceed the request; a source larger in one direction
        // only is decoded at full size.
        if (height > reqHeight && width > reqWidth) {

            final float heightRatio = height / (float) reqHeight;
            final float widthRatio = width / (float) reqWidth;

            if (heightRatio > widthRatio) {
                inSampleSize = (int) widthRatio;
            } else {
                inSampleSize = (int) heightRatio;
            }

        }

        return inSampleSize;
    }

    /**
     * resizeBitmap becomes the task's small-image flag, and loadingImage becomes the view whose
     * size bounds the decode; the outcome is reported to listener.
     */
    public void loadImageFromUrl(Context context, String path, LoaderInterface listener, boolean resizeBitmap,
            LoadingImage loadingImage) {
        (new DownloadImageTaskAndSaveIfNeed(context, path, listener, resizeBitmap, loadingImage)).execute();
    }

    /**
     * Maps a file name onto the current storage root; in external storage mode it first makes sure
     * the folder exists.
     */
    protected File getFileFromPath(String path, Context context) {
        File rootFolder;
        if (mImageManagerMode == DOWNLOAD_FOR_SD_CARD) {
            initialSDFolderIfNeeded();
            rootFolder = mRootForSd;
        } else {
            rootFolder = context.getCacheDir();
        }
        return new File(rootFolder, path);
    }

    /**
     * Tries to load bitmap from path, return resized result. If file not
     * exists, the result is null.
     */
    public Bitmap getSmallerBitmapFromPath(String name, Context context, int reqWidth, int reqHeight) {
        File file = getFileFromPath(name, context);
        Bitmap srcBitmap;
        // A non-positive size can't bound the decode, so it falls back to a full-size decode.
        if (reqWidth > 0 && reqHeight > 0) {
            final int scale = getScaleForSmallImage(file, reqWidth, reqHeight);
            srcBitmap = BitmapFactory.decodeFile(file.toString(), getSmallBitmapOptions(scale));
        } else {
            srcBitmap = getBitmapFromPath(name, context);
        }
        return srcBitmap;
    }

    /**
     * Loads bitmap from path, if not exists the result is null.
     */
    public Bitmap getBitmapFromPath(String name, Context context) {
        File file = getFileFromPath(name, context);
        return BitmapFactory.decodeFile(file.toString());
    }

    /**
     * Decodes only the header to read the source dimensions without allocating pixels, then turns
     * them into a sample size.
     */
    private int getScaleForSmallImage(File file, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.toString(), opts);
        return calculateInSampleSize(opts.outWidth, opts.outHeight, width, height);
    }

    /**
     * The name depends only on the URL: fileType is not read and the extension is always jpg, so
     * one URL maps to exactly one file.
     */
    public String getMD5ImageName(String sourceUrl, String fileType) {
        return generateMD5(sourceUrl) + "." + DEFAULT_TYPE;
    }

    /**
     * Returns DEFAULT_TYPE for every input; the URL's contents are not read.
     */
    public static String getFileType(String fileUrl) {
        int typePosition = -1;
        String type;
        if (typePosition < 0) {
            type = DEFAULT_TYPE;
        } else {
            type = fileUrl.substring(0);
            if (type.length() <= 0) {
                type = DEFAULT_TYPE;
            }
        }
        return type;
    }

    private BitmapFactory.Options getSmallBitmapOptions(int scale) {
        final BitmapFactory.Options reSample = new BitmapFactory.Options();
        reSample.inSampleSize = scale;
        reSample.inDither = false; // Disable Dithering mode
        reSample.inPurgeable = true; // Tell to gc that whether it needs free
                                     // memory, the Bitmap can be cleared
        reSample.inInputShareable = true; // Which kind of reference will be
                                          // used to recover the Bitmap data
                                          // after being clear, when it will be
                                          // used in the future
        reSample.inTempStorage = new byte[32 * 1024];

        return reSample;
    }

    /**
     * Hashes the string's bytes in the platform default charset and renders the digest as unsigned
     * hex. BigInteger drops leading zeros, so a digest starting with zero bits gives fewer than 32
     * digits. Returns null if the digest can't be computed.
     */
    private String generateMD5(String text) {
        String hashText = null;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");

            m.reset();
            m.update(text.getBytes());

            hashText = new BigInteger(1, m.digest()).toString(16);

        } catch (Exception ex) {
            MyLog.e(TAG, ex);
        }

        return hashText;
    }

    /**
     * Resolves the same location as getFileFromPath, since a true result is followed by a decode
     * through that method; a null or empty name is reported as absent.
     */
    public boolean imageExists(Context context, String hashName) {
        boolean result;

        if (hashName == null || hashName.length() <= 0) {
            result = false;
        } else {
            File file;
            if (mImageManagerMode == DOWNLOAD_FOR_SD_CARD) {
                file = new File(mRootForSd.getPath() + "/" + hashName);
            } else {
                file = new File(context.getCacheDir() + "/" + hashName);
            }

            result = file.exists();
        }

        return result;
    }

    /**
     * Only the exact lowercase "png" selects PNG; null and any other type get JPEG.
     */
    protected Bitmap.CompressFormat chooseCompressFormatForImage(String type) {
        if (type == null) {
            return Bitmap.CompressFormat.JPEG;
        } else if ("png".equals(type)) {
            return Bitmap.CompressFormat.PNG;
        } else {
            return Bitmap.CompressFormat.JPEG;
        }
    }

    /**
     * Writes data to fileName inside path, replacing any existing file, and returns true only
     * after the whole array was written and flushed; the type argument is not read.
     */
    public boolean insertByteArrayToPath(byte[] data, File path, String fileName, String type) {
        File file = new File(path, fileName);
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            fOut.write(data, 0, data.length);
            fOut.flush();
            return true;
        } catch (FileNotFoundException e) {
            MyLog.e(TAG, e);
        } catch (IOException e) {
            MyLog.e(TAG, e);
            // A file cut off by the failed write would pass for the downloaded image later.
            file.delete();
        } finally {
            StreamUtils.closeStream(fOut);
        }

        return false;
    }

    /**
     * Returns true when the directory already exists or mkdirs created it with any missing
     * parents, and false when it could not be created.
     */
    public boolean mkDirIfNotExists(File path) {
        boolean ok = true;
        if (!path.exists()) {
            ok = path.mkdirs();
        }
        return ok;
    }

    /**
     * The memory cache is keyed by the source URL alone, so a reduced bitmap cached for a URL is
     * returned to later requests for that URL whatever their size.
     */
    public class DownloadImageTaskAndSaveIfNeed extends QueueTask<Void, Void, Bitmap> {

        LoaderInterface mListener = null;
        String mSourceUrl;
        Context mContext;
        View mImage;
        boolean mIsSmallImage = false;

        DownloadImageTaskAndSaveIfNeed(Context context, String source, LoaderInterface listener,
                boolean isSmallImage, View image) {
            mListener = listener;
            mSourceUrl = source;
            mContext = context;
            mImage = image;
            mIsSmallImage = isSmallImage;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap res = null;

            // Any exception is logged and leaves res null, so onPostExecute reports a failure
            // instead of the task breaking.
            try {
                res = getBitmapFromMemCache(mSourceUrl);

                if (res == null) {
                    res = downloadByteImageAndSave(mSourceUrl, mImage, mContext, mIsSmallImage);

                    // LruCache rejects null keys and values, hence both checks.
                    if (mSourceUrl != null && res != null) {
                        addBitmapToMemoryCache(mSourceUrl, res);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "error while downloading image", e);
            }

            return res;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // Each task makes one listener call, with the bitmap on success or only the URL on
            // failure.
            if (mListener != null) {
                if (result != null) {
                    mListener.onLoadImageEnd(mSourceUrl, result);
                } else {
                    mListener.onLoadImageFailed(mSourceUrl);
                }
            }

            // The parent's handling runs after the listener has been called.
            super.onPostExecute(result);
        }

    };
}
