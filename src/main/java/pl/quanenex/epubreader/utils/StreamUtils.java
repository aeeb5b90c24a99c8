/*
 * Closes any Closeable quietly: a null argument is ignored, and an IOException from close is
 * logged under the class name instead of being thrown.
 */
package pl.quanenex.epubreader.utils;

import java.io.Closeable;
import java.io.IOException;

import pl.quanenex.epubreader.debug.MyLog;

public class StreamUtils {
    private static final String TAG = StreamUtils.class.getSimpleName();

    public static void closeStream(Closeable streamToClose) {
        if (streamToClose != null) {
            try {
                streamToClose.close();
            } catch (IOException e) {
                MyLog.e(TAG, e);
            }
        }
    }
}
