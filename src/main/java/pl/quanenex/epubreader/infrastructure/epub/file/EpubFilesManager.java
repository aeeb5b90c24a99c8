/*
 * Creates and hands out five working directories under a given root, one per string resource:
 * zipped books, unzipped books, CSS, cache and covers. All are made in the constructor, so the
 * getters return Files fixed at construction. copyHtmlResourcesFromAssets fills the CSS directory
 * from the app's assets.
 */
package pl.quanenex.epubreader.infrastructure.epub.file;

import android.content.Context;

import java.io.File;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.book.BookUtils;

public class EpubFilesManager {

    private File mEpubZipDir;
    private File mEpubUnzipDir;
    private File mEpubCacheDir;
    private File mEpubDirCss;
    private File mEpubCoverDir;

    public EpubFilesManager(Context context, File root) {
        mEpubZipDir = createFileIfNotExists(context, root, R.string.epub_directory_zip);
        mEpubUnzipDir = createFileIfNotExists(context, root, R.string.epub_directory_unzip);
        mEpubDirCss = createFileIfNotExists(context, root, R.string.epub_directory_css);
        mEpubCacheDir = createFileIfNotExists(context, root, R.string.epub_directory_cache);
        mEpubCoverDir = createFileIfNotExists(context, root, R.string.epub_directory_cover);
    }

    public void copyHtmlResourcesFromAssets(Context context) {
        BookUtils.copyHtmlResourceFromAssets(context, mEpubDirCss.toString());
    }

    private File createFileIfNotExists(Context context, File root, int resDirNameId) {
        // The resource text is appended to the root path with no separator, so it needs a leading
        // slash. For example, root /sdcard with /books gives /sdcard/books, but with books it
        // gives /sdcardbooks.
        File result = new File(root.getAbsolutePath().concat(context.getString(resDirNameId)));
        if (!result.exists()) {
            result.mkdirs();
        }

        return result;
    }

    public File getZipDir() {
        return mEpubZipDir;
    }

    public File getUnzipDir() {
        return mEpubUnzipDir;
    }

    public File getCssDir() {
        return mEpubDirCss;
    }

    public File getCacheDir() {
        return mEpubCacheDir;
    }

    public File getCoverDir() {
        return mEpubCoverDir;
    }
}
