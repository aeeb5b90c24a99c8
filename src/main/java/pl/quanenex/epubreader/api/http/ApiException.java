/*
 * Exception for the HTTP layer that carries an integer code next to the message: one of the ERROR_
 * constants, an HTTP status from Http.getIS, or -1 when none is given.
 */
package pl.quanenex.epubreader.api.http;

import android.content.Context;

public class ApiException extends Exception {

    public static final int ERROR_NO_INTERNET = 1;
    public static final int ERROR_CONNECTION_RESET = 2;
    public static final int ERROR_DATA_STRUCTURE_INVALID = 3;
    public static final int ERROR_ILLEGAL_ARGUMENT = 4;
    public static final int ERROR_ILLEGAL_STATE = 5;
    public static final int ERROR_INVALID_SESSION_KEY = 6;

    private static final long serialVersionUID = 4429197136060598481L;

    private final int mErrorCode;

    public ApiException() {
        mErrorCode = -1;
    }

    public ApiException(String err) {
        super(err);
        mErrorCode = -1;
    }

    public ApiException(int code) {
        mErrorCode = code;
    }

    public ApiException(String err, int code) {
        super(err);
        mErrorCode = code;
    }

    public ApiException(Exception e, int code) {
        super(e);
        mErrorCode = code;
    }

    public ApiException(Exception e) {
        super(e);
        mErrorCode = -1;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Turns the code into user text through a string resource named api_error_ plus the code, for
     * example api_error_1 for ERROR_NO_INTERNET or api_error_404 for a 404 status. A negative
     * code, or a name with no resource (lookup id 0), falls back to getMessage(). That is null for
     * the int-only constructor.
     */
    public String getMessage(Context context) {
        String message;
        if (mErrorCode < 0)
            message = getMessage();
        else {
            String argument =  "api_error_" + mErrorCode;
            int errorMessageId = context.getResources().getIdentifier(argument, "string", context.getPackageName());
            message = errorMessageId == 0 ? getMessage() : context.getString(errorMessageId);
        }
        return message;
    }
}
