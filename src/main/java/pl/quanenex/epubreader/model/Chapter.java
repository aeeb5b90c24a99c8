/*
 * One row of the chapter table, holding a chapter's order, length, offset, nesting level, title
 * and href for a book. Each row is tied to a configuration hash from ConfigHashGenerator, so
 * chapters measured under one set of reader settings stay apart from those measured under another.
 * FOR_TOC separates table-of-contents entries (1) from plain chapter records (0), and getTable
 * routes reads and saves through the ChapterTable singleton.
 */
package pl.quanenex.epubreader.model;

import pl.quanenex.epubreader.activity.state.ReaderState;
import pl.quanenex.epubreader.book.ConfigHashGenerator;
import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.database.RowData;

public class Chapter extends DatabaseRow {

    public static final RowData ID = new RowData("id", "AUTOINCREMENT", true);
    public static final RowData BOOK_ID = new RowData("bookId");
    public static final RowData CHAPTER_ORDER = new RowData("chapter_number", "integer");
    public static final RowData CHAPTER_HREF = new RowData("chapter_href");
    public static final RowData CHAPTER_LENGTH = new RowData("chapter_length", "integer");
    public static final RowData CHAPTER_OFFSET = new RowData("chapter_offset", "integer");
    public static final RowData CHAPTER_LEVEL = new RowData("chapter_level", "integer");
    public static final RowData CHAPTER_TITLE = new RowData("chapter_title");
    public static final RowData CONFIGURATION_HASH = new RowData("configuration_hash");
    public static final RowData FOR_TOC = new RowData("for_toc", "integer");

    public Chapter() {
    }

    /**
     * Builds a plain record (FOR_TOC 0) at level 1, hashed from the given reader state; title,
     * href and offset are left unset here.
     */
    public Chapter(String bookId, int chapterOrder, int chapterLength, ReaderState state) {
        setValue(BOOK_ID, bookId);
        setValue(CHAPTER_ORDER, chapterOrder);
        setValue(CHAPTER_LENGTH, chapterLength);
        setValue(CHAPTER_LEVEL, 1);
        setValue(FOR_TOC, 0);
        setValue(CONFIGURATION_HASH, ConfigHashGenerator.gen(state));
    }


    /**
     * These getters unbox the stored value, so the column must hold an Integer for the cast to
     * work.
     */
    public int getChapterLength() {
        return (Integer) getValue(CHAPTER_LENGTH);
    }

    public int getChapterOffset() {
        return (Integer) getValue(CHAPTER_OFFSET);
    }

    public int getChapterNumber() {
        return (Integer) getValue(CHAPTER_ORDER);
    }

    public String getTitle() {
        return getValueString(CHAPTER_TITLE);
    }

    /**
     * Any level above 0 counts, so the level 1 set by the four-argument constructor already makes
     * this return true.
     */
    public boolean isSubChapter() {
        return (Integer) getValue(CHAPTER_LEVEL) > 0;
    }

    @Override
    public RowData[] getColumnList() {
        return new RowData[]{
                ID,
                BOOK_ID,
                CHAPTER_ORDER,
                CHAPTER_TITLE,
                CHAPTER_LENGTH,
                CHAPTER_LEVEL,
                CHAPTER_OFFSET,
                CHAPTER_HREF,
                CONFIGURATION_HASH,
                FOR_TOC
        };
    }

    @Override
    public DatabaseTable getTable() {
        return ChapterTable.getInstance();
    }
}
