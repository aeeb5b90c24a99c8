/*
 * Sends Google Analytics events, all in the "UX" category, through one tracker whose ID comes from
 * a string resource. The app-start event also opens a new session. The activity and fragment
 * methods first set the screen name on the tracker, so it stays on every later hit until the next
 * change.
 */
package pl.quanenex.epubreader.infrastructure.tracking;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import pl.quanenex.epubreader.R;

public class EbookGaTracker {

    private final Tracker mTracker;

    public EbookGaTracker(Context context) {
        String trackingId = context.getString(R.string.ga_trackingId);
        mTracker = GoogleAnalytics.getInstance(context).getTracker(trackingId);
    }

    public void sendStartApp() {
        // &sc=start is the session-control parameter that makes this hit begin a new session.
        mTracker.send(MapBuilder
                .createEvent("UX", "appstart", null, null)
                .set("&sc", "start")
                .build());
    }

    public void sendAction(String action, String label) {
        mTracker.send(MapBuilder
                .createEvent("UX", action, label, null)
                .build());
    }

    public void changeActivity(Activity activity) {
        mTracker.set("&cd", activity.getClass().getSimpleName());
        sendAction("go to activity", activity.getClass().getSimpleName());
    }

    public void changeFragment(Fragment fragment) {
        mTracker.set("&cd", fragment.getClass().getSimpleName());
        sendAction("go to fragment", fragment.getClass().getSimpleName());
    }
}
