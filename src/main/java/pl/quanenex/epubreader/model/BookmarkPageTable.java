/*
 * Singleton access to the bookmark_page table, plus a lookup that maps bookmark ids to their
 * stored page numbers for the current reader layout.
 */
package pl.quanenex.epubreader.model;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.quanenex.epubreader.activity.state.ReaderState;
import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;

public class BookmarkPageTable extends DatabaseTable {

    private static volatile BookmarkPageTable sInstance = null;

    public static BookmarkPageTable getInstance() {
        BookmarkPageTable res = sInstance;
        if (res == null) {
            synchronized (BookmarkPageTable.class) {
                res = sInstance;
                if (res == null) {
                    sInstance = res = new BookmarkPageTable();
                }
            }
        }

        return res;
    }

    @Override
    public DatabaseRow doMakeRow() {
        return new BookmarkPage();
    }

    @Override
    protected String getTableName() {
        return "bookmark_page";
    }

    /**
     * Builds one placeholder clause per bookmark, joins them with OR, and writes the layout values
     * from readerState into the string. For example, two bookmarks give "(bookmark_id = ? OR
     * bookmark_id = ? ) AND font_size = ...". Bookmarks with no page row for this layout are
     * absent from the map, and when rows share a bookmark id the last one found wins.
     */
    public Map<String, Integer> getBookmarkPagesForSettings(List<Bookmark> bookmarks, ReaderState readerState){
        int bmkSize = bookmarks.size();
        // An empty list returns an empty map at once, so the where clause is never just "(".
        if(bmkSize == 0){
            return new HashMap<>();
        }

        StringBuilder builder = new StringBuilder("(");
        String[] bmkIds = new String[bmkSize];
        for(int i = 0; i<bmkSize; i++){
            bmkIds[i] = "" + bookmarks.get(i).getId();
            builder.append("bookmark_id = ? OR ");
        }
        String where = builder.toString();
        // drop the trailing "OR "
        if(where.length()>3){
            where = where.substring(0, where.length() - 3);
        }
        where += String.format(Locale.US, ") AND font_size = %d AND font_family = %d AND margin_size = %d AND scroll_mode = '%s' AND orientation = '%s'",
                readerState.getFontSize(), readerState.getFontOrdinal(), readerState.getMargin(), readerState.getScrollType(), readerState.getOrientation());

        // The ids bind to the ? placeholders in list order.
        DatabaseRow[] bookmarkPages = BookmarkPageTable.getInstance().find(where, bmkIds, null);
        int size = bookmarkPages.length;
        Map<String, Integer> map = new HashMap<>();
        for(int i = 0; i < size; i++){
            BookmarkPage bookmarkPage = (BookmarkPage)bookmarkPages[i];
            map.put(bookmarkPage.getBookmarkId(), bookmarkPage.getPage());
        }
        return map;
    }
}
