/*
 * Wraps the Apache HTTP client for GET, POST, PUT and DELETE. Each call checks connectivity first
 * and builds a fresh client. GET goes through getIS, which throws ApiException carrying the status
 * for anything but 200 and otherwise hands back the body stream; the String get overloads read
 * that stream fully and close it. POST and PUT encode the body as UTF-8 and return the raw
 * response, or null after a logged network error, so callers must check for null and read the
 * status themselves. The remaining helpers test connectivity and turn a response into a stream or
 * text.
 */
package pl.quanenex.epubreader.api.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import pl.quanenex.epubreader.debug.MyLog;
import pl.quanenex.epubreader.utils.StreamUtils;

public final class Http {

    /**
     * volatile lets the unlocked first check in getInstance see a fully constructed object.
     */
    private static volatile Http mInstance = null;

    /**
     * Connection timeout in milliseconds (10 s), applied only to GET requests through
     * prepareBasicHttpParams; the POST, PUT and DELETE clients are built without these params.
     */
    private static final int SERVER_DELAY = 10000;
    private static final String TAG = Http.class.getSimpleName();

    public static Http getInstance() {
        if (mInstance == null) {
            synchronized (Http.class) {
                // Re-checked inside the lock so two threads racing past the first check still
                // create only one instance.
                mInstance = mInstance == null ? new Http() : mInstance;
            }
        }
        return mInstance;
    }

    private Http() {
    }

    /**
     * Returns the body stream of a 200 GET; the caller owns it and must close it. Headers from the
     * list are set after Content-Type, so a pair named Content-Type replaces it.
     */
    public InputStream getIS(Context context, String url, String ContentType, List<NameValuePair> headers)
            throws ApiException {
        log(url);
        if (!isOnline(context))
            throw new ApiException("", ApiException.ERROR_NO_INTERNET);

        try {
            HttpGet httpget = new HttpGet(url);
            // A null or empty type sends no Content-Type header, which getUserBooks relies on by
            // passing an empty string.
            if(ContentType != null && !"".equals(ContentType))
                httpget.setHeader("Content-Type", ContentType);
                
            for (NameValuePair nvp : headers) {
                httpget.setHeader(nvp.getName(), nvp.getValue());
            }
            
            DefaultHttpClient httpClient = new DefaultHttpClient(prepareBasicHttpParams());
            HttpResponse response = httpClient.execute(httpget);
            int statusCode = response.getStatusLine().getStatusCode();
            log("status code: " + statusCode);

            switch (statusCode) {
                case HttpStatus.SC_OK:
                    return response.getEntity().getContent();
                default:
                    // The error body is read to its end, which frees the connection.
                    EntityUtils.consume(response.getEntity());
                    // The status doubles as the error code, so ApiException.getMessage(Context)
                    // looks up api_error_ followed by the status.
                    throw new ApiException(response.getStatusLine().getReasonPhrase(), statusCode);
            }
        } catch (SocketException e) {
            throw new ApiException(e, ApiException.ERROR_CONNECTION_RESET);
        } catch (ClientProtocolException e) {
            throw new ApiException(e);
        } catch (IOException e) {
            throw new ApiException(e);
        } catch (IllegalArgumentException e) {
            throw new ApiException(e, ApiException.ERROR_ILLEGAL_ARGUMENT);
        } catch (IllegalStateException e) {
            throw new ApiException(e, ApiException.ERROR_ILLEGAL_STATE);
        }
    }

    public String get(Context context, String url, String ContentType, List<NameValuePair> headers)
            throws ApiException {
        return convertStreamToString(getIS(context, url, ContentType, headers));
    }
    
    public String get(Context context, String url, String ContentType)
            throws ApiException {
        return convertStreamToString(getIS(context, url, ContentType, new ArrayList<NameValuePair>()));
    }

    /**
     * The overloads without a type default to text/html;charset=UTF-8. The get that takes only a
     * content type sends no extra headers.
     */
    public String get(Context context, String url, List<NameValuePair> headers)
            throws ApiException {
        return get(context, url, "text/html;charset=UTF-8", headers);
    }

    public String get(Context context, String url) throws ApiException {
        return get(context, url, "text/html;charset=UTF-8",
                new ArrayList<NameValuePair>());
    }

    public InputStream getIS(Context context, String url) throws ApiException {
        return getIS(context, url, "text/html;charset=UTF-8",
                new ArrayList<NameValuePair>());
    }

    /**
     * Returns the status, or 0 when the client fails. Here the offline exception has no message,
     * so its text comes only from the api_error_1 resource.
     */
    public int delete(Context context, String url) throws ApiException {
        BasicHttpResponse response;
        if (!isOnline(context))
            throw new ApiException(ApiException.ERROR_NO_INTERNET);

        HttpDelete del = new HttpDelete(url);
        HttpClient client = new DefaultHttpClient();

        try {
            response = (BasicHttpResponse) client.execute(del);
            if (response == null) return 0;
            // Reading the body to its end frees the connection; the status is still read from the
            // response afterwards.
            EntityUtils.consume(response.getEntity());
        } catch (ClientProtocolException e) {
            MyLog.e(TAG, "delete", e);
            return 0;
        } catch (IOException e) {
            MyLog.e(TAG, "delete", e);
            return 0;
        }
        log(response.getStatusLine().getStatusCode() + " : " + url);
        return response.getStatusLine().getStatusCode();
    }

