/*
 * Keeps a user's book list in step with a remote files service and logs the user in, storing
 * tokens and credentials in shared preferences. A sync first pulls the server's list into the
 * local book table through getUserBooks, then pushes local rows back with one PUT each. Requests
 * go through the shared Http singleton. A failed push calls relogin, which replays loginUser with
 * the stored login and hashed password. loginUser calls authenticateDevice when the server answers
 * 401 or not at all, and that writes a fresh access token to preferences for the next attempt.
 * Checked API, JSON and I/O errors are logged rather than thrown, so callers see only return
 * values.
 */
package pl.quanenex.epubreader.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.api.http.ApiException;
import pl.quanenex.epubreader.api.http.Http;
import pl.quanenex.epubreader.debug.MyLog;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.BookDBTable;
import pl.quanenex.epubreader.utils.SecurityUtils;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;
import pl.quanenex.epubreader.utils.StreamUtils;

public class Api {

    /**
     * Held in a volatile field so the double-checked lazy creation in getInstance publishes a
     * fully built object to other threads.
     */
    private static volatile Api mInstance = null;

    /**
     * Joined with the API key as key:password in generateBasicAuthCredentials; the resulting Basic
     * header is sent only by authenticateDevice.
     */
    private static final String AUTHENTICATION_PASSWORD = "YOUR_API_PASSWORD";

    private static final String AUTHENTICATION_API_KEY = "YOUR_API_KEY";

    public static final String API_SYNC_BOOK = "SyncBook";

    public static final int SYNC_STATUS_NEW = -1;

    public static final int SYNC_STATUS_MODIFIED_NAME = 0;

    public static final int SYNC_STATUS_MODIFIED_CONTENT = 1;

    public static final int SYNC_STATUS_SYNCHRONIZED = 2;

    private Http mHttp;

    private static Executor EXECUTOR;

    private static final String NEW_API_FILES = "files/";

    private static final String NEW_API_USER = "users/";

    /**
     * Header that carries the access token on every files request, both the list GET and the
     * per-book PUT.
     */
    private static final String NEW_API_HEADER_TOKEN_NAME = "X-API-KEY";

    private static final String TAG = Api.class.getSimpleName();

    public static Api getInstance() {
        // The volatile field is read once into a local, so the common path after creation costs a
        // single volatile read.
        Api mInstance = Api.mInstance;
        if (mInstance == null) {
            synchronized (Api.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and taking the monitor.
                mInstance = Api.mInstance;
                if (mInstance == null) {
                    mInstance = new Api();
                    Api.mInstance = mInstance;
                }
            }
        }
        return mInstance;
    }

    private Api() {
        this.mHttp = Http.getInstance();
    }

    public static Executor getExecutor() {
        if (EXECUTOR == null)
            return Executors.newCachedThreadPool();
        return EXECUTOR;
    }

    /**
     * The pull runs before the push. Both steps go through the same BookDBTable, so whatever the
     * pull writes is there when the push queries the table.
     */
    public void syncBooks(Context c, String userId, String accessToken) {
        getUserBooks(c, userId, accessToken);
        updateAllBooksOnServer(c, userId, accessToken);
    }

    /**
     * Same pull-then-push order as syncBooks, but only the given book is pushed, not every row the
     * table returns.
     */
    public void syncSingleBook(Context c, String userId, String accessToken, BookDB bookDB) {
        getUserBooks(c, userId, accessToken);
        updateBookOnServer(c, userId, bookDB, accessToken);
    }

