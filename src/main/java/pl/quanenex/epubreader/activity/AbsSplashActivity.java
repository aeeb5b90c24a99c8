package pl.quanenex.epubreader.activity;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Splash base. doInBackground runs on a worker thread, and the splash stays up for at least
 * minDisplayMs. With the default 2000, work taking 500 ms is followed by 1500 ms of sleep.
 */
public abstract class AbsSplashActivity extends Activity {
    private static final int DEFAULT_SPLASH_DELAY_MS = 2000;
    protected int minDisplayMs = DEFAULT_SPLASH_DELAY_MS;
    /**
     * The worker of the latest onStart; onStop clears it, so only the worker of a shown splash
     * moves on.
     */
    private volatile Thread mWorker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The start time is taken in onStart, so time spent in doInBackground counts toward the
        // minimum. A new thread starts on every onStart and replaces the earlier one.
        final long start = SystemClock.elapsedRealtime();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                doInBackground(getApplication());
                long duration = SystemClock.elapsedRealtime() - start;
                if (duration < minDisplayMs) {
                    try {
                        Thread.sleep(minDisplayMs - duration);
                    } catch (InterruptedException e) {
                        // An interrupted sleep falls through and moves on to the next activity
                        // early.
                        Thread.interrupted();
                    }
                }
                // Skips navigation if the activity is already finishing, stopped or started again.
                if (!isFinishing() && mWorker == Thread.currentThread()) {
                    startNextActivity();
                    andFinishThisOne();
                }
            }
        });
        mWorker = thread;
        thread.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWorker = null;
    }

    protected void doInBackground(Application application) {
    }

    protected void andFinishThisOne() {
        finish();
    }

    protected abstract void startNextActivity();
}
