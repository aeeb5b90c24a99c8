/*
 * Base activity that injects its subclass's fields from the application's graph and sets the
 * allowed orientation by device class when created, and reports itself to the analytics tracker on
 * each resume.
 */
package pl.quanenex.epubreader.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.styles.Styles;

public abstract class AllegroActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((EbookApplication) getApplication()).doDaggerInject(this);
        setOrientation();
    }

    private void setOrientation(){
        // Tablets follow the sensor and may rotate; every other device stays in portrait.
        if(Styles.isTablet(this)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EbookApplication.getTracker().changeActivity(this);
    }
}
