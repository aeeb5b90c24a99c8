/*
 * Finishes an activity only when back is pressed twice within two seconds; the first press shows a
 * toast instead. setup must run before clickBackButton, because the toast is shown without a null
 * check. Timing uses elapsedRealtime, so wall-clock changes do not affect the window.
 */
package pl.quanenex.epubreader.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

public class DoubleBackFinisher {

    private static final int BACK_REQUEST_TIMEOUT_IN_MILLIS = 2000;

    private long mLastBackPressTime = 0L;
    private Toast mToast;
    private Activity mActivity;

    public void setup(Activity activityToFinish, int requestToCloseAppId) {
        this.mActivity = activityToFinish;

        mToast = Toast.makeText(this.mActivity,
                requestToCloseAppId,
                Toast.LENGTH_LONG);
    }

    public void clickBackButton() {

        // A press after the window has passed, e.g. at 5000 ms after one at 2500 ms, shows the
        // toast and restarts the window; a press at 3000 ms after one at 2500 ms finishes the
        // activity.
        if (mLastBackPressTime <
                (SystemClock.elapsedRealtime() - BACK_REQUEST_TIMEOUT_IN_MILLIS)) {
            mToast.show();
            mLastBackPressTime = SystemClock.elapsedRealtime();
        } else {
            if (mToast != null) {
                mToast.cancel();
            }
            this.mActivity.finish();
        }
    }

}
