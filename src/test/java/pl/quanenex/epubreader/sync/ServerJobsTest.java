/*
 * Robolectric tests of the app talking to a local BookServer. They cover logging in and storing
 * the user, syncing the shelf and book metadata both ways, downloading files with progress, and
 * opening books in ReadingActivity from the shelf or from VIEW intents by file or content URI.
 * They also cover rewriting chapter heads on unpacking, and logging out. setUp starts the server
 * and launches the main screen before each test, and tearDown stops the server after it. The
 * helpers read the shelf through its adapter, read or write the server's file list over HTTP with
 * the stored token, and follow the reader to the file its first EpubView loaded.
 */
package pl.quanenex.epubreader.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import bookserver.BookServer;
import pl.quanenex.epubreader.AppStart;
import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.activity.FileOpenActivity;
import pl.quanenex.epubreader.activity.MainLabbyActivity;
import pl.quanenex.epubreader.activity.ReadingActivity;
import pl.quanenex.epubreader.api.Api;
import pl.quanenex.epubreader.infrastructure.fragment.base.FragmentRegistry;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.BookDBTable;
import pl.quanenex.epubreader.model.Note;
import pl.quanenex.epubreader.model.NoteTable;
import pl.quanenex.epubreader.utils.FileManager;
import pl.quanenex.epubreader.utils.SecurityUtils;
import pl.quanenex.epubreader.view.epub.EpubView;

