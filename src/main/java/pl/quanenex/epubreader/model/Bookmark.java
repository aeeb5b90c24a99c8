/*
 * A bookmark row keyed by a random GUID that stores a book id, chapter spine index and byte
 * offset. It also holds a sync status and creation and deletion times in the API sync date
 * pattern. setDeleted is a soft delete that stamps deletedAt and keeps the row, while delete
 * removes the row and its page rows and records a DeletedItem. Every save also refreshes the
 * book's MetaUpdate entry with this bookmark's latest change time.
 */
package pl.quanenex.epubreader.model;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quanenex.epubreader.api.Api;
import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.database.RowData;
import pl.quanenex.epubreader.utils.DateTimeUtil;

public class Bookmark extends DatabaseRow implements Deletable {

    public static final String TAG = Bookmark.class.getSimpleName();

    public static final RowData GUID = new RowData("Guid", true);

    public static final RowData BOOK_ID = new RowData("BookId");

    public static final RowData CHAPTER_SPINE_INDEX = new RowData("ChapterSpineIndex", "integer");

    public static final RowData BYTE_OFFSET = new RowData("ByteOffset", "integer");

    public static final RowData SYNC_STATUS = new RowData("syncStatus", "integer");

    public static final RowData CREATED_AT = new RowData("createdAt", "text");

    public static final RowData DELETED_AT = new RowData("deletedAt", "text");

    @Override
    public int getDeletedItemCode() {
        return DeletedItem.ITEM_BOOKMARK;
    }

    /**
     * Calls the no-argument constructor first, so the GUID and sync status are set before the
     * position. createdAt is the current time.
     */
    public Bookmark(String book, int chapter, int offset) {
        this();
        setValue(BOOK_ID, book);
        setValue(CHAPTER_SPINE_INDEX, chapter);
        setValue(BYTE_OFFSET, offset);
        setValue(CREATED_AT, DateTimeUtil.translateTo(Calendar.getInstance().getTime(), DateTimeUtil.API_DATE_TIME_SYNC_PATTERN));
    }

    @Override
    public RowData[] getColumnList() {
        return new RowData[]{GUID, BOOK_ID, CHAPTER_SPINE_INDEX, BYTE_OFFSET, SYNC_STATUS, CREATED_AT, DELETED_AT};
    }

    @Override
    public DatabaseTable getTable() {
        return BookmarkTable.getInstance();
    }

    public String getBookId() {
        return getValueString(BOOK_ID);
    }

    public int getSyncStatus() {
        return (Integer) getValue(SYNC_STATUS);
    }

    public void setSyncStatus(int status) {
        setValue(SYNC_STATUS, status);
    }

    public String getCreatedAt() {
        return getValueString(CREATED_AT);
    }

    public String getDeletedAt() {
        return getValueString(DELETED_AT);
    }

    public Date getCreatedAtDateObject() {
        return DateTimeUtil.parse(getValueString(CREATED_AT), DateTimeUtil.API_DATE_TIME_SYNC_PATTERN);
    }

    public Date getDeletedAtDateObject() {
        return DateTimeUtil.parse(getValueString(DELETED_AT), DateTimeUtil.API_DATE_TIME_SYNC_PATTERN);
    }

    public Date getLastUpdateDate() {
        // Uses the deletion time once deletedAt is non-empty, and the creation time otherwise. For
        // example, a set createdAt with deletedAt "" gives createdAt.
        return getDeletedAt() != null && !"".equals(getDeletedAt()) ? getDeletedAtDateObject() : getCreatedAtDateObject();
    }

    public String getLastUpdateDateString() {
        return getDeletedAt() != null && !"".equals(getDeletedAt()) ? getDeletedAt() : getCreatedAt();
    }

    public int getChapterNumber() {
        return (Integer) getValue(CHAPTER_SPINE_INDEX);
    }

    public int getOffset() {
        return (Integer) getValue(BYTE_OFFSET);
    }

    /**
     * Every instance starts with a fresh GUID and the new sync status, including the empty rows
     * made by BookmarkTable.doMakeRow.
     */
    public Bookmark() {
        setValue(GUID,generateGuid());
        // -1 marks a bookmark not yet synchronized
        setSyncStatus(Api.SYNC_STATUS_NEW);
    }

    public String getId(){
        return getValueString(GUID);
    }

    @Override
    public void save() {
        // The book's meta update is written before the row itself and uses deletedAt when it is
        // set, so a soft delete counts as the latest change.
        MetaUpdateTable.getInstance().updateOrCreateMetaUpdateForBookId(getBookId(), getLastUpdateDateString());
        super.save();
    }

    @Override
    public void delete(){
        // Order of steps: page rows for this bookmark go first, then a DeletedItem with the GUID
        // and book id is saved, and only then is the row removed.
        BookmarkPageTable.getInstance().delete("bookmark_id = ?", new String[] {"" + getId()});
        DeletedItem item = new DeletedItem(DeletedItem.ITEM_BOOKMARK, getId(), getValueString(BOOK_ID));
        item.save();
        super.delete();
    }

    public String getGuid(){
        return getValueString(GUID);
    }

    public void setBookId(String id) {
        setValue(BOOK_ID, id);
    }

    protected String generateGuid() {
        return UUID.randomUUID().toString();
    }

    public void setDeleted(){
        // The row is kept and saved, and that save also stamps this time on the book's meta
        // update.
        setValue(DELETED_AT, DateTimeUtil.translateTo(Calendar.getInstance().getTime(), DateTimeUtil.API_DATE_TIME_SYNC_PATTERN));
        save();
    }

    public boolean isDeleted() {
        String deletedAt = getDeletedAt();
        return deletedAt != null && !"".equals(deletedAt);
    }

    public JSONObject getMetaDataJson() throws JSONException{
        JSONObject bookmarks = new JSONObject();
        bookmarks.put("id", getGuid());
        bookmarks.put("chapterIndex" ,getChapterNumber());
        bookmarks.put("byteOffset", getOffset());
        bookmarks.put("createdAt", getCreatedAt());
        // updatedAt has no column of its own and is derived from deletedAt or createdAt.
        bookmarks.put("updatedAt", getLastUpdateDateString());
        bookmarks.put("deletedAt", getDeletedAt());
        return bookmarks;
    }
}
