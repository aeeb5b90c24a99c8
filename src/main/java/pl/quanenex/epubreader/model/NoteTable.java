/*
 * Gives table access to notes in the "note" table through one lazily created instance, and its
 * doMakeRow turns each row it reads into a Note. Queries return all notes of a book ordered by
 * chapter and then by offset, or the rows whose syncStatus equals Api.SYNC_STATUS_NEW.
 * updateOrCreateNotesIfNewer merges a JSON array of notes into local rows, matched by book id and
 * GUID.
 */
package pl.quanenex.epubreader.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.quanenex.epubreader.api.Api;
import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.utils.DateTimeUtil;

public class NoteTable extends DatabaseTable {
    private static NoteTable sInstance = null;

    public static NoteTable getInstance(){
        if (sInstance == null) { sInstance = new NoteTable(); }
        return sInstance;
    }

    @Override
    public DatabaseRow doMakeRow() {return new Note();}

    @Override
    protected String getTableName() {
        return "note";
    }

    public DatabaseRow[] getAllNotesForBook(String bookId) {
        // Sorts by ChapterSpineIndex first, then by ByteOffset, both ascending.
        return find("BookId = ?", new String[]{bookId}, "ChapterSpineIndex, ByteOffset ASC ");
    }

    public DatabaseRow[] getNew() {
        return find("syncStatus = ?", new String[] {String.valueOf(Api.SYNC_STATUS_NEW)}, null);
    }

    /**
     * getString throws JSONException when an entry has no "id" or "updatedAt", which stops the
     * loop and leaves any notes already saved in place.
     */
    public void updateOrCreateNotesIfNewer(JSONArray notes, String bookId) throws JSONException {
        for (int i = 0; i < notes.length(); i++) {
            JSONObject noteJO = notes.getJSONObject(i);
            String id = noteJO.getString("id");
            String updatedAt = noteJO.getString("updatedAt");
            DatabaseRow dbRow = findOne("BookId = ? AND Guid = ? ", new String[] {bookId, id}, null);
            Note note = (dbRow != null) ? (Note)dbRow : new Note();
            // Writes the note when no local row exists, or when findLatestDate picks the incoming
            // updatedAt over the local one.
            if (dbRow == null
                    || DateTimeUtil.findLatestDate(updatedAt, note.getUpdatedAt(), DateTimeUtil.API_DATE_TIME_SYNC_PATTERN).equals(updatedAt)) {

                // An existing row already has this book id from the query, so the id is only set
                // on new notes.
                if (dbRow == null) {
                    note.setValue(Note.BOOK_ID, bookId);
                }
                note.setValue(Note.GUID, id);
                // optInt turns a missing offset or index into 0, and optString turns a missing
                // text into an empty string.
                note.setValue(Note.CHAPTER_SPINE_INDEX, noteJO.optInt("chapterIndex"));
                note.setValue(Note.BYTE_OFFSET, noteJO.optInt("byteOffsetStart"));
                note.setValue(Note.END_POSITION, noteJO.optInt("byteOffsetEnd"));
                note.setValue(Note.CONTENT, noteJO.optString("text"));
                // The colour comes as the six hex digits that getColorHex sends.
                note.setValue(Note.COLOR, Integer.parseInt(noteJO.optString("color", "0"), 16));
                note.setValue(Note.CREATED_AT, noteJO.optString("createdAt"));
                // Stores the server's timestamp, so note.save passes that same value to
                // MetaUpdateTable.
                note.setValue(Note.UPDATED_AT, updatedAt);
                note.setValue(Note.DELETED_AT, noteJO.optString("deletedAt"));
                note.save();
            }
        }
    }
}