/** Jobs 2-6 and 11: log in, sync, download, open (shelf and file) and log out against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private BookServer server;
    private MainLabbyActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startServer();
        main = (MainLabbyActivity) AppStart.launch();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SharedPreferences prefs() {
        // The preferences file named by a string resource; the login keys are read from it
        // directly.
        return main.getSharedPreferences(main.getString(R.string.preferences), 0);
    }

    private ListView shelf() {
        return (ListView) main.findViewById(R.id.book_list);
    }

    /** The book cell of the shelf row at position (list mode: one book a row). */
    private View cell(int position) {
        ListView list = shelf();
        // getView with a null convertView inflates the row anew, so cells can be read whether or
        // not the list has been laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((ViewGroup) row.findViewById(R.id.book_items_container)).getChildAt(0);
    }

    /** jan.kowalski's book list as the server holds it now. */
    private String serverList() throws Exception {
        URLConnection list = new URL(main.getString(R.string.books_base_api) + "users/1001/files/").openConnection();
        // Sends the stored auth token as X-API-KEY, or an empty one when there is none, and
        // returns the raw JSON text for substring checks.
        list.setRequestProperty("X-API-KEY", prefs().getString(main.getString(R.string.sp_auth_token_key), ""));
        return new String(list.getInputStream().readAllBytes(), "UTF-8");
    }

    private void logInAndSync() throws Exception {
        assertTrue(AppStart.logIn(main, "jan.kowalski", "Lato2024"));
        // Two rows in list mode means both of the user's books have arrived from the sync.
        assertTrue(AppStart.idleUntil(() -> shelf() != null && shelf().getAdapter().getCount() == 2));
    }

    private BookDB downloadFirst() throws Exception {
        logInAndSync();
        cell(0).performClick();
        // Tapping a cell that is not downloaded starts its download; book 7001 is in the first
        // row.
        assertTrue(AppStart.idleUntil(() -> BookDBTable.getInstance().findBookById("7001").isDownloaded()));
        return BookDBTable.getInstance().findBookById("7001");
    }

    @Test
    public void logInStoresUserAndShowsShelf() throws Exception {
        assertTrue(AppStart.logIn(main, "jan.kowalski", "Lato2024"));
        // The server's user id, the login, and the password are stored; the password is kept as a
        // Base64 SHA-256 hash and compared after decryption.
        assertEquals("1001", prefs().getString(main.getString(R.string.sp_user_id_key), null));
        assertEquals("jan.kowalski", prefs().getString(main.getString(R.string.sp_auth_login_key), null));
        String hash = Base64.encodeToString(SecurityUtils.getSHA256Hash("Lato2024"), Base64.NO_WRAP);
        assertEquals(hash, SecurityUtils.getDecryptedPasswordFromSharedPreferences(prefs(), main.getString(R.string.sp_user_pass_key)));
        assertTrue(FragmentRegistry.SHELF_BOOKS.isDisplay());
    }

    @Test
    public void loginWithPolishLettersLogsIn() throws Exception {
        // A login with Polish letters must reach the server intact and yield user 1003.
        assertTrue(AppStart.logIn(main, "łucja.wróbel", "Lato2024"));
        assertEquals("1003", prefs().getString(main.getString(R.string.sp_user_id_key), null));
    }

    @Test
    public void wrongPasswordShowsError() throws Exception {
        // A wrong password leaves the dialog with an error on the password field and stores no
        // user id.
        assertFalse(AppStart.logIn(main, "jan.kowalski", "Zima2024"));
        View dialog = ((android.app.DialogFragment) main.getFragmentManager()
                .findFragmentByTag("MainActivity:LoginDialog")).getView();
        assertEquals(main.getString(R.string.wrong_password_or_login),
                String.valueOf(((TextView) dialog.findViewById(R.id.login_dialog_password)).getError()));
        assertNull(prefs().getString(main.getString(R.string.sp_user_id_key), null));
    }

    @Test
    public void loginRetriedAfterNoNetworkEndsWithTheClosedDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the login fails and an alert appears. The network is restored
        // before the alert's positive button is pressed; after the login dialog is cancelled, the
        // sleep and idle let pending work end before the test checks that the dialog fragment is
        // gone.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(AppStart.logIn(main, "jan.kowalski", "Zima2024"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive).performClick();
        ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("MainActivity:LoginDialog")).getView()
                .findViewById(R.id.login_dialog_cancel_button).performClick();
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(main.getFragmentManager().findFragmentByTag("MainActivity:LoginDialog"));
    }

    @Test
    public void syncedShelfListsUsersBooks() throws Exception {
        logInAndSync();
        String titles = "";
        // Title and author of both cells are joined, so order and content are checked together.
        for (int i = 0; i < 2; i++) {
            titles += ((TextView) cell(i).findViewById(R.id.book_title_text_view)).getText() + "/"
                    + ((TextView) cell(i).findViewById(R.id.book_author_text_view)).getText() + ";";
        }
        assertEquals("Ogród nad rzeką/Halina Wróblewska;Zegarmistrz z Lipowej/Bożena Sikorska;", titles);
        // the local items of both books were PUT back
        assertTrue(AppStart.idleUntil(() -> !serverList().contains("\"metadata\":null")));
    }

    @Test
    public void downloadStoresFileAndMarksBook() throws Exception {
        BookDB book = downloadFirst();
        File file = new File(EbookApplication.getEpubDir(), book.getFileName());
        // The stored bytes equal the served stub file, and the fingerprint is the file's checksum.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/books/ogrod_nad_rzeka.epub")), Files.readAllBytes(file.toPath()));
        assertEquals(FileManager.getFileCheckSum(file), book.getFingerprint());

        // the listener hears the download's progress up to the whole file
        java.util.List<Integer> progress = new java.util.ArrayList<>();
        // A second task, for book 7002, is run directly. Only onProgress is recorded, and its last
        // value must be 100.
        BookDownloadTask task = new BookDownloadTask(main, BookDBTable.getInstance().findBookById("7002"));
        task.setDownloadListener(new BookDownloadTask.BookDownloadListener() {
            @Override public void onProgress(String id, int percent) { progress.add(percent); }
            @Override public void onDownloadFinished(String id, int percent, String path) { }
            @Override public void onFailure(String message) { }
        });
        task.execute();
        assertTrue(AppStart.idleUntil(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED));
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    /** Another device stores the metadata of jan.kowalski's first book on the server. */
    private void putMetadata(String metadata) throws Exception {
        // Writes a metadata value the way the app's sync stores it, and requires a 200 response.
        HttpURLConnection put = (HttpURLConnection) new URL(main.getString(R.string.books_base_api) + "users/1001/files/7001").openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("X-API-KEY", prefs().getString(main.getString(R.string.sp_auth_token_key), ""));
        put.setDoOutput(true);
        put.getOutputStream().write(("{\"metadata\":" + metadata + "}").getBytes("UTF-8"));
        assertEquals(200, put.getResponseCode());
    }

    /** The first EpubView under the view, or null. */
    static EpubView epubView(View view) {
        // Depth-first: the view itself, then each child in order; a view that is not a ViewGroup
        // ends the loop at once.
        if (view instanceof EpubView) {
            return (EpubView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EpubView found = epubView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for ReadingActivity and returns the file its first EpubView loaded (the first spine item). */
    static File readerFile(Activity from) throws Exception {
        Activity reader = AppStart.startNext(from);
        assertTrue(reader instanceof ReadingActivity);
        View root = reader.getWindow().getDecorView();
        // Polls until the view exists and has loaded a URL, since the reader loads after the
        // activity starts.
        assertTrue(AppStart.idleUntil(() -> epubView(root) != null && shadowOf(epubView(root)).getLastLoadedUrl() != null));
        // The loaded URL is a file URI, and its path must exist.
        File file = new File(Uri.parse(shadowOf(epubView(root)).getLastLoadedUrl()).getPath());
        assertTrue(file.exists());
        return file;
    }

    @Test
    public void downloadedBookOpensInReader() throws Exception {
        downloadFirst();
        // another device has read further meanwhile: opening syncs the book's items first
        putMetadata("{\"readingProgress\":\"{\\\"readingProgressPercent\\\":42,"
                + "\\\"updatedAt\\\":\\\"2030-01-01T00:00:00.000+0000\\\"}\"}");
        cell(0).performClick();
        // Opening unpacks into getEpubUnzipDir under the book's name, and the reader loads
        // cover.xhtml.
        assertEquals(new File(EbookApplication.getEpubUnzipDir(), "ogrod_nad_rzeka/OEBPS/cover.xhtml"), readerFile(main));
        assertEquals(42, BookDBTable.getInstance().findBookById("7001").getReadingProgress().getReadProgressPercent());
        assertTrue(serverList().contains("readingProgressPercent\\\":42"));
    }

    @Test
    public void syncedNoteKeepsItsColour() throws Exception {
        logInAndSync();
        putMetadata("{\"notes\":\"[{\\\"id\\\":\\\"n1\\\",\\\"text\\\":\\\"uwaga\\\","
                + "\\\"color\\\":\\\"336699\\\",\\\"updatedAt\\\":\\\"2030-01-01T00:00:00.000+0000\\\"}]\"}");
        // syncBooks is called directly, on the caller's thread, and the note must be stored
        // locally with its colour while the server still holds it.
        Api.getInstance().syncBooks(main, "1001", prefs().getString(main.getString(R.string.sp_auth_token_key), ""));
        assertEquals("336699", ((Note) NoteTable.getInstance().getAllNotesForBook("7001")[0]).getColorHex());
        assertTrue(serverList().contains("336699"));
    }

    /** A VIEW of the file by content URI, the provider giving the display name and the file's bytes. */
    private Intent contentView(String uri, String displayName, String file) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The fake cursor answers any column with the display name, and registerInputStream serves
        // the file's bytes for that URI.
        shadowOf(main.getContentResolver()).setCursor(view.getData(), new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return displayName; }
            @Override public void close() { }
        });
        shadowOf(main.getContentResolver()).registerInputStream(view.getData(), new FileInputStream(file));
        return view;
    }

    @Test
    public void epubFromOutsideOpensInReaderAndUnreadableFileShowsError() throws Exception {
        File epub = File.createTempFile("ksiazka", ".epub");
        Files.copy(Paths.get("stubs/books/zegarmistrz_z_lipowej.epub"), epub.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(epub));
        // A VIEW of an .epub file must resolve to FileOpenActivity.
        assertEquals(FileOpenActivity.class.getName(), main.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity open = Robolectric.buildActivity(FileOpenActivity.class, view).setup().get();
        // For a file URI the unpack directory is named after the file, extension included. The
        // opening activity finishes once the reader has started.
        assertEquals(new File(EbookApplication.getEpubUnzipDir(), epub.getName() + "/OEBPS/cover.xhtml"), readerFile(open));
        assertTrue(open.isFinishing());
        BookDB book = BookDBTable.getInstance().findBookByFingerprint(FileManager.getFileCheckSum(epub));
        assertEquals("Zegarmistrz z Lipowej/Bożena Sikorska", book.getTitle() + "/" + book.getAuthor());
        // The import takes the title and author from the book and writes a non-empty cover file.
        assertTrue(new File(Uri.parse(book.getCoverURL()).getPath()).length() > 0);

        // another app hands the book over by content URI (its name and bytes as a file manager gives them)
        view = contentView("content://pl.pliki/ogrod_nad_rzeka.epub", "ogrod_nad_rzeka.epub", "stubs/books/ogrod_nad_rzeka.epub");
        assertEquals(FileOpenActivity.class.getName(), main.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        open = Robolectric.buildActivity(FileOpenActivity.class, view).setup().get();
        // For a content URI the unpack directory is named after the display name.
        assertEquals(new File(EbookApplication.getEpubUnzipDir(), "ogrod_nad_rzeka.epub/OEBPS/cover.xhtml"), readerFile(open));

        // another book under the same name opens as itself
        view = contentView("content://pl.pliki/inny/ogrod_nad_rzeka.epub", "ogrod_nad_rzeka.epub", "stubs/books/zegarmistrz_z_lipowej.epub");
        readerFile(Robolectric.buildActivity(FileOpenActivity.class, view).setup().get());
        // The copy of the second book is found by its fingerprint under its own title, though it
        // came under the first book's file name.
        assertEquals("Zegarmistrz z Lipowej", BookDBTable.getInstance().findBookByFingerprint(FileManager.getFileCheckSum(epub)).getTitle());

        // a file manager may name the file without an extension
        view = contentView("content://pl.pliki/3", "zegarmistrz", "stubs/books/zegarmistrz_z_lipowej.epub");
        // Only that the reader loads a file is checked here.
        readerFile(Robolectric.buildActivity(FileOpenActivity.class, view).setup().get());

        File bad = File.createTempFile("zepsuta", ".epub");
        Files.write(bad.toPath(), "to nie jest EPUB".getBytes());
        // A text file named .epub makes the activity finish with the file_unknown toast, and its
        // book task must be finished.
        Activity failed = Robolectric.buildActivity(FileOpenActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(bad))).setup().get();
        assertTrue(AppStart.idleUntil(failed::isFinishing));
        assertEquals(main.getString(R.string.file_unknown), ShadowToast.getTextOfLatestToast());
        assertTrue(((SimplifiedAsyncTask<?>) ReflectionHelpers.getField(failed, "mBookMakerTask")).isFinished());
    }

    /** The stand-in's first book with its text files changed by the replacements (name, from, to). */
    private static File changedBook(String... replacements) throws Exception {
        // Copies every entry of the stub EPUB into a temp zip. Replacements come in triples of
        // entry-name suffix, text and new text, so their count must be a multiple of three; they
        // are applied in order to each matching entry as UTF-8 text.
        File epub = File.createTempFile("zmieniona", ".epub");
        try (ZipFile in = new ZipFile("stubs/books/ogrod_nad_rzeka.epub");
             ZipOutputStream out = new ZipOutputStream(new java.io.FileOutputStream(epub))) {
            for (ZipEntry entry : java.util.Collections.list(in.entries())) {
                byte[] bytes = in.getInputStream(entry).readAllBytes();
                for (int i = 0; i < replacements.length; i += 3) {
                    if (entry.getName().endsWith(replacements[i])) {
                        bytes = new String(bytes, "UTF-8").replace(replacements[i + 1], replacements[i + 2]).getBytes("UTF-8");
                    }
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(bytes);
            }
        }
        return epub;
    }

    @Test
    public void chapterFilesGetTheirHeaderAndOnePrologWhateverTheirHead() throws Exception {
        // rozdzial2 loses its head, footnotes gets an empty head, and rozdzial3 gets a shorter XML
        // declaration.
        File epub = changedBook(
                "rozdzial2.xhtml", "<head><title>Rozdział drugi. Skrzynka</title><link href=\"style.css\" rel=\"stylesheet\" type=\"text/css\"/></head>", "",
                "footnotes.xhtml", "<head><title>Przypisy</title><link href=\"style.css\" rel=\"stylesheet\" type=\"text/css\"/></head>", "<head/>",
                "rozdzial3.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<?xml version=\"1.0\"?>");
        Activity open = Robolectric.buildActivity(FileOpenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(epub))).setup().get();
        File dir = readerFile(open).getParentFile();
        // Whatever head they had, the unpacked chapters gain the reader script or the note
        // stylesheet.
        assertTrue(new String(Files.readAllBytes(new File(dir, "rozdzial2.xhtml").toPath()), "UTF-8").contains("reader.js"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "footnotes.xhtml").toPath()), "UTF-8").contains("noteStyle.css"));
        String third = new String(Files.readAllBytes(new File(dir, "rozdzial3.xhtml").toPath()), "UTF-8");
        assertTrue(third.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
        // The third chapter starts with the full declaration, and lastIndexOf being 0 shows it
        // appears only once.
        assertEquals(0, third.lastIndexOf("<?xml"));
    }

    @Test
    public void logOutRemovesStoreBooksAndLoginData() throws Exception {
        File file = new File(EbookApplication.getEpubDir(), downloadFirst().getFileName());
        // Jumps straight to settings. A single click on the button logs out, removing every book
        // row, the downloaded file and the three login keys.
        main.forceVisibleFragment(FragmentRegistry.SETTINGS);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.settings_login_logout_button).performClick();
        assertEquals(0, BookDBTable.getInstance().findAll().length);
        assertFalse(file.exists());
        assertNull(prefs().getString(main.getString(R.string.sp_user_id_key), null));
        assertNull(prefs().getString(main.getString(R.string.sp_auth_login_key), null));
        assertNull(prefs().getString(main.getString(R.string.sp_user_pass_key), null));
    }
}
