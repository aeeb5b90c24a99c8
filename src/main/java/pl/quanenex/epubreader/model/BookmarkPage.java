/*
 * Stores the page a bookmark falls on under one reader layout, since the same bookmark can land on
 * different pages when the layout changes. A layout is the font size, font family ordinal, margin,
 * scroll mode and orientation. Rows have an autoincrement id and point to a bookmark through
 * bookmark_id. BookmarkPageTable finds them by matching the current ReaderState, and
 * Bookmark.delete removes them by bookmark_id.
 */
package pl.quanenex.epubreader.model;

import pl.quanenex.epubreader.activity.state.ReaderState;
import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.database.RowData;

public class BookmarkPage extends DatabaseRow {

    public static final RowData ID = new RowData("id", "AUTOINCREMENT");

    public static final RowData BOOKMARK_ID = new RowData("bookmark_id");

    public static final RowData BOOKMARK_PAGE = new RowData("bookmark_page", "integer");

    public static final RowData FONT_SIZE = new RowData("font_size");

    public static final RowData FONT_FAMILY = new RowData("font_family");

    public static final RowData ORIENTATION = new RowData("orientation");

    public static final RowData MARGIN_SIZE = new RowData("margin_size", "integer");

    public static final RowData SCROLL_MODE = new RowData("scroll_mode");

    public BookmarkPage(){
    }

    /**
     * Copies every layout value from the reader state, so a later lookup with an unchanged state
     * matches this row.
     */
    public BookmarkPage(String bookmarkId, int page, ReaderState readerState){
        this();
        setValue(BOOKMARK_ID, bookmarkId);
        setValue(BOOKMARK_PAGE, page);
        // Font size and family ordinal are stored as strings, made by concatenating with "".
        setValue(FONT_SIZE, "" + readerState.getFontSize());
        setValue(FONT_FAMILY, "" + readerState.getFontOrdinal());
        setOrientation(readerState.getOrientation());
        setScrollMode(readerState.getScrollType());
        setValue(MARGIN_SIZE, readerState.getMargin());
    }

    public BookmarkPage(String bookmarkId, int page, int fontSize, int fontFamily, String orientation, String scrollMode){
        this();
        setValue(BOOKMARK_ID, bookmarkId);
        setValue(BOOKMARK_PAGE, page);
        setValue(FONT_SIZE, "" + fontSize);
        setValue(FONT_FAMILY, "" + fontFamily);
        setOrientation(orientation);
        setScrollMode(scrollMode);
        // This variant has no margin parameter and always stores a margin of 1.
        setValue(MARGIN_SIZE, 1);
    }

    @Override
    public RowData[] getColumnList() {
        return new RowData[]{
                ID, BOOKMARK_ID, BOOKMARK_PAGE, FONT_SIZE, FONT_FAMILY, ORIENTATION, MARGIN_SIZE, SCROLL_MODE
        };
    }

    @Override
    public DatabaseTable getTable() {
        return BookmarkPageTable.getInstance();
    }

    public void setOrientation(String orientation){
        setValue(ORIENTATION, orientation);
    }

    public void setScrollMode(String scrollMode){
        setValue(SCROLL_MODE, scrollMode);
    }

    public String getBookmarkId(){
        return getValueString(BOOKMARK_ID);
    }

    public int getPage(){
        // The cast unboxes the stored value, so the page column must hold an Integer.
        return (Integer) getValue(BOOKMARK_PAGE);
    }
}
