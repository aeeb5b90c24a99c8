/*
 * Exercises the reading screen end to end in Robolectric. Before each test the book server is
 * started, the app launched and logged in, and the first book on the shelf tapped once to download
 * it and, once downloaded, tapped again to open the reader. The page's JavaScript does not run, so
 * tests call the js2java bridge and the EpubView callbacks themselves. Results are checked through
 * the URL the page last loaded, the reader's chapter, the database and the stored preferences. The
 * fields are set up fresh per test, and reader is replaced whenever the book is reopened.
 */
package pl.quanenex.epubreader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import bookserver.BookServer;
import pl.quanenex.epubreader.AppStart;
import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.BookDBTable;
import pl.quanenex.epubreader.model.BookmarkPageTable;
import pl.quanenex.epubreader.model.BookmarkTable;
import pl.quanenex.epubreader.styles.Skin;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;
import pl.quanenex.epubreader.view.CustomSeekbar;
import pl.quanenex.epubreader.view.epub.EpubView;
import pl.quanenex.epubreader.view.epub.EpubViewVertical;
import pl.quanenex.epubreader.view.pager.VerticalViewPager;
import pl.quanenex.epubreader.view.pager.ViewPagerSupport;

/** Jobs 13-22: the reading screen as the shelf opens it; the page's JavaScript is played by js2java calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingJobsTest {
    private BookServer server;
    private Activity main;
    private ReadingActivity reader;

    @Before
    public void openBook() throws Exception {
        server = AppStart.startServer();
        main = AppStart.launch();
        assertTrue(AppStart.logIn(main, "jan.kowalski", "Lato2024"));
        assertTrue(AppStart.idleUntil(() -> ((ListView) main.findViewById(R.id.book_list)).getChildCount() > 0));
        tapBook();
        // The first tap starts the download; the reader is opened only after the book is stored as
        // downloaded, by a second tap inside open.
        assertTrue(AppStart.idleUntil(() -> book().isDownloaded()));
        reader = open();
    }

    @After
    public void stop() {
        // Only the server is stopped; the next test's launch resets the static singletons.
        server.stop();
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private BookDB book() {
        // Every call reads book 7001 from the database again, so it sees the latest stored state.
        return BookDBTable.getInstance().findBookById("7001");
    }

    private void tapBook() {
        ListView list = (ListView) main.findViewById(R.id.book_list);
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.book_items_container)).getChildAt(0).performClick();
    }

    private ReadingActivity open() throws Exception {
        tapBook();
        // The field is assigned inside the expression because page(), used by the wait below,
        // reads reader and must see the new activity.
        ReadingActivity r = reader = (ReadingActivity) AppStart.startNext(main);
        assertTrue(AppStart.idleUntil(() -> page() != null));
        return r;
    }

    private View pager() {
        View h = reader.findViewById(R.id.epub_view_pager);
        // Returns whichever of the two pagers the current reading mode put in the layout; null
        // means neither is there yet.
        return h != null ? h : reader.findViewById(R.id.epub_view_vertical_pager);
    }

    private EpubView page() {
        return pager() == null ? null : ViewPagerSupport.getCurrentView(pager());
    }

    private String url() throws Exception {
        // Idling first lets queued loads run, so the URL reflects the latest navigation.
        idle();
        return shadowOf(page()).getLastLoadedUrl();
    }

    /** The measuring view's script reports 3 pages for each chapter (cover + 3). */
    private void measure() throws Exception {
        measure(4);
    }

    /** The measuring view's script reports 3 pages for each of the first chapters. */
    private void measure(int chapters) throws Exception {
        Object js = shadowOf((WebView) reader.findViewById(R.id.measure_view)).getJavascriptInterface("js2java");
        // The bridge object comes from the measuring WebView by its registered name; setAccessible
        // lets the call reach a method on a class that may not be public.
        Method m = js.getClass().getMethod("onChapterMeasured2", String.class, String[].class, int[].class);
        m.setAccessible(true);
        for (int i = 0; i < chapters; i++) {
            // Each call reports one more chapter as 3 pages with no extra data; 4 calls cover the
            // cover and three chapters, 12 pages in all.
            m.invoke(js, "3", new String[0], new int[0]);
        }
        idle();
    }

    private DialogFragment dialog() {
        idle();
        // Idling first commits the pending fragment transaction that shows the dialog.
        return (DialogFragment) reader.getFragmentManager().findFragmentByTag("fragment_edit_name");
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void readsChaptersTogglesBarsAndKeepsPlace() throws Exception {
        assertTrue(url().endsWith("/ogrod_nad_rzeka/OEBPS/cover.xhtml"));
        // The loaded URL is a file URL, so the chapter as written to disk can be read back.
        String chapter = new String(Files.readAllBytes(new File(android.net.Uri.parse(url()).getPath()).toPath()));
        assertTrue(chapter.contains("reader.js"));
        View bar = reader.findViewById(R.id.action_bar_container);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // No real click reaches the page here, so the page's body-click callback is called
        // directly to show the bars.
        page().bodyClicked();
        AppStart.idleUntil(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.horizontal_reading_progress).getVisibility());

        ((ViewPager) pager()).setCurrentItem(2);
        assertTrue(url().endsWith("/rozdzial2.xhtml"));
        // The first offset is what the reader stores as the byte offset, 40, once the activity is
        // paused below.
        page().setOffsets("40", "90");
        idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(reader);
        assertEquals(2, book().getReadingProgress().getChapterSpineIndex());
        assertEquals(40, book().getReadingProgress().getByteOffset());
        assertTrue(book().getLastReadTime() > 0);

        // Reopening restores chapter 2; once that page reports its measure, it is sent to the
        // stored offset.
        open();
        assertEquals(2, reader.getCurrentChapter());
        page().onChapterMeasured("3");
        assertTrue(url().contains("getPageByOffset(40)"));
    }

    @Test
    public void seekBarGoesToPage() throws Exception {
        CustomSeekbar seek = (CustomSeekbar) reader.findViewById(R.id.horizontal_reading_progress);
        // while measuring, the bar counts measured chapters: releasing it goes nowhere
        measure(2);
        assertEquals(2, seek.getProgress());
        reader.onStopTrackingTouch(seek);
        assertEquals(0, reader.getCurrentChapter());
        assertFalse(url().contains("goToPage"));
        measure(2);
        // With 4 chapters of 3 pages, progress 7 falls in chapter 2 (pages 6 to 8) at its second
        // page, index 7 - 6 = 1, which goToPage(1) confirms.
        seek.setProgress(7);
        reader.onStopTrackingTouch(seek);
        assertEquals(2, reader.getCurrentChapter());
        // The navigation waits for the new page to report its own measure.
        page().onChapterMeasured("3");
        assertTrue(url().contains("goToPage(1)"));
    }

    @Test
    public void tableOfContentsGoesToChapter() throws Exception {
        measure();
        reader.findViewById(R.id.book_menu_btn).performClick();
        dialog().getView().findViewById(R.id.table_of_contents).performClick();
        ListView toc = (ListView) dialog().getView().findViewById(R.id.dialog_list);
        assertEquals(3, toc.getAdapter().getCount());
        // Entry 1 of the three listed leads to chapter 2.
        toc.performItemClick(toc.getAdapter().getView(1, null, toc), 1, 1);
        assertEquals(2, reader.getCurrentChapter());
    }

    @Test
    public void bookmarksAddListJumpAndRemove() throws Exception {
        ((ViewPager) pager()).setCurrentItem(1);
        page().setOffsets("10", "60");
        idle();
        reader.findViewById(R.id.bookmark_btn).performClick();
        assertEquals(1, BookmarkTable.getInstance().getAllBookmarksForBook("7001").size());
        ((ViewPager) pager()).setCurrentItem(3);
        reader.findViewById(R.id.book_menu_btn).performClick();
        dialog().getView().findViewById(R.id.bookmark).performClick();
        ListView list = (ListView) dialog().getView().findViewById(R.id.dialog_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Rozdział pierwszy. Furtka", ((TextView) row.findViewById(R.id.item_text)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals(1, reader.getCurrentChapter());
        // The same offsets as when the bookmark was made put the page on it, so the marker shows.
        page().setOffsets("10", "60");
        idle();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.bookmark_marker).getVisibility());
        reader.findViewById(R.id.bookmark_marker).performClick();
        assertEquals(0, BookmarkTable.getInstance().getAllBookmarksForBook("7001").size());
        // the removal goes out to the server as the bookmark's last change
        org.json.JSONObject removed = new org.json.JSONArray(book().getJsonWithMetaData()
                .getJSONObject("metadata").getString("bookmarks")).getJSONObject(0);
        assertEquals(removed.getString("deletedAt"), removed.getString("updatedAt"));
    }

    @Test
    public void bookmarkPagesAreFoundWhateverTheDigits() throws Exception {
        measure();
        ((ViewPager) pager()).setCurrentItem(1);
        page().setOffsets("10", "60");
        idle();
        reader.findViewById(R.id.bookmark_btn).performClick();
        java.util.Locale locale = java.util.Locale.getDefault();
        // A locale whose number formatting uses non-Latin digits; the lookup must still find the
        // bookmark's page. The default is restored in finally so later tests are unaffected.
        java.util.Locale.setDefault(new java.util.Locale("fa"));
        try {
            assertEquals(1, BookmarkPageTable.getInstance().getBookmarkPagesForSettings(
                    BookmarkTable.getInstance().getAllBookmarksForBook("7001"), reader.getReaderState()).size());
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void readerOptionsApplyAndStay() throws Exception {
        reader.findViewById(R.id.reader_options_btn).performClick();
        View options = dialog().getView();
        ((ViewGroup) options.findViewById(R.id.font_list_tv)).getChildAt(2).performClick();
        options.findViewById(R.id.plus).performClick();
        options.findViewById(R.id.sepia).performClick();
        ((android.widget.SeekBar.OnSeekBarChangeListener) dialog()).onProgressChanged(null, 30, true);
        ((ViewGroup) options.findViewById(R.id.view_buttons_container)).getChildAt(1).performClick();
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(reader);
        assertEquals(2, prefs.getFont().ordinal());
        assertEquals(Skin.SEPIA, reader.getReaderState().getSkin());
        assertEquals(30, prefs.getBrightness());
        assertTrue(AppStart.idleUntil(() -> page() instanceof EpubViewVertical));
        assertTrue(url().endsWith("/cover.xhtml"));
        String css = new String(Files.readAllBytes(new File(EbookApplication.getCssDir(), "chapter.css").toPath()));
        // The regenerated stylesheet must carry the chosen font, the enlarged size and the sepia
        // colour.
        assertTrue(css, css.contains("\"Times\"") && css.contains("120%") && css.contains("#5B4636"));
        assertEquals("v", reader.getSharedPreferences(reader.getString(R.string.preferences), 0).getString("scroll", ""));
    }

    @Test
    public void fontSizeBackReloadsThePreviousChapterAtItsLastPage() throws Exception {
        ((ViewPager) pager()).setCurrentItem(2);
        measure();
        reader.findViewById(R.id.reader_options_btn).performClick();
        dialog().getView().findViewById(R.id.plus).performClick();
        measure();
        // back to the size measured first: the chapters keep their 3 pages
        dialog().getView().findViewById(R.id.minus).performClick();
        // The view tagged 1 is the chapter before the current one, 2.
        EpubView previous = (EpubView) pager().findViewWithTag(1);
        // With 3 pages its last page is index 2, hence goToPage(2).
        previous.onChapterMeasured("3");
        idle();
        assertTrue(shadowOf(previous).getLastLoadedUrl().contains("goToPage(2)"));
    }

    @Test
    public void footnoteOpensInPopup() throws Exception {
        ((ViewPager) pager()).setCurrentItem(1);
        String here = url();
        // The footnote target sits beside the chapter file, with an anchor.
        String note = here.replace("rozdzial1.xhtml", "footnotes.xhtml#przypis1");
        page().noteLinkClicked(here, note);
        AppStart.idleUntil(() -> popup() != null && popup().isShowing());
        assertEquals(note, shadowOf((WebView) popup().getContentView().findViewById(R.id.note_web_view)).getLastLoadedUrl());

        // a drag from the popup's edge leaves it open, a tap there closes it
        View.OnTouchListener touches = ReflectionHelpers.getField(popup(), "mTouchInterceptor");
        long t = SystemClock.uptimeMillis();
        // Down at (0, 0) and up 300 pixels lower is a drag, not a tap.
        touches.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        touches.onTouch(null, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, 300, 0));
        touches.onTouch(null, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 300, 0));
        // A second of idle time lets any pending tap confirmation, which waits out the double-tap
        // timeout, run before the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(popup().isShowing());
        t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart is a tap.
        touches.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        touches.onTouch(null, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(popup().isShowing());
    }

    @Test
    public void linksOpenBrowserOrChapterAnchor() throws Exception {
        page().linkClicked("http://example.com/");
        idle();
        // The http link leaves the app as a VIEW intent.
        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        page().linkClicked("https://example.com/");
        idle();
        assertEquals("https://example.com/", shadowOf(reader).getNextStartedActivity().getDataString());
        // A relative link with an anchor moves the reader to that chapter; the anchor is applied
        // only after the new page reports its measure.
        page().linkClicked("rozdzial2.xhtml#skrzynka");
        idle();
        assertEquals(2, reader.getCurrentChapter());
        assertTrue(url(), url().endsWith("/rozdzial2.xhtml"));
        page().onChapterMeasured("3");
        assertTrue(url(), url().contains("skrzynka"));

        reader.findViewById(R.id.reader_options_btn).performClick();
        ((ViewGroup) dialog().getView().findViewById(R.id.view_buttons_container)).getChildAt(1).performClick();
        assertTrue(AppStart.idleUntil(() -> page() instanceof EpubViewVertical));
        ((VerticalViewPager) pager()).setCurrentItem(1);
        idle();
        page().linkClicked("rozdzial2.xhtml#skrzynka");
        idle();
        assertEquals(2, reader.getCurrentChapter());
        assertTrue(url(), url().contains("skrzynka"));
    }

    @Test
    public void imageOpensViewerAndMissingImageCloses() throws Exception {
        ((ViewPager) pager()).setCurrentItem(1);
        // The image path is built beside the chapter file.
        String image = url().replace("rozdzial1.xhtml", "images/ilustracja.png");
        page().imageClicked("orginal_0", image);
        Activity viewer = AppStart.startNext(reader);
        assertTrue(viewer instanceof ImageViewerActivity);
        assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.iv_photo)).getDrawable());
        // Started with no intent, the viewer has no image to show: it finishes and shows a toast.
        viewer = Robolectric.buildActivity(ImageViewerActivity.class).setup().get();
        assertTrue(viewer.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOverlayClosesByItsButton() throws Exception {
        reader.findViewById(R.id.info_btn).performClick();
        // The help overlay is the latest popup.
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.read_button).performClick();
        assertFalse(popup().isShowing());
    }

    @Test
    public void bookThatCannotOpenClosesTheReaderThatRotatedMeanwhile() throws Exception {
        // the other book has no file yet
        ReadingActivity other = Robolectric.buildActivity(ReadingActivity.class,
                new Intent(main, ReadingActivity.class).putExtra("book_id", "7002")).create().get();
        // Adding the land qualifier changes the configuration that is passed in, as a rotation
        // would.
        RuntimeEnvironment.setQualifiers("+land");
        other.onConfigurationChanged(other.getResources().getConfiguration());
        assertTrue(AppStart.idleUntil(other::isFinishing));
        assertEquals(reader.getString(R.string.file_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationReloadsCssAndKeepsPlace() throws Exception {
        // The generated chapter script is read before and after the rotation and must change; the
        // page reloads through reloadCss both at once and after measuring.
        String before = new String(Files.readAllBytes(new File(EbookApplication.getCssDir(), "chapter.js").toPath()));
        RuntimeEnvironment.setQualifiers("+land");
        reader.onConfigurationChanged(reader.getResources().getConfiguration());
        String after = new String(Files.readAllBytes(new File(EbookApplication.getCssDir(), "chapter.js").toPath()));
        assertNotEquals(before, after);
        assertTrue(url().contains("reloadCss"));
        page().onChapterMeasured("3");
        assertTrue(url(), url().contains("reloadCss"));
    }
}
