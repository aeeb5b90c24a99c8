/*
 * Holds one book row: its columns, typed accessors over the inherited value store, and operations
 * that reach into the notes, bookmark, reading-progress, chapter, chapter-length and link tables,
 * all keyed by this row's id. Because the id is the key in each of those tables, deleting or
 * renaming a book has to touch every one of them. The reading progress row is cached in memory and
 * reloaded only on request. Book metadata round-trips as JSON: getJsonWithMetaData writes it and
 * setDataFromJsonWithMetadata reads the same shape back, merging nested records only when newer.
 */
package pl.quanenex.epubreader.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.activity.state.ReaderState;
import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.database.RowData;

public class BookDB extends DatabaseRow {

    public static final String TAG = BookDB.class.getName();
    private static final String EMPTY_STRING = "";

    /**
     * Related tables store this value in their BookId column, so delete and changeId must update
     * those rows along with this one.
     */
    public static final RowData ID = new RowData("Id", true);
    public static final RowData FINGER_PRINT = new RowData("fingerprint");
    public static final RowData FILE_NAME = new RowData("filename");
    /**
     * Declared as an integer column; getLastEndOffset unboxes it, so the value must be set before
     * that getter is called.
     */
    public static final RowData LAST_END_OFFSET = new RowData("last_end_offset", "integer");
    public static final RowData LAST_IMAGE_OFFSET = new RowData("last_image_offset");
    public static final RowData AUTHOR = new RowData("Author");
    public static final RowData CATEGORY_ID = new RowData("CategoryId");
    public static final RowData CATEGORY_NAME = new RowData("Categoryname");
    public static final RowData COVER_URL = new RowData("CoverUrl");
    public static final RowData PUBLISH_DATE = new RowData("PublishDate");
    public static final RowData PUBLISHER = new RowData("Publisher");
    public static final RowData TITLE = new RowData("Title");
    public static final RowData URL = new RowData("Url");
    public static final RowData VERSION = new RowData("Version");

    /**
     * FINISHED, OPENED and ALLEGRO hold 1 or 0; their getters compare against 1, so any other
     * stored number reads as false.
     */
    public static final RowData FINISHED = new RowData("finished", "integer");
    public static final RowData OPENED = new RowData("opened", "integer");
    /**
     * Holds the name() of a SyncState, compared as text by isDownloading and isDownloaded.
     */
    public static final RowData SYNC = new RowData("synchronized");
    public static final RowData ALLEGRO = new RowData("allegro", "integer");
    /**
     * Epoch milliseconds stored as decimal text; getLastReadTime parses it back.
     */
    public static final RowData LAST_READ_TIME = new RowData("lastRead");
    public static final RowData USER_ID = new RowData("user_id");
    /**
     * Cached progress row for this book, filled lazily by getReadingProgress.
     */
    private ReadingProgress mProgress;
    /**
     * When true, the next getReadingProgress call reloads from the table instead of using the
     * cached value.
     */
    public boolean mRefreshProgressReading = false;


    public BookDB() {
        super();
    }

    @Override
    public RowData[] getColumnList() {
        // Contains all twenty RowData constants declared above.
        return new RowData[] { ID, FILE_NAME, FINGER_PRINT, LAST_END_OFFSET, AUTHOR, CATEGORY_ID, CATEGORY_NAME, COVER_URL, TITLE, URL, VERSION, PUBLISH_DATE, PUBLISHER, SYNC, OPENED, LAST_READ_TIME, USER_ID, ALLEGRO, FINISHED, LAST_IMAGE_OFFSET };
    }

    /**
     * Getters and setters
     */

    public String getFileName(){
        return getValueString(FILE_NAME);
    }

    public String getLastImageOffset(){
        return getValueString(LAST_IMAGE_OFFSET);
    }

    public void setLastImageOffset(String imageId){
        setValue(LAST_IMAGE_OFFSET, imageId);
    }

    public String getUrl(){
        return getValueString(URL);
    }

    public void setUserId(String userId){
        setValue(USER_ID, userId);
    }

    public String getFingerprint(){
        return getValueString(FINGER_PRINT);
    }

    public String getId() {
        return getValueString(ID);
    }

    public void setLastEndOffset(int offset) {
        setValue(LAST_END_OFFSET, offset);
    }

    public int getLastEndOffset() {
        return (Integer) getValue(LAST_END_OFFSET);
    }

    public String getAuthor() {
        return getValueString(AUTHOR);
    }

    public String getTitle() {
        return getValueString(TITLE);
    }

