/*
 * Writes the server prefix and identifier into the shared-preferences file named by MobilePlugin.
 * The identifier comes from the gemius_id string resource.
 */
package pl.quanenex.epubreader.infrastructure.gemius;

import android.content.Context;
import android.content.SharedPreferences;

import com.gemius.sdk.MobilePlugin;

import pl.quanenex.epubreader.R;

public class GemiusInitializer {

    private static final String SERVER_PREFIX = "pro";

    public static void initGemius(Context context) {
        // The file name is the one the Gemius plugin reads its settings from.
        SharedPreferences prefs = context.getSharedPreferences(MobilePlugin.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(MobilePlugin.SERVERPREFIX, SERVER_PREFIX);
        edit.putString(MobilePlugin.IDENTIFIER, getGemiusIdentifier(context));
        // commit writes synchronously, so the values are stored by the time initGemius returns.
        edit.commit();
    }

    private static String getGemiusIdentifier(Context context) {
        return context.getString(R.string.gemius_id);
    }
}
