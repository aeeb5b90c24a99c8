/*
 * Robolectric tests of app startup. The launch path through AppStart must end on
 * MainLabbyActivity, with the note stylesheet written to the CSS directory and a drawer holding
 * three entries in a fixed order. A splash screen that is stopped and later resumed must start the
 * main screen exactly once.
 */
package pl.quanenex.epubreader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import pl.quanenex.epubreader.AppStart;
import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesMainScreenWithDrawer() throws Exception {
        // AppStart.launch returns the activity the launch ends on, and the next assertion requires
        // it to be the main screen.
        Activity activity = AppStart.launch();

        assertTrue(activity instanceof MainLabbyActivity);
        assertTrue(new File(EbookApplication.getCssDir(), "noteStyle.css").exists());
        ListView menu = (ListView) activity.findViewById(R.id.menu_list_view);
        // The drawer adapter holds exactly three items, checked by text in adapter order: shelf,
        // reading now, settings.
        assertEquals(3, menu.getAdapter().getCount());
        String[] titles = {activity.getString(R.string.on_bookself), activity.getString(R.string.reading_now),
                activity.getString(R.string.settings)};
        for (int i = 0; i < titles.length; i++) {
            // getView with a null convertView inflates a fresh row, so the title is read through
            // the adapter whether or not the list has been laid out.
            View item = menu.getAdapter().getView(i, null, menu);
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.menu_title_text_view)).getText().toString());
        }
    }

    @Test
    public void splashLeftAndShownAgainOpensTheMainScreenOnce() throws Exception {
        // freshProcess resets app state here because the splash is built directly rather than
        // through launch.
        AppStart.freshProcess();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.pause().stop();
        // Real time passes while the splash is stopped.
        Thread.sleep(2500);
        ShadowApplication app = shadowOf(splash.get().getApplication());
        // Nothing may be started while the splash is stopped.
        assertNull(app.getNextStartedActivity());
        splash.restart().start().resume();
        Thread.sleep(2500);
        // After the restart the main screen is started once, and the second null check shows that
        // the earlier, interrupted wait added no second start.
        assertEquals(MainLabbyActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());
    }
}