    public BasicHttpResponse post(Context context, String url, String post, String ContentType)
            throws ApiException {
        if (!isOnline(context))
            throw new ApiException("", ApiException.ERROR_NO_INTERNET);

        HttpResponse response = null;
        HttpPost httppost = new HttpPost(url);

        // A null body sends a POST with no body and no Content-Type header.
        if (post != null) {
            StringEntity se = null;
            try {
                // UTF-8 is fixed here; the Content-Type passed in does not change how the text is
                // encoded.
                se = new StringEntity(post, "UTF-8");
            } catch (UnsupportedEncodingException e) {
              MyLog.e(TAG, "post", e);
            }
            httppost.setHeader("Content-Type", ContentType);
            httppost.setEntity(se);
        }

        try {
            // A network error is logged and leaves response null, which is what callers such as
            // Api.loginUser test for.
            response = new DefaultHttpClient().execute(httppost);

        } catch (ClientProtocolException e) {
            MyLog.e(TAG, "post", e);
        } catch (IOException e) {
            MyLog.e(TAG, "post", e);
        }
        return (BasicHttpResponse) response;
    }
    
    public BasicHttpResponse post(Context context, String url, String post) throws ApiException {
         return post(context, url, post, "text/html;charset=UTF-8");
    }


    public BasicHttpResponse put(Context context, String url, String put, String ContentType, List<NameValuePair> headers)
            throws ApiException {
        if (!isOnline(context))
            throw new ApiException("", ApiException.ERROR_NO_INTERNET);

        HttpResponse response = null;
        HttpPut httpput = new HttpPut(url);

        // Extra headers are applied only inside this branch, so with a null body none of them are
        // sent.
        if (put != null) {
            StringEntity se = null;
            try {
                se = new StringEntity(put, "UTF-8");
            } catch (UnsupportedEncodingException e) {
              MyLog.e(TAG, "put", e);
            }
            httpput.setHeader("Content-Type", ContentType);
            // setHeader replaces an earlier header of the same name, so the last pair with a given
            // name wins.
            for (NameValuePair nvp : headers) {
                httpput.setHeader(nvp.getName(), nvp.getValue());
            }
            httpput.setEntity(se);
        }

        try {
            response = new DefaultHttpClient().execute(httpput);

        } catch (ClientProtocolException e) {
            MyLog.e(TAG, "put", e);
        } catch (IOException e) {
            MyLog.e(TAG, "put", e);
        }
        return (BasicHttpResponse) response;
    }

    /**
     * The shorter put overloads fill in an empty header list or the text/html default type.
     */
    public BasicHttpResponse put(Context context, String url, String put, String ContentType)
            throws ApiException {
        return put(context, url, put, ContentType, new ArrayList<NameValuePair>());
    }

    public BasicHttpResponse put(Context context, String url, String put, List<NameValuePair> headers)
            throws ApiException {
        return put(context, url, put, "text/html;charset=UTF-8", headers);
    }

    public BasicHttpResponse put(Context context, String url, String put)
            throws ApiException {
        return put(context, url, put, "text/html;charset=UTF-8", new ArrayList<NameValuePair>());
    }

    private void log(String msg) {
        Log.d("Http Client Facade", msg);
    }

    /**
     * Reads the whole body, line breaks included. A body cut off by a read error is not returned:
     * the error is thrown instead.
     */
    private String convertStreamToString(InputStream is) throws ApiException {
        int BUFFER_SIZE = 8192;
        StringBuilder stringBuilder = new StringBuilder(BUFFER_SIZE);
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"), BUFFER_SIZE);
            char[] buffer = new char[BUFFER_SIZE];
            int read;
            while ((read = rd.read(buffer)) != -1)
                stringBuilder.append(buffer, 0, read);
        } catch (UnsupportedEncodingException e1) {
            MyLog.e(TAG, "convertStreamToString", e1);
        } catch (IOException e2) {
            MyLog.e(TAG, e2.getMessage());
            throw new ApiException(e2);
        } finally {
            StreamUtils.closeStream(is);
        }

        return stringBuilder.toString();
    }

    /**
     * A network that is still connecting counts as online. With no active network the info is null
     * and the result false.
     */
    public boolean isOnline(final Context c) {
        ConnectivityManager cm =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Only the connection timeout is set, not a read timeout. Stale connection checking is off, so
     * no check runs before each request.
     */
    private static HttpParams prepareBasicHttpParams() {
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
        params.setParameter(CoreProtocolPNames.USER_AGENT, "Apache-HttpClient/Android");
        params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, SERVER_DELAY);
        params.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false);
        return params;
    }

    /**
     * Returns null, after logging, when the entity cannot give its stream. A null response is not
     * caught here and throws NullPointerException.
     */
    public InputStream streamFromHttpResponse(BasicHttpResponse response) {
        try {
            return response.getEntity().getContent();
        } catch (IllegalStateException e) {
             MyLog.e(TAG, "streamFromHttpResponse", e);
        } catch (IOException e) {
            MyLog.e(TAG, "streamFromHttpResponse", e);
        }
        return null;
    }

    /**
     * The \\A delimiter matches only at the start of input, so next() returns the whole body as
     * one token. An empty body ends in NoSuchElementException, and a null response or stream in
     * NullPointerException; both are logged and give null.
     */
    public String contentFromHttpResponse(BasicHttpResponse response) {
        Scanner scanner = null;
        try {
            scanner = new Scanner(streamFromHttpResponse(response), "UTF-8");
            return scanner.useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
            MyLog.e(TAG, "contentFromHttpResponse", e);
        } catch (NullPointerException e) {
           MyLog.e(TAG, "contentFromHttpResponse", e);
        } finally {
            // Closing the scanner closes the response stream too.
            if (scanner != null) scanner.close();
        }
        return null;
    }
}
