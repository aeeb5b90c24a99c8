/*
 * Starts a user login: builds the login URL from the login_base_url resource and, when a network
 * is up, hands the plain password to Api.loginUser with four attempts.
 */
package pl.quanenex.epubreader.api;

import android.content.Context;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.api.http.Http;
import pl.quanenex.epubreader.debug.MyLog;

public class Login {

    private static Login sInstance = null;

    private static final String BASE_URL_LOGIN = "allegro/login";

    private static final String TAG = Login.class.getSimpleName();

    public static Login getInstance() {
        if (sInstance == null) {
            sInstance = new Login();
        }
        return sInstance;
    }

    private Login() {
    }

    public static String buildLoginUrl(Context c) {
        // The parts are joined directly, so the base URL resource must end with a slash.
        String url = c.getString(R.string.login_base_url) + BASE_URL_LOGIN;
        MyLog.d(TAG, "buildUrl: " + url);
        return url;
    }

    // Returns the HTTP status code of the login request, 9000 for the server's error code 9000, or 0 if offline or on failure
    public int login(Context c, String userName, String password) {
        int httpCode = 0;
        // When offline this returns 0 without entering loginUser's retry loop. false tells
        // loginUser to hash the password itself.
        if (Http.getInstance().isOnline(c)) {
            httpCode = Api.getInstance().loginUser(c, userName, password, false, 4);
        }
        return httpCode;
    }

}
