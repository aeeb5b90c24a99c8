/*
 * Builds a pipe-separated key=value string that describes the device, the logged-in user and the
 * reading preferences, and starts the MobilePlugin service with it plus an identifier and server
 * prefix. sendHit is the entry point: it reads the identifier and prefix from the plugin's own
 * preferences, then assembles the parameter string from the app preferences and a screen
 * measurement. One lazily created instance caches both SharedPreferences handles from the first
 * Context it receives, and later calls reuse them. Each hit rereads every value, so preference
 * changes show up in the next hit.
 */
package pl.quanenex.epubreader.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.gemius.sdk.MobilePlugin;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.adapter.ShelfBooksAdapter;
import pl.quanenex.epubreader.debug.MyLog;
import pl.quanenex.epubreader.styles.Font;
import pl.quanenex.epubreader.styles.Skin;
import pl.quanenex.epubreader.styles.Styles;
import pl.quanenex.epubreader.utils.ScreenMeasurer;

public class GemiusUtils {

    public static final String TAG = GemiusUtils.class.getSimpleName();

    @SuppressWarnings("SpellCheckingInspection")
    private static final String APP_NAME = "pl.example";
    /**
     * Operating system release string, not the app's version.
     */
    private static final String VERSION =   Build.VERSION.RELEASE;
    private static final String SYSTEM_NAME = "android";

    @SuppressWarnings("SpellCheckingInspection")
    private static final String MODEL =   Build.MANUFACTURER + "_" + Build.MODEL;

    public static final String CURRENT_VIEW_READER = "reader";
    public static final String CURRENT_VIEW_MY_SHELF = "my_shelf";
    public static final String CURRENT_VIEW_READ = "read";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed object.
     */
    private static volatile GemiusUtils sInstance;

    private SharedPreferences mGemiusPrefs;
    private SharedPreferences mPrefs;

    private GemiusUtils() {
    }

    public static GemiusUtils getInstance() {
        // Reads the volatile field once on the fast path; the second check inside the lock stops
        // two threads that both saw null from each creating an instance.
        GemiusUtils localInstance = sInstance;

        if (localInstance == null) {
            synchronized (GemiusUtils.class) {
                localInstance = sInstance;
                if (localInstance == null) {
                    sInstance = localInstance = new GemiusUtils();
                }
            }
        }

        return localInstance;
    }

    /**
     * The identifier extra may be null when the plugin has stored none, and it is still put on the
     * intent; viewName is expected to be one of the CURRENT_VIEW constants.
     */
    public void sendHit(Context context, String viewName) {

        Intent i = new Intent("com.gemius.sdk.MOBILEPLUGIN");
        // The plugin's service runs in this app; a service intent must name its package.
        i.setPackage(context.getPackageName());
        i.putExtra(MobilePlugin.IDENTIFIER, getIdentifier(context));
        i.putExtra(MobilePlugin.SERVERPREFIX, getServerPrefix(context));

        String paramsString = getParamsString(context, viewName);

        MyLog.d(TAG, paramsString);
        i.putExtra(MobilePlugin.EXTRAPARAMS, paramsString);

        context.startService(i);
    }

    /**
     * Cached on first use and not synchronized, so whichever context arrives first decides the
     * preferences file for the life of the process.
     */
    private SharedPreferences getGemiusPrefs(Context context) {

        if (mGemiusPrefs == null) {
            mGemiusPrefs = context.getSharedPreferences(MobilePlugin.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        }

        return mGemiusPrefs;
    }

    private SharedPreferences getPrefs(Context context) {

        if (mPrefs == null) {
            mPrefs = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE);
        }

        return mPrefs;
    }

    private String getIdentifier(Context context) {
        return getGemiusPrefs(context).getString(MobilePlugin.IDENTIFIER, null);
    }

    private String getServerPrefix(Context context) {
        // Falls back to "pro" when the plugin has not stored a prefix.
        return getGemiusPrefs(context).getString(MobilePlugin.SERVERPREFIX, "pro");
    }

