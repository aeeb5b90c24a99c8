/*
 * Singleton access to the bookmark table. It finds a book's live bookmarks, checks or soft-deletes
 * bookmarks in an offset range, lists rows awaiting sync, and merges bookmarks received from the
 * sync API. A live bookmark has deletedAt NULL or empty, and soft-deleted rows stay in the table.
 * Offset ranges are half-open: the start is included and the end is not.
 */
package pl.quanenex.epubreader.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.quanenex.epubreader.activity.state.BookState;
import pl.quanenex.epubreader.api.Api;
import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.utils.DateTimeUtil;

public class BookmarkTable extends DatabaseTable {

    public static final String TAG = BookmarkTable.class.getPackage() + "." + BookmarkTable.class.getName();

    private static volatile BookmarkTable sInstance = null;

    public static BookmarkTable getInstance() {
        BookmarkTable res = sInstance;
        if (res == null) {
            synchronized (BookmarkTable.class) {
                res = sInstance;
                if (res == null) {
                    sInstance = res = new BookmarkTable();
                }
            }
        }

        return res;
    }

    @Override
    public DatabaseRow doMakeRow() {
        return new Bookmark();
    }

    @Override
    protected String getTableName() {
        return "bookmark";
    }


    public List<Bookmark> getAllBookmarksForBook(String bookId) {
        // Sorts by chapter, then by byte offset; the ASC applies to ByteOffset, and
        // ChapterSpineIndex uses SQL's default ascending order.
        final String where = "("+Bookmark.DELETED_AT.getName()+" IS NULL OR "+Bookmark.DELETED_AT.getName()+" = '') AND BookId = ?";
        final String order = "ChapterSpineIndex,ByteOffset ASC ";
        final String[] val = {bookId};
        final DatabaseRow[] rows = find(where, val, order);
        final List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        // A null result from find gives an empty list.
        if(rows!=null) {
            for (final DatabaseRow row : rows) {
                bookmarks.add((Bookmark) row);
            }
        }
        return bookmarks;
    }

    public Bookmark[] getAllBookmarksForChapter(String bookId, int chapter) {
        final String where = "("+Bookmark.DELETED_AT.getName()+" IS NULL OR "+Bookmark.DELETED_AT.getName()+" = '') AND BookId = ? AND ChapterSpineIndex = ?";
        final String[] val = {bookId, "" + chapter};
        final String order = "ByteOffset ASC ";
        final DatabaseRow[] rows = find(where, val, order);
        Bookmark[] bookmarks = new Bookmark[rows.length];
        for(int i =0; i< rows.length; i++){
            bookmarks[i] = (Bookmark)rows[i];
        }
        return bookmarks;
    }

    public boolean hasBookmarkForPage(BookState bookState, int chapter) {
        final String where = "("+Bookmark.DELETED_AT.getName()+" IS NULL OR "+Bookmark.DELETED_AT.getName()+" = '') AND BookId = ? AND ChapterSpineIndex = ? AND ByteOffset >= ? AND ByteOffset < ?";
        // With start 100 and end 250, offsets 100 through 249 match, so a bookmark at 250 belongs
        // to the next page.
        final String[] val = {bookState.getBookDbEntityId(), chapter + "", bookState.getStartOffset() + "", bookState.getEndOffset() + ""};
        return findOne(where, val, null) != null;
    }

    public void delete(Context context, String bookId, int chapter, int start, int end) {
        // Rows match whether or not deletedAt is already set, and each one is soft-deleted through
        // setDeleted, which saves it.
        DatabaseRow[] bookmarks = find("BookId = ? AND ChapterSpineIndex = ? AND ByteOffset >= ? AND ByteOffset < ?", new String []{bookId, chapter + "", start + "", end + ""},null);
        for(DatabaseRow r : bookmarks) {
            Bookmark b = (Bookmark)r;
            b.setDeleted();
        }
    }

    public DatabaseRow[] getNew(){
        return find("syncStatus = ?", new String[]{String.valueOf(Api.SYNC_STATUS_NEW)}, null);
    }

    /**
     * For each incoming bookmark, its change time is the later of its createdAt and deletedAt. A
     * local row with the same book id and GUID is overwritten only when that incoming time is the
     * latest; otherwise it is skipped. A missing row is created with the given book id, and then
     * all fields are copied from the JSON and saved.
     */
    public void updateOrCreateBookmarksIfNewer(JSONArray bookmarks, String bookId) throws JSONException{
        for(int i =0; i< bookmarks.length(); i++){
            JSONObject bookmarkJO = bookmarks.getJSONObject(i);
            String id = bookmarkJO.optString("id");
            String updatedAt = DateTimeUtil.findLatestDate(bookmarkJO.optString("createdAt"), bookmarkJO.optString("deletedAt"), DateTimeUtil.API_DATE_TIME_SYNC_PATTERN);
            DatabaseRow row = findOne("BookId = ? AND Guid = ? ", new String[] {bookId, id}, null);
            Bookmark bookmark;
            if(row != null){
                bookmark = (Bookmark)row;
            }else{
                // A new Bookmark has a random GUID and the new sync status. The GUID is replaced
                // by the incoming id below, and the sync status stays new.
                bookmark = new Bookmark();
            }
            // keep the local bookmark when it is newer than the incoming one
            if(row != null && !DateTimeUtil.findLatestDate(updatedAt, bookmark.getLastUpdateDateString(), DateTimeUtil.API_DATE_TIME_SYNC_PATTERN).equals(updatedAt)){
                continue;
            }
            if(row == null){
                bookmark.setValue(Bookmark.BOOK_ID, bookId);
            }
            bookmark.setValue(Bookmark.GUID,  id);
            bookmark.setValue(Bookmark.CHAPTER_SPINE_INDEX, bookmarkJO.optInt("chapterIndex"));
            bookmark.setValue(Bookmark.BYTE_OFFSET, bookmarkJO.optInt("byteOffset"));
            bookmark.setValue(Bookmark.CREATED_AT, bookmarkJO.optString("createdAt"));
            bookmark.setValue(Bookmark.DELETED_AT, bookmarkJO.optString("deletedAt"));
            bookmark.save();
        }
    }
}
