/*
 * Wraps Android's Log under a tag taken from the class's simple name; the debug and info methods
 * have empty bodies, so only the error methods write anything.
 */
package pl.quanenex.epubreader.infrastructure.log;

import android.util.Log;

public final class Logger {

    private String mTag;

    private Logger(Class<?> clz) {
        mTag = clz.getSimpleName();
    }

    public static Logger getLogger(Class<?> clz) {
        return new Logger(clz);
    }

    public void d(String message, Object... args) {
    }

    public void d(String message) {
    }

    public void i(String message, Object... args) {
    }

    public void i(String message) {
    }

    public void e(Throwable throwable, String message, Object... args) {
        // The message is a format string, so a literal percent sign must be doubled.
        Log.e(mTag, String.format(message, args), throwable);
    }

    public void e(Throwable throwable) {
        Log.e(mTag, "", throwable);
    }
}
