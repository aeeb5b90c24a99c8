/*
 * Reports whether the device is online by delegating to the shared Http instance.
 */
package pl.quanenex.epubreader.utils;

import android.content.Context;

import pl.quanenex.epubreader.api.http.Http;

public final class NetworkConnection {

    private NetworkConnection() {
    }

    public static boolean isOnline(Context context) {
        return Http.getInstance().isOnline(context);
    }
}
