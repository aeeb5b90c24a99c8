/*
 * Starts the app in Robolectric the way a device would and shares those steps with other tests.
 * launch resets static singletons through freshProcess, resolves the launcher activity from the
 * manifest, runs it through setup and hands over to whatever activity it starts. idleUntil pumps
 * the main looper while background work posts back. The start test wraps this between starting and
 * stopping the book server, then prints the screen's texts and writes a PNG of it and any showing
 * dialog.
 */
package pl.quanenex.epubreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import bookserver.BookServer;
import pl.quanenex.epubreader.database.DatabaseManager;
import pl.quanenex.epubreader.infrastructure.db.DatabaseInitializer;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

/**
 * Starts the app as Android would: the launcher activity from the manifest (EbookApplication has
 * already run onCreate), then the activity the splash hands over to. Prints the visible texts of
 * the resulting screen and writes it to target/screen.png. The book server stand-in runs on this
 * machine meanwhile, at the port the app's string resources name. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server runs before the app starts so its first requests reach it; finally stops it
        // even when launching or drawing fails.
        BookServer server = startServer();
        try {
            show(launch());
        } finally {
            server.stop();
        }
    }

    private static void show(Activity screen) throws Exception {
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        View dialog = null;
        // Only the latest dialog is looked at, and only while it still shows; a dismissed one is
        // neither printed nor drawn.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("Dialog:");
            dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            printTexts(dialog);
        }
        writePng(root, dialog, new File("target/screen.png"));
    }

    /** Starts the book server stand-in at the port that the app's string resources name. */
    public static BookServer startServer() throws java.io.IOException {
        String url = RuntimeEnvironment.getApplication().getString(R.string.login_base_url);
        // The port is taken from the resource URL so test and app agree; a URL without an explicit
        // port gives -1 from Uri.getPort.
        return BookServer.start(android.net.Uri.parse(url).getPort());
    }

    /** Starts the launcher activity, waits for the splash to hand over and starts the next one. */
    public static Activity launch() throws Exception {
        // Reset comes first, so the launcher activity does not bind to singletons left from the
        // previous test's application.
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // The first matching launcher entry is used; with none, get(0) throws.
        main.setComponent(new ComponentName(app, launchers.get(0).activityInfo.name));
        // setup drives the activity through create, start and resume, so it is on screen when
        // startNext looks for its follow-up.
        Activity splash = Robolectric.buildActivity(activityClass(main), main).setup().get();
        return startNext(splash);
    }

    /**
     * The host keeps static fields from one test's application to the next: drops the preferences
     * and database singletons bound to the last one, as a new process would start without them.
     */
    public static void freshProcess() throws Exception {
        // Fields are reached by name, so renaming mInstance or INSTANCES in those classes breaks
        // this reset.
        ReflectionHelpers.setStaticField(SharedPreferencesHelper.class, "mInstance", null);
        Map<?, DatabaseManager> open = ReflectionHelpers.getStaticField(DatabaseManager.class, "INSTANCES");
        // Every open manager is closed before the map is cleared so no database stays open across
        // tests.
        for (DatabaseManager db : open.values()) {
            db.close();
        }
        open.clear();
        DatabaseInitializer.initDatabase(RuntimeEnvironment.getApplication());
    }

    /** Starts the activity that the given one asked for, or returns the given one if none came. */
    public static Activity startNext(Activity from) throws InterruptedException {
        Application app = from.getApplication();
        // One-element array because the lambda may only capture effectively final locals, yet must
        // hand out the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // consumed once; if none appears, this waits the full 10 s before giving back the same
        // activity.
        if (!idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null)) {
            return from;
        }
        Activity activity = Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Types the login and password into the login dialog that the main screen shows, presses OK
     * and waits for the answer. Returns whether the dialog closed (a successful login).
     */
    public static boolean logIn(Activity main, String login, String password) throws InterruptedException {
        android.app.DialogFragment dialog = (android.app.DialogFragment) main.getFragmentManager()
                .findFragmentByTag("MainActivity:LoginDialog");
        View view = dialog.getView();
        ((TextView) view.findViewById(R.id.login_dialog_user_name)).setText(login);
        ((TextView) view.findViewById(R.id.login_dialog_password)).setText(password);
        view.findViewById(R.id.login_dialog_ok_button).performClick();
        View ok = view.findViewById(R.id.login_dialog_ok_button);
        // The wait ends as soon as the OK button is enabled or the dialog fragment is no longer
        // added; the result reflects only the latter.
        idleUntil(() -> ok.isEnabled() || !dialog.isAdded());
        return !dialog.isAdded();
    }

    /**
     * Runs the main looper until the condition holds (background tasks post their results to it),
     * at most 10 s. Returns whether it held.
     */
    public static boolean idleUntil(Callable<Boolean> condition) throws InterruptedException {
        // 200 rounds with a 50 ms sleep make the 10 s limit; the condition is checked right after
        // each idle, so a condition that already holds costs no sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return true;
                }
            } catch (Exception e) {
                // An exception from the condition ends the wait at once as an unchecked error
                // instead of counting as false.
                throw new IllegalStateException(e);
            }
            Thread.sleep(50);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children, as the screen
        // would not show them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** Draws the screen, and the dialog over it in the middle where one shows. */
    private static void writePng(View root, View dialog, File file) throws Exception {
        // Width and height are at least 1 because Bitmap.createBitmap rejects zero sizes, as for a
        // root not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            // Alpha 0x80 out of 0xFF dims the screen behind the dialog to about half.
            canvas.drawARGB(0x80, 0, 0, 0);
            // The host leaves the dialog's window unsized: lay it out as a dialog on a phone.
            dialog.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 9 / 10, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
            dialog.layout(0, 0, dialog.getMeasuredWidth(), dialog.getMeasuredHeight());
            // Example: a 1080 x 1920 root gives a dialog width of 972; at a measured height of 600
            // the canvas moves by (54, 660), centring it.
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        // The path is relative to the working directory; its target folder is created if needed.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