    public String getCoverURL() {
        return getValueString(COVER_URL);
    }

    public Long getLastReadTime() {
        // A null or empty value reads as 0, meaning never read. Any other value is parsed as a
        // long, so non-numeric text throws NumberFormatException.
        return ((getValue(LAST_READ_TIME) == null || EMPTY_STRING.equals(getValue(LAST_READ_TIME))) ? Long.valueOf(0) : Long.parseLong(getValueString(LAST_READ_TIME)) );
    }

    public String getLastReadDate() {
        long readTime = getLastReadTime();
        
        // 0 is shown as "-". Any other value is treated as milliseconds and formatted day-first,
        // so a time in the fifth of March prints as 05-03-yyyy.
        if(readTime == 0) {
            return "-";
        } else {
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            return df.format(readTime);
        }
    }

    public void setLastReadTime(Long time) {
        // The time must not be null; it is stored as text so getLastReadTime can parse it back.
        setValue(LAST_READ_TIME, time.toString());
    }

    public boolean isFinished() {
        // Unboxes the stored Integer, so a null FINISHED value throws instead of reading as false.
        return (((Integer)getValue(FINISHED)) == 1);
    }

    public void setFinished(boolean finished) {
        setValue(FINISHED, finished ? 1 : 0);
    }

    public boolean isOpened() {
        Integer val = (Integer) getValue(OPENED);
        return (val == 1);
    }

    public  void setOpened(boolean flag){
        setValue(OPENED, flag ? 1 : 0);
    }

        @Override
    public DatabaseTable getTable() {
        return BookDBTable.getInstance();
    }

    @Override
    public void delete() {
        // Removes the notes, bookmarks and progress keyed by this id before the row itself, while
        // getId still returns the id that those rows reference.
        NoteTable.getInstance().delete("BookId = ?", new String[] { getId()});
        BookmarkTable.getInstance().delete("BookId = ?", new String[] { getId()});
        ReadingProgressTable.getInstance().delete("BookId = ?", new String[] { getId()});
        super.delete();
    }

    public void setSyncState(SyncState state) {
        setValue(SYNC, state.name());
    }

    public boolean isDownloading() {
        return (SyncState.DOWNLOADING.name().equals(getValueString(SYNC)));
    }

    public boolean isDownloaded() {
        // True when a file name is set or the sync state is SYNCHRONIZED. A synchronized row with
        // an empty file name therefore still counts as downloaded.
        return ((! TextUtils.isEmpty(getFileName())) || SyncState.SYNCHRONIZED.name().equals(getValueString(SYNC)));
    }

    public void refreshProgressReadingOnBook() {
        mRefreshProgressReading = true;
    }

    public ReadingProgress getReadingProgress() {
        // Reloads when nothing is cached or a refresh was requested, then clears the flag so later
        // calls reuse the cache.
        if ((mProgress == null) || (mRefreshProgressReading)) {
            mProgress = (ReadingProgress) ReadingProgressTable.getInstance().findOne("BookId = ?", new String[] { getId()}, null);
            if (mRefreshProgressReading){
                mRefreshProgressReading = false;
            }
        }
        if (mProgress == null) {
            // With no stored row, a new progress object for this id is returned; this method does
            // not save it.
            mProgress = new ReadingProgress(getId());
        }
        return mProgress;
    }


    /**
       Return the list of chapters for this book for the given display settings.
     */
    public Chapter[] getChaptersForSettings(ReaderState settings) {
        List<Chapter> list = ChapterTable.getInstance().getChaptersForBookAndSettings(getId(), settings);
        return list.toArray(new Chapter[list.size()]);
    }
    
    public int getTotalCharacterCount() {
        return ChapterLengthTable.getInstance().getTotalCharactersForBook(getId());
    }

    public boolean isAllegroBook() {
        return 1 == ((Integer)getValue(ALLEGRO));
    }


    public List<Bookmark> getUndeletedBookmarks() {
        // Skips soft-deleted bookmarks, meaning those with a non-empty deletedAt. Results are
        // ordered by chapter spine index, then by byte offset within the chapter.
        DatabaseRow[] rows = BookmarkTable.getInstance().find(
                "BookId = ? AND (deletedAt IS NULL OR deletedAt = '') ",
                new String[]{getId()},
                "ChapterSpineIndex, ByteOffset");
        List<Bookmark> result = new ArrayList<Bookmark>();
        for(DatabaseRow r : rows) {
            result.add((Bookmark)r);
        }
        return result;
    }

