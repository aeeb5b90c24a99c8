/*
 * A row of the chapter_page table that records a book's vertical and horizontal page numbers
 * together with the configuration hash of the reader state they belong to. All four columns are
 * built with the true flag passed to RowData, and getTable sends reads and saves through
 * ChapterPageTable.
 */
package pl.quanenex.epubreader.model;

import pl.quanenex.epubreader.activity.state.ReaderState;
import pl.quanenex.epubreader.book.ConfigHashGenerator;
import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.database.RowData;

public class ChapterPage extends DatabaseRow {

    public static final RowData BOOK_ID = new RowData("book_id", true);
    public static final RowData VERTICAL_CHAPTER_PAGE = new RowData("vertical_chapter_page", "integer", true);
    public static final RowData HORIZONTAL_CHAPTER_PAGE = new RowData("horizontal_chapter_page", "integer", true);
    public static final RowData CONFIGURATION_HASH = new RowData("config_hash", true);

    public ChapterPage() {
    }

    /**
     * The hash from ConfigHashGenerator keeps page numbers stored under one set of reader settings
     * apart from those stored under another.
     */
    public ChapterPage(String bookId, int verticalPageNumber, int horizontalPageNumber, ReaderState state) {
        setValue(BOOK_ID, bookId);
        setValue(VERTICAL_CHAPTER_PAGE, verticalPageNumber);
        setValue(HORIZONTAL_CHAPTER_PAGE, horizontalPageNumber);
        setValue(CONFIGURATION_HASH, ConfigHashGenerator.gen(state));
    }

    @Override
    public RowData[] getColumnList() {
        return new RowData[]{
                BOOK_ID,
                VERTICAL_CHAPTER_PAGE,
                HORIZONTAL_CHAPTER_PAGE,
                CONFIGURATION_HASH
        };
    }

    @Override
    public DatabaseTable getTable() {
        return ChapterPageTable.getInstance();
    }
}
