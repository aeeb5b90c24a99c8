/*
 * Represents one stored note on a book: a chapter spine index, a start and an end offset, its text
 * and colour, a sync status and three timestamp strings. The constructor gives every new note a
 * random UUID as its GUID and marks it with Api.SYNC_STATUS_NEW. save first records the note's
 * updatedAt for its book in MetaUpdateTable and then writes the row. delete first saves a
 * DeletedItem that carries the GUID and the book id, and then removes the row. getMetaDataJson
 * writes the colour as six hex digits, and NoteTable.updateOrCreateNotesIfNewer parses that same
 * form back.
 */
package pl.quanenex.epubreader.model;

import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quanenex.epubreader.api.Api;
import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.database.RowData;
import pl.quanenex.epubreader.utils.DateTimeUtil;

/**
 * GUID is the only column declared with the extra true flag.
 */
public class Note extends DatabaseRow implements Comparable<Note>, Deletable {
    public static final RowData GUID = new RowData("Guid", true);
    public static final RowData BOOK_ID = new RowData("BookId");
    public static final RowData CHAPTER_SPINE_INDEX = new RowData("ChapterSpineIndex", "integer");
    public static final RowData BYTE_OFFSET = new RowData("ByteOffset", "integer");
    public static final RowData END_POSITION = new RowData("end", "integer");
    public static final RowData CONTENT = new RowData("Content");
    public static final RowData COLOR = new RowData("color", "integer");
    public static final RowData SYNC_STATUS = new RowData("syncStatus", "integer");
    public static final RowData CREATED_AT = new RowData("createdAt", "text");
    public static final RowData UPDATED_AT = new RowData("updatedAt", "text");
    public static final RowData DELETED_AT = new RowData("deletedAt", "text");

    /**
     * Calls the overridable generateGuid, so a subclass can supply its own GUIDs.
     */
    public Note() {
        setValue(GUID, generateGuid());
        setSyncStatus(Api.SYNC_STATUS_NEW);
    }

    @Override
    public RowData[] getColumnList() {
        return new RowData[] {
                GUID, BOOK_ID, CHAPTER_SPINE_INDEX, BYTE_OFFSET, END_POSITION, CONTENT, COLOR, SYNC_STATUS, CREATED_AT, UPDATED_AT, DELETED_AT
        };
    }

    @Override
    public DatabaseTable getTable() {
        return NoteTable.getInstance();
    }

    public int getColor() {
        return (Integer) getValue(COLOR);
    }

    /**
     * Masks the colour to its low 24 bits, which drops any alpha, and zero-pads it to six digits;
     * for example 0xFFFF0000 gives "FF0000" and 0xFF gives "0000FF".
     */
    public String getColorHex() {
        return String.format("%06X", 0xFFFFFF & getColor());
    }

    public int getChapterNumber() {
        return (Integer) getValue(CHAPTER_SPINE_INDEX);
    }

    public int getStart() {
        return (Integer) getValue(BYTE_OFFSET);
    }

    public int getEnd() {
        return (Integer) getValue(END_POSITION);
    }

    public void setColor(int color) {
        setValue(Note.COLOR, color);
    }

    public String getText() {
        return getValueString(CONTENT);
    }

    public int getSyncStatus() {
        return (Integer)getValue(SYNC_STATUS);
    }

    public void setSyncStatus(int syncStatus) {
        setValue(Note.SYNC_STATUS, syncStatus);
    }

    public String getCreatedAt() {
        return getValueString(CREATED_AT);
    }

    public String getUpdatedAt() {
        return getValueString(UPDATED_AT);
    }

    public String getDeletedAt() {
        return getValueString(DELETED_AT);
    }

    public Date getCreatedAtDateObject() {
        String strDate = getValueString(CREATED_AT);
        return DateTimeUtil.parse(strDate, DateTimeUtil.API_DATE_TIME_SYNC_PATTERN);
    }

    public Date getUpdatedAtDateObject() {
        String strDate = getValueString(UPDATED_AT);
        return DateTimeUtil.parse(strDate, DateTimeUtil.API_DATE_TIME_SYNC_PATTERN);
    }

    public Date getDeletedAtDateObject() {
        String strDate = getValueString(DELETED_AT);
        return DateTimeUtil.parse(strDate, DateTimeUtil.API_DATE_TIME_SYNC_PATTERN);
    }

    /**
     * Changing the text also sets the sync status to 0.
     */
    public void setText(String text) {
        setValue(CONTENT, text);
        setSyncStatus(0);
    }

    @Override
    public int compareTo(Note another) {
        if(another == null) {
            return 1;
        }
        if(getStart() > another.getStart()) {
            return 1;
        } else if(getStart() == another.getStart()) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Returns false for null, empty or whitespace-only text.
     */
    public boolean hasText() {
        return !(getText() == null || getText().trim().equals(""));
    }

    @Override
    public void save() {
        MetaUpdateTable.getInstance().updateOrCreateMetaUpdateForBookId(getBookId(), getUpdatedAt());

        super.save();
    }

    @Override
    public void delete() {
        DeletedItem item = new DeletedItem(DeletedItem.ITEM_NOTE, getGuid(), getValueString(BOOK_ID));
        item.save();
        super.delete();
    }

    @Override
    public int getDeletedItemCode() {
        return DeletedItem.ITEM_NOTE;
    }

    public String getGuid() {
        return getValueString(GUID);
    }

    public String getBookId() {
        return getValueString(BOOK_ID);
    }

    public void setBookId(String bookId) {
        setValue(BOOK_ID, bookId);
    }

    protected String generateGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Keys here match those that NoteTable.updateOrCreateNotesIfNewer reads, and the colour goes
     * out as a string such as "FF0000".
     */
    public JSONObject getMetaDataJson() throws JSONException {
        JSONObject noteMetaData = new JSONObject();
        noteMetaData.put("id", getGuid());
        noteMetaData.put("chapterIndex", getChapterNumber());
        noteMetaData.put("byteOffsetStart", getStart());
        noteMetaData.put("byteOffsetEnd", getEnd());
        noteMetaData.put("text", getText());
        noteMetaData.put("color", getColorHex());
        noteMetaData.put("createdAt", getCreatedAt());
        noteMetaData.put("updatedAt", getUpdatedAt());
        noteMetaData.put("deletedAt", getDeletedAt());
        return noteMetaData;
    }
}
