/*
 * Robolectric tests that drive the main screen against a local BookServer. They cover browsing
 * catalogs, sorting, filtering, searching and switching between grid and list mode on the shelf,
 * the reading-now list, and the edit-mode actions that reset progress, close books and delete
 * files. They also cover the logged-out messages, the settings page and the double-back exit.
 * start runs a new server and launch before each test and stop shuts the server down after it, so
 * tests share no server. The helpers read the shelf through its adapter and fire menu items and
 * drawer entries, idling the main looper after each so posted work has run before the assertions.
 */
package pl.quanenex.epubreader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import bookserver.BookServer;
import pl.quanenex.epubreader.AppStart;
import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.activity.MainLabbyActivity;
import pl.quanenex.epubreader.adapter.ShelfBooksAdapter;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.BookDBTable;
import pl.quanenex.epubreader.sync.ResetReadingStatsTask;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

/** Jobs 7-10 and 12: the shelf, reading now, edit mode, settings and exit, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {

    /**
     * Started before each test and stopped after it; the app's API calls in these tests go to it.
     */
    private BookServer server;
    /**
     * The activity the launch ends on; every helper looks up its views in it.
     */
    private Activity main;

    @Before
    public void start() throws Exception {
        server = AppStart.startServer();
        main = AppStart.launch();
    }

    private void logIn() throws Exception {
        // Logs in as the test user and waits until the sync has filled the shelf with that user's
        // two books.
        assertTrue(AppStart.logIn(main, "jan.kowalski", "Lato2024"));
        assertTrue(AppStart.idleUntil(() -> titles().size() == 2));
    }

    @After
    public void stop() {
        server.stop();
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.book_list);
    }

    /** Titles of the books the shelf shows, in order. */
    private List<String> titles() {
        // Returns an empty list while the list or its adapter does not exist yet, so idleUntil
        // polls can call it before the shelf is shown.
        List<String> titles = new ArrayList<>();
        ListView list = list();
        if (list == null || list.getAdapter() == null) {
            return titles;
        }
        ShelfBooksAdapter adapter = (ShelfBooksAdapter) list.getAdapter();
        for (int row = 0; row < adapter.getCount(); row++) {
            // Each adapter row holds a container of book cells, and rows are built anew by
            // getView, so rows off the screen count too.
            ViewGroup books = adapter.getView(row, null, list).findViewById(R.id.book_items_container);
            for (int i = 0; i < books.getChildCount(); i++) {
                // Only visible cells count, because a row may hold hidden cells.
                if (books.getChildAt(i).getVisibility() == View.VISIBLE) {
                    titles.add(((TextView) books.getChildAt(i).findViewById(R.id.book_title_text_view)).getText().toString());
                }
            }
        }
        return titles;
    }

    private View bookView(int index) {
        // Idles first so the ListView has laid out its children, since getChildAt sees laid-out
        // rows only, unlike titles. The first cell of the row is returned, which matches one book
        // per row in list mode.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup row = (ViewGroup) list().getChildAt(index);
        return ((ViewGroup) row.findViewById(R.id.book_items_container)).getChildAt(0);
    }

    private void menu(int id) {
        Menu menu = shadowOf(main).getOptionsMenu();
        // Passes the item to onMenuItemSelected as a tap would, then idles so posted work runs
        // before the caller asserts.
        main.onMenuItemSelected(0, menu.findItem(id));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void drawer(int position) {
        ListView drawer = (ListView) main.findViewById(R.id.menu_list_view);
        // Positions follow the drawer order checked at startup: 0 shelf, 1 reading now, 2
        // settings.
        drawer.performItemClick(null, position, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private TextView notFound() {
        return (TextView) main.findViewById(R.id.noItemsFound);
    }

    /** Taps the shelf's book at the index (not downloaded) and waits until its file is on disk. */
    private BookDB download(int index) throws Exception {
        // Matching is by title because the tapped book's id is not known here, and the one-element
        // array lets the polling lambda hand out the match.
        String title = titles().get(index);
        bookView(index).performClick();
        BookDB[] book = new BookDB[1];
        assertTrue(AppStart.idleUntil(() -> {
            // Each poll rescans user 1001's books until the tapped title is downloaded; if that
            // never happens, idleUntil returns false and the assertion fails.
            for (BookDB b : BookDBTable.getInstance().findAllBooks("1001")) {
                if (b.getTitle().equals(title) && b.hasBeenDownloaded()) {
                    book[0] = b;
                }
            }
            return book[0] != null;
        }));
        return book[0];
    }

    @Test
    public void browseShelf() throws Exception {
        logIn();
        // Reads the catalog spinner's adapter from the shelf fragment's field by reflection. Item
        // 2 is the read-books catalog and item 1 shows a count of (2).
        SpinnerAdapter catalogs = ReflectionHelpers.getField(
                pl.quanenex.epubreader.infrastructure.fragment.base.FragmentRegistry.SHELF_BOOKS.getFragment(), "mCatalogsAdapter");
        assertEquals(3, catalogs.getCount());
        View read = catalogs.getDropDownView(2, null, list());
        assertEquals(main.getString(R.string.read_books),
                ((TextView) read.findViewById(R.id.folder_name)).getText().toString());
        assertEquals("(2)", ((TextView) catalogs.getDropDownView(1, null, list()).findViewById(R.id.folder_count)).getText());
        // Selecting catalog 2 empties the list in this state and shows the read-books empty
        // message; selecting catalog 0 brings both books back.
        main.getActionBar().setSelectedNavigationItem(2);
        AppStart.idleUntil(() -> titles().isEmpty());
        assertEquals(main.getString(R.string.shelf_not_found_read_books), notFound().getText().toString());
        assertEquals(View.VISIBLE, notFound().getVisibility());
        main.getActionBar().setSelectedNavigationItem(0);
        AppStart.idleUntil(() -> titles().size() == 2);

        // The default order is by title. Sorting by author swaps the two books, and sorting by
        // title restores them.
        assertEquals("[Ogród nad rzeką, Zegarmistrz z Lipowej]", titles().toString());
        menu(R.id.menu_sort_by_author);
        assertEquals("[Zegarmistrz z Lipowej, Ogród nad rzeką]", titles().toString());
        menu(R.id.menu_sort_by_title);
        assertEquals("[Ogród nad rzeką, Zegarmistrz z Lipowej]", titles().toString());

        // Once the first book is downloaded, the to-download filter leaves only the second one.
        // Choosing the item again switches the filter off, which the searches below rely on to see
        // both books.
        download(0);
        menu(R.id.menu_filter_books_to_download);
        AppStart.idleUntil(() -> titles().size() == 1);
        assertEquals("[Zegarmistrz z Lipowej]", titles().toString());
        menu(R.id.menu_filter_books_to_download);

        android.widget.SearchView search = (android.widget.SearchView) shadowOf(main).getOptionsMenu()
                .findItem(R.id.menu_search_book).getActionView();
        // The first query matches part of the first book's author rather than its title, and the
        // upper-case query shows that matching ignores case.
        search.setQuery("wróbl", true);
        assertEquals("[Ogród nad rzeką]", titles().toString());
        search.setQuery("LIPOW", true);
        assertEquals("[Zegarmistrz z Lipowej]", titles().toString());
        search.setQuery("nic takiego", true);
        assertEquals(View.VISIBLE, notFound().getVisibility());

        // Grid mode belongs to the shelf screen: reading now shows list mode, and returning to the
        // shelf brings grid mode back.
        menu(R.id.menu_list_grid_mode);
        assertEquals(ShelfBooksAdapter.MY_SHELF_GRID_MODE, ((ShelfBooksAdapter) list().getAdapter()).getAdapterMode());
        drawer(1);
        assertEquals(ShelfBooksAdapter.MY_SHELF_LIST_MODE, ((ShelfBooksAdapter) list().getAdapter()).getAdapterMode());
        drawer(0);
        assertEquals(ShelfBooksAdapter.MY_SHELF_GRID_MODE, ((ShelfBooksAdapter) list().getAdapter()).getAdapterMode());

        // edit mode on a search result acts on the books it shows
        search = (android.widget.SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search_book).getActionView();
        // The search keeps only the first book, so select-all and close act on book 7001 alone.
        search.setQuery("wróbl", true);
        menu(R.id.menu_edit_mode);
        actionMode().getMenu().performIdentifierAction(R.id.menu_mode_select_all, 0);
        actionMode().getMenu().performIdentifierAction(R.id.menu_mode_close_books, 0);
        assertFalse(BookDBTable.getInstance().findBookById("7001").isOpened());
    }

    @Test
    public void recreatedMainScreenKeepsTheOpenMenu() throws Exception {
        // Builds the main screen directly, with no launch or login, and opens the drawer. The
        // window is then drawn at 50 ms steps, 20 times for one second of animation, before
        // recreate, after which the drawer must still be open.
        ActivityController<MainLabbyActivity> screen = Robolectric.buildActivity(MainLabbyActivity.class).setup();
        screen.get().toggleMenu();
        // the drawer slides while the screen is drawn
        View decor = screen.get().getWindow().getDecorView();
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // Each frame draws into a fresh ARGB bitmap the size of the decor view.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        screen.recreate();
        DrawerLayout drawer = (DrawerLayout) screen.get().findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(screen.get().findViewById(R.id.menu_list_view)));
    }

    @Test
    public void readingNowListsBooksWithProgress() throws Exception {
        logIn();
        for (int i = 0; i < 2; i++) {
            BookDB book = download(i);
            // The first book gets 30 and the second 70, and both progress values are saved, so
            // both books appear on reading now.
            book.getReadingProgress().setReadProgressPercent(i == 0 ? 30 : 70);
            book.getReadingProgress().save();
        }
        drawer(1);
        assertTrue(AppStart.idleUntil(() -> titles().size() == 2));
        // Sorting by what remains puts the 70 percent book first (30 left against 70 left);
        // sorting by title restores title order.
        menu(R.id.menu_sort_by_remined);
        assertEquals("[Zegarmistrz z Lipowej, Ogród nad rzeką]", titles().toString());
        menu(R.id.menu_sort_by_title);
        assertEquals("[Ogród nad rzeką, Zegarmistrz z Lipowej]", titles().toString());
    }

    /** The reading progress percent the server holds for the book, -1 when none. */
    private int serverProgress(String bookId) throws Exception {
        // Fetches the user's file list using the stored token. Each entry's metadata holds
        // readingProgress as a JSON string, so it is parsed a second time. The -1 for an absent
        // book or missing progress lets idleUntil keep polling.
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(
                main.getString(R.string.books_base_api) + "users/1001/files/").openConnection();
        get.setRequestProperty("X-API-KEY", SharedPreferencesHelper.getInstance(main).getUserToken());
        org.json.JSONArray books = new org.json.JSONArray(new String(get.getInputStream().readAllBytes(), "UTF-8"));
        for (int i = 0; i < books.length(); i++) {
            org.json.JSONObject meta = books.getJSONObject(i).optJSONObject("metadata");
            if (books.getJSONObject(i).getString("id").equals(bookId) && meta != null && meta.has("readingProgress")) {
                return new org.json.JSONObject(meta.getString("readingProgress")).getInt("readingProgressPercent");
            }
        }
        return -1;
    }

    private ActionMode actionMode() {
        // The action bar's current action mode, read by reflection; the edit-mode actions are
        // invoked through its menu.
        return ReflectionHelpers.getField(main.getActionBar(), "mActionMode");
    }

    @Test
    public void editModeResetsClosesAndDeletes() throws Exception {
        logIn();
        BookDB book = download(0);
        File file = new File(EbookApplication.getEpubDir(), book.getFileName());
        assertTrue(file.exists());
        // Saves progress 50 and the opened flag locally. Switching to reading now is followed by
        // the server's copy reaching 50, which is polled for.
        book.getReadingProgress().setReadProgressPercent(50);
        book.getReadingProgress().save();
        book.setOpened(true);
        book.save();
        drawer(1);
        assertTrue(AppStart.idleUntil(() -> serverProgress(book.getId()) == 50));

        menu(R.id.menu_edit_mode);
        // Reset with nothing selected only shows a toast, so the mode is finished by hand.
        actionMode().getMenu().performIdentifierAction(R.id.menu_mode_reset_stats, 0);
        assertEquals(main.getString(R.string.no_book_selected), ShadowToast.getTextOfLatestToast());
        actionMode().finish();

        // A long click enters edit mode with that book selected. Reset then brings the server's
        // progress to 0 and empties reading now.
        bookView(0).performLongClick();
        actionMode().getMenu().performIdentifierAction(R.id.menu_mode_reset_stats, 0);
        assertTrue(AppStart.idleUntil(() -> serverProgress(book.getId()) == 0 && titles().isEmpty()));
        drawer(0);

        // a listener of the reset hears of its sync when the sync has ended
        boolean[] told = new boolean[1];
        // The array lets the lambda set the flag. Its being false right after execute shows the
        // listener is not called inside execute.
        ResetReadingStatsTask reset = new ResetReadingStatsTask(main, new ArrayList<BookDB>());
        reset.setSyncListener(() -> told[0] = true);
        reset.execute();
        assertFalse(told[0]);
        assertTrue(AppStart.idleUntil(() -> told[0]));

        bookView(0).performLongClick();
        // Closing the long-pressed book clears its opened flag in the database with no idling
        // needed.
        actionMode().getMenu().performIdentifierAction(R.id.menu_mode_close_books, 0);
        assertFalse(BookDBTable.getInstance().findBookById(book.getId()).isOpened());

        menu(R.id.menu_edit_mode);
        actionMode().getMenu().performIdentifierAction(R.id.menu_mode_select_all, 0);
        // Deleting all selected books asks for confirmation. Afterwards the file is gone, both
        // books stay on the shelf, and the first is no longer marked downloaded.
        actionMode().getMenu().performIdentifierAction(R.id.menu_mode_delete_selected, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive).performClick();
        assertTrue(AppStart.idleUntil(() -> !file.exists() && titles().size() == 2));
        assertFalse(BookDBTable.getInstance().findBookById(book.getId()).hasBeenDownloaded());
    }

    @Test
    public void loggedOutShelfSaysSo() throws Exception {
        ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("MainActivity:LoginDialog")).getView()
                .findViewById(R.id.login_dialog_cancel_button).performClick();
        // With the login dialog cancelled there is no user, so the shelf and then reading now show
        // their logged-out messages.
        assertTrue(AppStart.idleUntil(() -> notFound().getVisibility() == View.VISIBLE));
        assertEquals(main.getString(R.string.shelf_not_found_all_books_no_logged), notFound().getText().toString());
        drawer(1);
        assertTrue(AppStart.idleUntil(() -> notFound().getVisibility() == View.VISIBLE));
        assertEquals(main.getString(R.string.shelf_not_found_all_opened_books_no_logged), notFound().getText().toString());
    }

    @Test
    public void settings() throws Exception {
        logIn();
        drawer(2);
        TextView loggedAs = (TextView) main.findViewById(R.id.login_user_info_text_view);
        TextView button = (TextView) main.findViewById(R.id.settings_login_logout_button);
        // The settings page shows the login pattern and a log-out button. Each switch click is
        // stored at once and read back through SharedPreferencesHelper.
        assertEquals(main.getString(R.string.your_log_in_as_pattern, "jan.kowalski"), loggedAs.getText().toString());
        assertEquals(main.getString(R.string.log_out), button.getText().toString());
        assertEquals("v1.0.0", ((TextView) main.findViewById(R.id.version_name_text)).getText().toString());

        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(main);
        main.findViewById(R.id.closeBooksSwitch).performClick();
        main.findViewById(R.id.settings_full_justification_switch).performClick();
        assertTrue(prefs.getCloseFinishedBookSetting());
        // The justification switch stores ALIGN_JUSTIFY as a string.
        assertEquals(pl.quanenex.epubreader.styles.Styles.ALIGN_JUSTIFY, prefs.getFullJustificationBookSettingString());

        main.findViewById(R.id.settings_rules).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The rules item shows its dialog fragment after the looper idles.
        assertTrue(main.getFragmentManager().findFragmentByTag("RulesDialogFragment").isVisible());

        // Logging out relabels the button and hides the login line. A second click opens the login
        // dialog, through which the login succeeds again.
        button.performClick();
        assertEquals(main.getString(R.string.log_in), button.getText().toString());
        assertEquals(View.GONE, loggedAs.getVisibility());
        button.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppStart.logIn(main, "jan.kowalski", "Lato2024"));
    }

    @Test
    public void backTwiceExits() {
        // the device has been up for a while, as any device that runs the app
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // The first back press only shows the exit toast. Three seconds later another press still
        // does not finish, so it counts as a new first press; a press right after it finishes the
        // activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.text_exit), ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
