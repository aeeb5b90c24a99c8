// Stand-in for the Crashlytics crash reporting service: it records and sends nothing.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void start(Context context) {
        // Nothing to start: crashes stay with the platform's own handler.
    }
}