    /**
     * Unlike getUndeletedBookmarks, this includes bookmarks with deletedAt set.
     */
    public List<Bookmark> getAllBookmarks() {
        DatabaseRow[] rows = BookmarkTable.getInstance().find(
                "BookId = ? ",
                new String[]{getId()},
                "ChapterSpineIndex, ByteOffset");
        List<Bookmark> result = new ArrayList<Bookmark>();
        for(DatabaseRow r : rows) {
            result.add((Bookmark)r);
        }
        return result;
    }

    public BookLink getBookLinks() {
        DatabaseRow row = BookLinkTable.getInstance().findOne("BookId = ? ", new String[]{getId()}, null);
        // Never returns null. When no link row exists, an empty BookLink is returned with no book
        // id; setDataFromJsonWithMetadata sets that id before saving it.
        return row != null ? (BookLink) row : new BookLink();
    }

    public boolean hasEpubLink() {
        return !TextUtils.isEmpty(getBookLinks().getEpub());
    }

    public void closeBook(Context context) {
        // Saves only when the opened flag actually changes.
        if(isOpened()) {
            setOpened(false);
            save();
        }
    }

    public void removeBook(Context context) {

        String fName = getFileName();
        // Does nothing when no file name is stored.
        if (!TextUtils.isEmpty(fName)){
            closeBook(context);
            // The context must be an Activity, or this cast throws ClassCastException.
            Activity activity = (Activity) context;
            EbookApplication myApp = (EbookApplication) activity.getApplication();
            File epubDir = EbookApplication.getEpubDir();
            File book = new File(epubDir, fName);
            if(book.exists()){
                book.delete();
            }
            // Clears the file name and marks the book NOT_DOWNLOADED, so isDownloaded and
            // hasBeenDownloaded turn false once the row is saved.
            setValue(FILE_NAME, "");
            setSyncState(SyncState.NOT_DOWNLOADED);
            save();
            // Rows with ALLEGRO set to 1 keep their record and dependents. Any other book is
            // removed entirely through delete.
            if (!isAllegroBook()) {
                delete();
            }

        }
    }

    public boolean hasBeenDownloaded() {
        // False for both a null and an empty file name.
        return getFileName() != null && !(EMPTY_STRING.equals(getFileName()));
    }

    public void changeId(String newId) {
        // Dependent rows are looked up before the id changes, because each lookup uses getId or
        // oldId.
        String oldId = getId();

        // move records from catalog/book table
        CatalogBookTable.getInstance().replaceBookIds(oldId, newId);

        // collect the records that reference the old id
        ReadingProgress progress = getReadingProgress();
        // getReadingProgress may return the cached object, and it returns a new unsaved one if no
        // row exists.
        List<Bookmark> bookmarks = getAllBookmarks();

        // SQLite column names are case-insensitive, so bookId matches the BookId column used
        // elsewhere.
        DatabaseRow[] lengths = ChapterLengthTable.getInstance().find("bookId = ?", new String[] { oldId }, null);
        DatabaseRow[] chapters = ChapterTable.getInstance().find("bookId = ?", new String[] { oldId }, null);
        DatabaseRow[] links = BookLinkTable.getInstance().find("bookId = ?", new String[] { oldId }, null);
        DatabaseRow[] notes = NoteTable.getInstance().getAllNotesForBook(oldId);

        // The row is saved under newId first, then any row still keyed by oldId is deleted,
        // leaving one book row.
        setValue(BookDB.ID, newId);
        save();

        // remove old book
        BookDBTable.getInstance().delete(BookDB.ID.getName() + " = ?", new String[]{oldId});

        if (progress != null) {
            progress.setBookId(newId);
            // Stores the progress under newId, then removes any progress rows still keyed by
            // oldId.
            progress.save();

            // remove old progress
            ReadingProgressTable.getInstance().delete("BookId = ?", new String[] { oldId });
        }
        for (Bookmark b : bookmarks) {
            b.setBookId(newId);
            b.save();
        }
        for (DatabaseRow r : lengths) {
            r.setValue(ChapterLength.BOOK_ID.getName(), newId);
            r.save();
        }
        for (DatabaseRow r : chapters) {
            r.setValue(Chapter.BOOK_ID.getName(), newId);
            r.save();
        }
        for (DatabaseRow r : links) {
            r.setValue(BookLink.BOOK_ID.getName(), newId);
            r.save();
        }
        for (DatabaseRow r : notes) {
            r.setValue(Note.BOOK_ID.getName(), newId);
            r.save();
        }
    }