    public void getUserBooks(Context c, String userId, String accessToken) {
        // Example: with userId 42 the URL is the books_base_api string followed by
        // users/42/files/.
        String url = c.getString(R.string.books_base_api) + NEW_API_USER + userId + "/" + NEW_API_FILES;
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair(Api.NEW_API_HEADER_TOKEN_NAME, accessToken));
        try {
            // An empty content type makes Http.getIS send no Content-Type header. A non-200 answer
            // arrives here as ApiException and ends the whole pull.
            String response = mHttp.get(c, url, "", headers);
            JSONArray booksJA = new JSONArray(response);
            // Each entry gets its own try, so a malformed entry is logged and skipped while the
            // rest are still stored.
            for (int i = 0; i < booksJA.length(); i++) {
                try {
                    final JSONObject jsonObject = booksJA.getJSONObject(i);
                    // Only entries whose links object has an EPUB key reach the local table. An
                    // entry with no links object throws JSONException and is skipped.
                    if (jsonObject.getJSONObject("links").has("EPUB")) {
                        BookDBTable.getInstance().createOrUpdateBookWithDataFromApi(userId, jsonObject);
                    }
                } catch (JSONException e) {
                    MyLog.e(TAG, "updateBookOnServe Json iter", e);
                }
            }
        } catch (ApiException e) {
            MyLog.e(TAG, "updateBookOnServer", e);
        } catch (JSONException e) {
            MyLog.e(TAG, "updateBookOnServer", e);
        }
    }

    /**
     * Rows are pushed one PUT at a time, in order. A failing row logs, triggers its own relogin,
     * and the loop goes on.
     */
    public void updateAllBooksOnServer(Context c, String userId, String accessToken) {
        List<BookDB> rows = BookDBTable.getInstance().findAllegroBooks(userId, false);
        for (BookDB row : rows) {
            updateBookOnServer(c, userId, row, accessToken);
        }
    }

    private void updateBookOnServer(Context c, String userId, BookDB bookDB, String accessToken) {
        // Example: book id 7 for user 42 gives the base followed by users/42/files/7, the per-book
        // form of the list URL.
        String url = c.getString(R.string.books_base_api) + NEW_API_USER + userId + "/" + NEW_API_FILES + bookDB
            .getId();
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair(Api.NEW_API_HEADER_TOKEN_NAME, accessToken));
        try {
            BasicHttpResponse response = mHttp
                .put(c, url, bookDB.getJsonWithMetaData().toString(), "application/json", headers);
            // A null response means Http.put hit a network error. The book is not resent after
            // relogin; the ApiException thrown next is caught just below and only logged.
            if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                relogin(c);
                throw new ApiException("Response code does not indicate 200!");
            }
        } catch (ApiException e) {
            MyLog.e(TAG, "updateBookOnServer", e);
        } catch (JSONException e) {
            MyLog.e(TAG, "updateBookOnServer", e);
        }
    }


    /**
     * Fetches a device access token with Basic credentials and stores it under sp_auth_token_key,
     * where loginUser reads it on its next attempt. Returns the token, or an empty string when the
     * request or parsing fails.
     */
    private String authenticateDevice(Context c) {
        String accessToken = "";
        String url = c.getString(R.string.prelogin_authentication_url);
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new BasicNameValuePair("Authorization", generateBasicAuthCredentials()));
        try {
            String response = this.mHttp.get(c, url, headers);
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                // optString yields an empty string when access_token is missing, and that empty
                // string is still stored.
                accessToken = jsonObject.optString("access_token");
                SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.preferences), Context.MODE_PRIVATE);
                // commit writes synchronously, so the new token is in place before loginUser's
                // next turn reads preferences again.
                prefs.edit().putString(c.getString(R.string.sp_auth_token_key), accessToken).commit();
            }
        } catch (ApiException e) {
            MyLog.e(TAG, "authenticateDevice", e);
        } catch (JSONException e) {
            MyLog.e(TAG, "authenticateDevice", e);
        }
        return accessToken;
    }

    /**
     * Header value is "Basic " plus the Base64 of "key:password". The flag is Base64.NO_WRAP,
     * because a line break inside a header value would break the header.
     */
    private String generateBasicAuthCredentials() {
        return "Basic " + Base64.encodeToString(
            (AUTHENTICATION_API_KEY + ":" + AUTHENTICATION_PASSWORD).getBytes(), Base64.NO_WRAP);
    }


    /**
     * The password kept in preferences is already the Base64 SHA-256 form written by loginUser. It
     * is therefore passed with passwordIsHashed true, so it is not hashed twice, and up to 4
     * attempts are made.
     */
    public void relogin(Context c) {
        SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.preferences), Context.MODE_PRIVATE);
        String userLogin = SharedPreferencesHelper.getInstance(c).getString(c.getString(R.string.sp_auth_login_key), null);
        String userPass = SecurityUtils.getDecryptedPasswordFromSharedPreferences(prefs, c.getString(R.string.sp_user_pass_key));
        loginUser(c, userLogin, userPass, true, 4);
    }

    /**
     * Returns the final HTTP status, 9000 when a 401 body has code "9000", or 0 on failure. With
     * passwordIsHashed false the password is SHA-256 hashed and Base64 encoded; with true it is sent
     * unchanged. A count of 0 or less sends nothing and returns 0.
     */
    public int loginUser(Context c, String userName, String password, boolean passwordIsHashed, int numberOfLoginsIfNeeded) {
        SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.preferences), Context.MODE_PRIVATE);
        int code = 0;
        BasicHttpResponse response = null;
        String url = Login.buildLoginUrl(c);
        try {
            // Each turn rebuilds the form so it picks up any token authenticateDevice has just
            // stored. Example with a count of 4: the answers 401, 401, 200 send three requests and
            // leave the loop holding the 200 response.
            for (int i= 0; i < numberOfLoginsIfNeeded; i++) {
                ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
                post.add(new BasicNameValuePair("userLogin", userName));
                String pass = passwordIsHashed ? password : Base64.encodeToString(SecurityUtils.getSHA256Hash(password), Base64.NO_WRAP);
                post.add(new BasicNameValuePair("hashPass", pass));
                post.add(new BasicNameValuePair("access_token", prefs.getString(c.getString(R.string.sp_auth_token_key), null)));
                // URLEncodedUtils percent-escapes the UTF-8 bytes of every non-ASCII character, so
                // the body is plain ASCII whatever charset Http.post uses for the entity.
                response = mHttp.post(c, url, URLEncodedUtils.format(post, "UTF-8"),
                        "application/x-www-form-urlencoded");
                if (response != null) {
                    // On a 401 the body is read and closed to look for code 9000, which ends the
                    // login at once. Any other 401 refreshes the device token and tries again.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                        JSONObject json = new JSONObject(convertStreamToString(response.getEntity().getContent()));
                        if (json.has("code") && "9000".equals(json.optString("code"))) {
                            return 9000;
                        }
                        authenticateDevice(c);
                    } else
                        break;
                } else {
                    // No response at all is handled like a bad token: a new one is fetched before
                    // the next attempt.
                    authenticateDevice(c);
                }
            }
            // After the loop, response is the last answer received. If every attempt got a 401,
            // its body has already been read.
            if (response != null) {
                // code is set before the switch, so a non-200 status is still returned after the
                // ApiException below is logged; only a missing response leaves 0.
                code = response.getStatusLine().getStatusCode();
                switch (code) {
                    case HttpStatus.SC_OK:
                        JSONObject jsonObject = new JSONObject(convertStreamToString(response.getEntity().getContent()));
                        String userId = jsonObject.getString("userId");
                        SharedPreferences.Editor e = prefs.edit();
                        e.putString(c.getString(R.string.sp_user_id_key), userId)
                         .putBoolean(c.getString(R.string.sp_logged_in_key), true)
                                .putString(c.getString(R.string.sp_auth_login_key), userName).commit();
                        // Both branches store the hashed form, which is what relogin reads back.
                        String hashedPassword = !passwordIsHashed ? Base64.encodeToString(SecurityUtils.getSHA256Hash(password), Base64.NO_WRAP) : password;
                        SecurityUtils.encryptPasswordAndPutToSharedPreferences(prefs, c.getString(R.string.sp_user_pass_key), hashedPassword);
                        break;
                    default:
                        throw new ApiException("Response code does not indicate 200!");
                }
            } else
                throw new ApiException("Response is null!");
        } catch (ApiException e) {
            MyLog.e(TAG, "loginUser", e);
        } catch (JSONException e) {
            MyLog.e(TAG, "loginUser", e);
        } catch (IOException e) {
            MyLog.e(TAG, "loginUser", e);
        }
        return code;
    }

    /**
     * Reads a body as UTF-8 for JSON parsing. readLine drops line breaks, which the JSON does not
     * need. A read error is logged and the text read so far is returned; the stream is closed
     * either way.
     */
    private String convertStreamToString(InputStream is) {
        int BUFFER_SIZE = 8192;
        StringBuilder stringBuilder = new StringBuilder(BUFFER_SIZE);
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"), BUFFER_SIZE);
            String tmp;
            while ((tmp = rd.readLine()) != null)
                stringBuilder.append(tmp);
        } catch (UnsupportedEncodingException e1) {
            MyLog.e(TAG, "convertStreamToString", e1);
        } catch (IOException e2) {
            MyLog.e(TAG, e2.getMessage());
        } finally {
            StreamUtils.closeStream(is);
        }
        return stringBuilder.toString();
    }
}
