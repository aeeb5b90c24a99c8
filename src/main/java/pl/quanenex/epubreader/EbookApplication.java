/*
 * Sets up process-wide services when the app starts and hands them out through static accessors: a
 * Dagger object graph used to inject activities, an analytics tracker, and a files manager whose
 * directories the static getters return. The static getters only work after onCreate has run,
 * because the tracker and files manager fields are assigned only there and stay null until then.
 * The files manager is created before database, Gemius and image-loading setup, and the app-start
 * event is sent last, once the rest of setup is done.
 */
package pl.quanenex.epubreader;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import dagger.ObjectGraph;

import java.io.File;

import pl.quanenex.epubreader.infrastructure.cache.LoadingImageInitializer;
import pl.quanenex.epubreader.infrastructure.dagger.DaggerInitializer;
import pl.quanenex.epubreader.infrastructure.db.DatabaseInitializer;
import pl.quanenex.epubreader.infrastructure.epub.file.EpubFilesInitializer;
import pl.quanenex.epubreader.infrastructure.epub.file.EpubFilesManager;
import pl.quanenex.epubreader.infrastructure.gemius.GemiusInitializer;
import pl.quanenex.epubreader.infrastructure.log.Logger;
import pl.quanenex.epubreader.infrastructure.tracking.EbookGaTracker;

public class EbookApplication extends Application {

    public static final Logger LOG = Logger.getLogger(EbookApplication.class);

    private ObjectGraph mGraph;
    private static EbookGaTracker sGaTracker;
    private static EpubFilesManager sEpubFilesManager;

    @Override
    public void onCreate() {

        super.onCreate();
        mGraph = DaggerInitializer.initDagger(this);
        sGaTracker = new EbookGaTracker(this);
        sEpubFilesManager = EpubFilesInitializer.initFilesManager(this);

        DatabaseInitializer.initDatabase(this);
        GemiusInitializer.initGemius(this);
        LoadingImageInitializer.configure(getApplicationContext());
        sGaTracker.sendStartApp();
    }

    public void doDaggerInject(Object injected) {
        mGraph.inject(injected);
    }

    public static EbookGaTracker getTracker() {
        return sGaTracker;
    }

    /**
     * Returns the same directory as getEpubCssDir, as a path string.
     */
    public static String getCssDir() {
        return getEpubCssDir().toString();
    }

    public static File getCoverDir() {
        return sEpubFilesManager.getCoverDir();
    }

    public static File getEpubDir() {
        return sEpubFilesManager.getZipDir();
    }

    public static File getEpubCacheDir() {
        return sEpubFilesManager.getCacheDir();
    }

    public static File getEpubUnzipDir() {
        return sEpubFilesManager.getUnzipDir();
    }

    public static File getEpubCssDir() {
        return sEpubFilesManager.getCssDir();
    }

    public static EpubFilesManager getEpubFilesManager() {
        return sEpubFilesManager;
    }

    /**
     * Builds a label such as "v1.2" from the package's versionName. If the package lookup fails,
     * the error is logged and the label falls back to "v0.0.0".
     */
    public static String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        String version = "0.0.0";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(e, "Can not get application version");
        }
        return "v" + version;
    }
}