    private String getUserName(Context context) {
        // Reports "anonymous" when no login is stored under the auth key.
        return getPrefs(context).getString(context.getString(R.string.sp_auth_login_key), "anonymous");
    }

    private String getFontFamily(Context context) {
        SharedPreferences sharedPreferences = getPrefs(context);
        // The font is stored as an ordinal, so the default is the default font's ordinal rather
        // than its name.
        int fontNumber = sharedPreferences.getInt("css_font", Font.getDefaultFont().ordinal());
        Font font = Font.fromInt(fontNumber);
        return font.getFontFamily();
    }

    private String getFontSize(Context context) {
        SharedPreferences sharedPreferences = getPrefs(context);
        int defaultSize = Styles.FONT_SIZE_DEFAULT;
        int fontSize = sharedPreferences.getInt("css_font_size", defaultSize);
        // Sent as a decimal string, e.g. a stored 18 becomes "18".
        return "" + fontSize;
    }

    private String getOrientation(Context context) {
        ScreenMeasurer screenMeasurer = new ScreenMeasurer(context);
        // Creates a ScreenMeasurer on each call, so the orientation reflects the screen at the
        // moment of the hit.
        return screenMeasurer.vertical ? "portrait" : "landscape";
    }

    @SuppressLint("DefaultLocale")
    private String getStyle(Context context) {
        SharedPreferences sharedPreferences = getPrefs(context);
        String defaultSkin = Skin.DAY.toString();
        String skinInStr = sharedPreferences.getString("css_skin", defaultSkin);
        // valueOf throws IllegalArgumentException if the stored text matches no Skin constant
        // name, and that exception leaves sendHit uncaught.
        Skin skin = Skin.valueOf(skinInStr);
        // Lower-cased with the default locale, so DAY is sent as "day".
        return skin.name().toLowerCase();
    }

    private String getReaderPresentationType(Context context) {
        SharedPreferences sharedPreferences = getPrefs(context);
        String defaultScroll = "h";
        String scroll = sharedPreferences.getString("scroll", defaultScroll);
        // Only the exact value "h" maps to "full_screen"; any other stored value, e.g. "v", is
        // reported as "scrolling".
        return scroll.equals("h") ? "full_screen" : "scrolling";
    }

    private String getMyShelfDisplayMode(Context context) {
        SharedPreferences sharedPreferences = getPrefs(context);
        int defaultType = ShelfBooksAdapter.MY_SHELF_LIST_MODE;
        int type = sharedPreferences.getInt("adapter_type_shelf", defaultType);
        // Any value other than the list mode is reported as grid.
        boolean list = type == ShelfBooksAdapter.MY_SHELF_LIST_MODE;
        return list ? "list" : "grid";
    }

    private String getReadDisplayMode(Context context) {
        SharedPreferences sharedPreferences = getPrefs(context);
        int defaultType = ShelfBooksAdapter.MY_SHELF_LIST_MODE;
        int type = sharedPreferences.getInt("adapter_type_read", defaultType);
        // Same rule as the shelf mode, but read from its own key, so the two lists are reported
        // independently.
        boolean list = type == ShelfBooksAdapter.MY_SHELF_LIST_MODE;
        return list ? "list" : "grid";
    }

    private String getParamsString(Context context, String viewName) {

        // Values are inserted verbatim in this fixed order, giving e.g.
        // "…|user=anonymous|current_view=reader|…".
        return "app_name=" + APP_NAME
                + "|model=" + MODEL
                + "|system_name=" + SYSTEM_NAME
                + "|system_version=" + VERSION
                + "|user=" + getUserName(context)
                + "|current_view=" + viewName
                + "|reader_display_type=" + getStyle(context)
                + "|font_family=" + getFontFamily(context)
                + "|font_size=" + getFontSize(context)
                + "|orientation=" + getOrientation(context)
                + "|reader_presentation_type=" + getReaderPresentationType(context)
                + "|my_shelf_display_type=" + getMyShelfDisplayMode(context)
                + "|read_display_type=" + getReadDisplayMode(context);

    }
}