    /**
     * Nested readingProgress, notes and bookmarks are stored as JSON text inside metadata, not as
     * nested objects. setDataFromJsonWithMetadata parses them back from that text. Bookmarks
     * include those with deletedAt set.
     */
    public JSONObject getJsonWithMetaData() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", getTitle());
        json.put("author", getAuthor());
        json.put("image", getCoverURL());
        JSONObject links = new JSONObject();
        BookLink bookLink = getBookLinks();
        // Only formats with a non-null link are added, so links may be an empty object.
        if(bookLink.getEpub() != null) {
            links.put("EPUB", bookLink.getEpub());
        }
        if(bookLink.getMobi() != null) {
            links.put("MOBI", bookLink.getMobi());
        }
        if(bookLink.getPdf() != null) {
            links.put("PDF", bookLink.getPdf());
        }
        json.put("links", links);

        JSONObject metadata = new JSONObject();
        JSONArray bookmarks = new JSONArray();
        List<Bookmark> allBookmarks = getAllBookmarks();
        for(Bookmark bookmark : allBookmarks) {
            bookmarks.put(bookmark.getMetaDataJson());
        }
        JSONArray notes = new JSONArray();
        DatabaseRow[] allNotesForBook = NoteTable.getInstance().getAllNotesForBook(this.getId());
        for(DatabaseRow note: allNotesForBook){
            notes.put(((Note)note).getMetaDataJson());
        }
        metadata.put("readingProgress", getReadingProgress().getMetaDataJson().toString());
        metadata.put("notes", notes.toString());
        metadata.put("bookmarks", bookmarks.toString());
        metadata.put("updatedAt", this.getUpdatedAt());

        json.put("metadata", metadata);
        return json;
    }

    private String getUpdatedAt() {
        DatabaseRow lastUpdate = MetaUpdateTable.getInstance().getMetaUpdateForBook(this.getId());
        // Returns an empty string when the book has no meta-update row.
        return lastUpdate != null ? ((MetaUpdate)lastUpdate).getUpdatedAt() : "";
    }

    public void setDataFromJsonWithMetadata(JSONObject dataFromApi) throws JSONException {
        // The title, author, image, provider and links keys must be present, or get and
        // getJSONObject throw JSONException. The provider value is stored in the PUBLISHER column.
        setValue(BookDB.TITLE, dataFromApi.get("title"));
        setValue(BookDB.AUTHOR, dataFromApi.get("author"));
        setValue(BookDB.COVER_URL, dataFromApi.get("image"));
        setValue(BookDB.PUBLISHER, dataFromApi.get("provider"));
        JSONObject links = dataFromApi.getJSONObject("links");
        BookLink bookLink = getBookLinks();
        // The link row gets this book's id before saving, because getBookLinks may have returned a
        // new empty BookLink.
        bookLink.setValue(BookLink.BOOK_ID, getId());
        if (links.has("EPUB")) {
            bookLink.setEpub( links.getString("EPUB"));
            // The EPUB link is also copied into this row's URL column.
            setValue(URL, links.getString("EPUB"));
        }
        if (links.has("MOBI")) {
            bookLink.setMobi(links.getString("MOBI"));
        }
        if (links.has("PDF")) {
            bookLink.setPdf(links.getString("PDF"));
        }
        bookLink.save();
        // Metadata is skipped when absent or when its text form is "null", as with a JSON null.
        if( dataFromApi.has("metadata") && !dataFromApi.getString("metadata").equals("null")) {
            JSONObject metadata = dataFromApi.getJSONObject("metadata");
            if(metadata.has("readingProgress")) {
                ReadingProgress readingProgress = getReadingProgress();
                // Nested values are read as text and parsed. Progress, notes and bookmarks each
                // replace stored data only when newer.
                readingProgress.updateIfNewer(new JSONObject(metadata.getString("readingProgress")));
            }
            if(metadata.has("notes")) {
                NoteTable.getInstance().updateOrCreateNotesIfNewer(new JSONArray(metadata.getString("notes")), getId());
            }
            if(metadata.has("bookmarks")) {
                BookmarkTable.getInstance().updateOrCreateBookmarksIfNewer(new JSONArray(metadata.getString("bookmarks")), getId());
            }
        }
        // Saved last, after the link row and any merged metadata have been written.
        save();
    }

    public String getProvider() {
        // Reads the PUBLISHER column, which setDataFromJsonWithMetadata fills from the API
        // "provider" field.
        return getValueString(PUBLISHER);
    }
}
