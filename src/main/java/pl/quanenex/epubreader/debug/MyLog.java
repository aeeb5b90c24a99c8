package pl.quanenex.epubreader.debug;

import android.util.Log;

/**
 * Static logging to the Android system log. A null message is logged as "null", since Log
 * refuses null.
 */
public final class MyLog {

    /**
     * Private, so the class is used only through its static methods.
     */
    private MyLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, Throwable tr) {
        // An empty message is sent, so only the throwable's stack trace carries information.
        Log.e(tag, "", tr);
    }
}
