/*
 * Splash screen that starts Crashlytics and copies HTML resources from assets through the files
 * manager on the base class's background thread. It then opens the main screen with
 * FLAG_ACTIVITY_CLEAR_TOP, and the base class finishes the splash afterwards.
 */
package pl.quanenex.epubreader.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.R;

public class SplashActivity extends AbsSplashActivity {
    public final static String TAG = SplashActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        startCrashlytics();
    }

    private void startCrashlytics() {
        Crashlytics.start(this);
    }

    @Override
    protected void doInBackground(Application application) {
        // Runs off the main thread and depends on EbookApplication.onCreate having already created
        // the files manager.
        EbookApplication.getEpubFilesManager().copyHtmlResourcesFromAssets(application);
    }

    @Override
    protected void startNextActivity() {
        Intent intent = new Intent(this, MainLabbyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
