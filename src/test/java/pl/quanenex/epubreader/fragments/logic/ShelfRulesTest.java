/*
 * Robolectric tests of the shelf logic below the screens. They cover BooksSorter's title and
 * last-read orders and its filter, BookDBTable's per-user catalog queries, the numbering of
 * temporary ids, and how many rows the traditional grid adapter reports for a tall screen. Each
 * test starts from freshProcess, and rows are made through the same
 * createOrUpdateBookWithDataFromApi call the sync uses.
 */
package pl.quanenex.epubreader.fragments.logic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.quanenex.epubreader.AppStart;
import pl.quanenex.epubreader.adapter.ShelfBooksAdapter;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.BookDBTable;
import pl.quanenex.epubreader.model.BooksSortType;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

/** The orders, the filter and the catalog queries the shelf screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShelfRulesTest {

    @Before
    public void freshProcess() throws Exception {
        AppStart.freshProcess();
    }

    /** A book row as the sync makes it from the server's list. */
    private static BookDB book(String user, String id, String title, String author) throws Exception {
        // Builds the JSON object of one entry in the server's list. The user may be null, as for
        // the temp_ books below.
        BookDBTable.getInstance().createOrUpdateBookWithDataFromApi(user, new JSONObject().put("id", id)
                .put("title", title).put("author", author).put("image", "").put("provider", "p")
                .put("links", new JSONObject().put("EPUB", "http://127.0.0.1/" + id)));
        return BookDBTable.getInstance().findBookById(id);
    }

    private static String titles(List<BookDB> books) {
        List<String> titles = new ArrayList<>();
        for (BookDB book : books) {
            titles.add(book.getTitle());
        }
        return titles.toString();
    }

    @Test
    public void sorterOrdersPolishTitlesLastReadFirstAndFiltersDownloaded() throws Exception {
        List<BookDB> books = new ArrayList<>();
        String[] titles = {"Żuraw", "lis", "Ćma", "Łąka", "Zamek"};
        for (int i = 0; i < titles.length; i++) {
            BookDB book = book("1", "b" + i, titles[i], "");
            // i*7%5 gives last-read times 0, 2, 4, 1, 3, and even indexes get a file name, so
            // Żuraw, Ćma and Zamek have files while lis and Łąka do not.
            book.setLastReadTime((long) (i * 7 % 5));
            book.setValue(BookDB.FILE_NAME, i % 2 == 0 ? "b" + i + ".epub" : null);
            books.add(book);
        }
        BooksSorter sorter = new BooksSorter(Robolectric.setupActivity(Activity.class), "k", BooksSortType.BY_TITLE);
        sorter.setBooks(books);
        // Title order follows Polish letters and ignores case: Ć after C, lis before Łąka, and Ż
        // last.
        assertEquals("[Ćma, lis, Łąka, Zamek, Żuraw]", titles(sorter.sort()));
        sorter.changeSortType(BooksSortType.BY_LAST_READ);
        // Newest read first: Ćma 4, Zamek 3, lis 2, Łąka 1, Żuraw 0.
        assertEquals("[Ćma, Zamek, lis, Łąka, Żuraw]", titles(sorter.sort()));
        sorter.setFilterIsActive(true);
        // The filter keeps only books with no file name, lis and Łąka, and keeps them in last-read
        // order.
        assertEquals("[lis, Łąka]", titles(sorter.sort()));
    }

    @Test
    public void catalogQueriesKeepToTheUser() throws Exception {
        // Four rows: user 1001's book with no file but with progress, its downloaded finished
        // book, a user-less temp_0 book, and user 1002's downloaded book.
        BookDB notDownloaded = book("1001", "7001", "Mój", "");
        notDownloaded.getReadingProgress().setReadProgressPercent(10);
        notDownloaded.getReadingProgress().save();
        BookDB read = book("1001", "7002", "Czytany", "");
        read.setValue(BookDB.FILE_NAME, "7002.epub");
        read.setFinished(true);
        read.save();
        read.getReadingProgress().setReadProgressPercent(100);
        read.getReadingProgress().save();
        BookDB own = book(null, "temp_0", "Z pliku", "");
        own.setValue(BookDB.ALLEGRO, 0);
        own.save();
        BookDB other = book("1002", "7003", "Cudzy", "");
        other.setValue(BookDB.FILE_NAME, "7003.epub");
        other.save();
        other.getReadingProgress().setReadProgressPercent(20);
        other.getReadingProgress().save();

        BookDBTable table = BookDBTable.getInstance();
        // The user-less book appears in the first query but not in the second, and passing true
        // keeps only downloaded books. User 1002's book never appears for 1001.
        assertEquals("[Mój, Czytany, Z pliku]", titles(table.findAll("1001", false)));
        assertEquals("[Czytany]", titles(table.findAll("1001", true)));
        assertEquals("[Mój, Czytany]", titles(table.findAllegroBooks("1001", false)));
        assertEquals("[Czytany]", titles(table.findAllegroBooks("1001", true)));
        assertEquals("[Czytany]", titles(table.findFinishedBooks("1001")));
    }

    @Test
    public void temporaryIdsCountOnPastNine() throws Exception {
        // Eleven books take temp_0 to temp_10 in turn, so the next id must count on to 11.
        for (int i = 0; i <= 10; i++) {
            book(null, BookDBTable.getInstance().generateTemporaryId(), "Plik " + i, "");
        }
        assertEquals("temp_11", BookDBTable.getInstance().generateTemporaryId());
    }

    @Test
    @Config(qualifiers = "h800dp-xhdpi")
    public void traditionalGridFillsTheScreenWithShelves() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The book list and the selection array are empty, so every row counted is an empty shelf.
        ShelfBooksAdapter grid = new ShelfBooksAdapter(activity, ShelfBooksAdapter.MY_SHELF_GRID_MODE,
                SharedPreferencesHelper.SP_VALUE_TRADITIONAL_APPEARANCE, new ArrayList<BookDB>(), new boolean[0],
                new ListView(activity));
        // 1600 px of screen over 320 px shelves
        assertEquals(5, grid.getCount());
    }
}
