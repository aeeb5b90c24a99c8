/*
 * Holds the reading state of one book, keyed by book id: chapter spine index, offset, percent,
 * read time, a reset flag, a sync status and updatedAt. Read time is split into a synced total and
 * an unsynced delta, and getTotalReadTimeSeconds adds them together. Percent, offset and chapter
 * index are stored as decimal strings, and their getters fall back to 0 when parsing fails. The
 * position setters clamp the value and set syncStatus to 1, which is the value
 * ReadingProgressTable.getModifiedItems queries. save stamps updatedAt with the current time,
 * records it in MetaUpdateTable and then writes the row.
 */
package pl.quanenex.epubreader.model;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.database.RowData;
import pl.quanenex.epubreader.utils.DateTimeUtil;

public class ReadingProgress extends DatabaseRow implements Comparable<ReadingProgress>{
	private static final String TAG = ReadingProgress.class.getSimpleName();
	public static final RowData BOOK_ID = new RowData("BookId", true);
	public static final RowData READ_PROGRESS_PERCENT = new RowData("ReadProgressPercent");
	public static final RowData BYTE_OFFSET = new RowData("ByteOffset");
	public static final RowData CHAPTER_SPINE_INDEX = new RowData("ChapterSpineIndex");
	public static final RowData TOTAL_READ_TIME_SECONDS = new RowData("TotalReadTimeSeconds", "integer");
	public static final RowData NEW_READ_TIME = new RowData("newReadTime", "integer");
	public static final RowData SYNC_STATUS = new RowData("syncStatus", "integer");
	public static final RowData RESET = new RowData("reset", "integer");
	public static final RowData UPDATED_AT = new RowData("updatedAt", "text");

	public static final int HOUR_IN_SECONDS = 3600;
	public static final int MINUTE_IN_SECONDS = 60;

	/**
	 * New objects start with sync status 1, so they count as modified until that status is
	 * changed.
	 */
	public ReadingProgress() {
		setSyncStatus(1);
	}

	public ReadingProgress(String aBookId) {
		this();
		setValue(BOOK_ID, aBookId);
	}

	/**
	 * Any stored value that Integer.parseInt rejects, such as a non-numeric string, gives 0.
	 */
	public int getReadProgressPercent() {
		int intReadProgress = 0;
		try {
			intReadProgress = Integer.parseInt(getValueString(READ_PROGRESS_PERCENT));
		} catch (NumberFormatException e) {
		}
		return intReadProgress;
	}

	public String getBookId() {
		return getValueString(BOOK_ID);
	}

	/**
	 * Returns total reading time: the stored total plus the not yet synchronized delta.
	 * Missing values count as 0.
	 * @return Total seconds spent on reading
	 */
	public int getTotalReadTimeSeconds() {
		int delta = getReadTimeDelta();
		Object objTotalReadTime = getValue(TOTAL_READ_TIME_SECONDS);
		int totalTime = (objTotalReadTime != null) ? (int) objTotalReadTime : 0;
		totalTime += delta;
		return totalTime;
	}

	/**
	 * Returns non synchronized delta value of data read time. If there is nothing to sync, zero is returned.
	 * @return Integer number of seconds not yet synchronized
	 */
	public int getReadTimeDelta() {
		Object objNewReadTime = getValue(NEW_READ_TIME);
		return (objNewReadTime != null) ? (int) objNewReadTime : 0;
	}

	public void setTotalReadTimeSeconds(int seconds) {
		setValue(TOTAL_READ_TIME_SECONDS, seconds);
	}

	/**
	 * Adds to the unsynced delta and saves at once, so each call also refreshes updatedAt; for
	 * example, a delta of 30 plus 15 stores 45.
	 */
	public void addReadTimeDelta(int seconds) {
		int delta = getReadTimeDelta();
		setValue(NEW_READ_TIME, delta + seconds);
		save();
	}

	public int getByteOffset() {
		int intByteOffset = 0;
		try {
			intByteOffset = Integer.parseInt(getValueString(BYTE_OFFSET));
		} catch (NumberFormatException e) {
		}
		return intByteOffset;
	}

	public int getChapterSpineIndex() {
		int intChapterSpineIndex = 0;
		try {
			intChapterSpineIndex = Integer.parseInt(getValueString(CHAPTER_SPINE_INDEX));
		} catch (NumberFormatException e) {
		}
		return intChapterSpineIndex;
	}

	public void setBookId(String id) {
		setValue(BOOK_ID, id);
	}

    /**
     * Set int percent value of reading progress.
     * It is automatically clipped inside interval [0, 100]
     * @param percent
     */
	public void setReadProgressPercent(int percent) {
		int percentToSet = Math.max(Math.min(percent, 100), 0);
		// Stored as a string, so 150 becomes "100" and -5 becomes "0".
		setValue(READ_PROGRESS_PERCENT, percentToSet + "");
		setValue(SYNC_STATUS, 1);
	}

	public void setByteOffset(int byteOffset) {
		// A negative offset is stored as "0".
		int offsetToSet = Math.max(0, byteOffset);
		setValue(BYTE_OFFSET, offsetToSet + "");
		setValue(SYNC_STATUS, 1);
	}

	public void setChapterSpineIndex(int chapterSpineIndex) {
		int indexToSet = Math.max(chapterSpineIndex, 0);
		setValue(CHAPTER_SPINE_INDEX, indexToSet + "");
		setValue(SYNC_STATUS, 1);
	}

	public void setReset(boolean doReset) {
		setValue(RESET, (doReset) ? 1 : 0);
	}

	/**
	 * True only when the stored flag is exactly 1.
	 */
	public boolean hasReset() {
		return (int)getValue(RESET) == 1;
	}

	@Override
	public RowData[] getColumnList() {
		return new RowData[] {
				BOOK_ID, READ_PROGRESS_PERCENT, BYTE_OFFSET, CHAPTER_SPINE_INDEX, TOTAL_READ_TIME_SECONDS,
				NEW_READ_TIME, SYNC_STATUS, RESET, UPDATED_AT
		};
	}

	public int getSyncStatus() {
		return (Integer) getValue(SYNC_STATUS);
	}

	public void setSyncStatus(int status) {
		setValue(SYNC_STATUS, status);
	}

	public String getUpdatedAt() {
		return getValueString(UPDATED_AT);
	}

	public Date getUpdatedAtDateObject() {
		String strDate = getValueString(UPDATED_AT);
		return DateTimeUtil.parse(strDate, DateTimeUtil.API_DATE_TIME_SYNC_PATTERN);
	}

	@Override
	public void save() {
		// Every save overwrites UPDATED_AT with the current time in the sync pattern, whatever
		// value was set before the call.
		String currentDate = DateTimeUtil.translateTo(Calendar.getInstance().getTime(), DateTimeUtil.API_DATE_TIME_SYNC_PATTERN);
		setValue(UPDATED_AT, currentDate);

		MetaUpdateTable.getInstance().updateOrCreateMetaUpdateForBookId(getBookId(), getUpdatedAt());

		super.save();
	}

	@Override
	public DatabaseTable getTable() {
		return ReadingProgressTable.getInstance();
	}

	/**
	 * For example 3900 seconds gives "1h 5min", 3600 gives "1h", 59 gives "0min", and 0 gives "-".
	 */
	public String getFormattedTimeReading() {
		int totalSeconds = getTotalReadTimeSeconds();
		String readingTimeText;
		int totalHours = totalSeconds / HOUR_IN_SECONDS;
		int remainingMinutes = (totalSeconds % HOUR_IN_SECONDS) / MINUTE_IN_SECONDS;

		if (totalSeconds == 0) {
			readingTimeText = "-";
		} else {
			if (totalHours == 0) {
				readingTimeText = remainingMinutes + "min";
			} else if (remainingMinutes == 0) {
				readingTimeText = totalHours + "h";
			} else {
				readingTimeText = totalHours + "h " + remainingMinutes + "min";
			}
		}
		return readingTimeText;
	}

	/**
	 * Sorts ReadingProgress objects in descending order based on ReadProgressPercent value
	 * @param another other ReadingProgress object
	 * @return positive, if other object has greater progress; 0, if they are equal; negative otherwise or if other object is null
	 */
	@Override
	public int compareTo(ReadingProgress another) {
		if (another == null) {
			return -1;
		}

		return another.getReadProgressPercent() - getReadProgressPercent();
	}

	/**
	 * Clears the position and time statistics and sets the reset flag, which
	 * ReadingProgressTable.getResetItems selects; resetTimeStats saves once here, and the final
	 * save writes the row again.
	 */
	public void reset() {
		setReadProgressPercent(0);
		setChapterSpineIndex(0);
		setByteOffset(0);
		resetTimeStats();
		setReset(true);
		setSyncStatus(1);
		String currentDate = DateTimeUtil.translateTo(Calendar.getInstance().getTime(), DateTimeUtil.API_DATE_TIME_SYNC_PATTERN);
		setValue(UPDATED_AT, currentDate);
		save();
	}

	/**
	 * Saves straight away, whether it is called alone or from reset.
	 */
	public void resetTimeStats() {
		// reset read time statistics
		setValue(NEW_READ_TIME, 0);
		setValue(TOTAL_READ_TIME_SECONDS, 0);
		save();
	}

	/**
	 * readingTime includes the unsynced delta, because it comes from getTotalReadTimeSeconds.
	 */
	public JSONObject getMetaDataJson() throws JSONException {
		JSONObject progressMetaData = new JSONObject();

		progressMetaData.put("chapterIndex", getChapterSpineIndex());
		progressMetaData.put("chapterByteOffset", getByteOffset());
		progressMetaData.put("readingProgressPercent", getReadProgressPercent());
		progressMetaData.put("readingTime", getTotalReadTimeSeconds());
		progressMetaData.put("updatedAt", getUpdatedAt());

		return progressMetaData;
	}

	/**
	 * Applies the incoming values only when findLatestDate returns the incoming timestamp; a
	 * missing key gives 0 for numbers and an empty string for updatedAt.
	 */
	public void updateIfNewer(JSONObject readingProgressJO) throws JSONException {
		String updatedAt = readingProgressJO.optString("updatedAt");
		if (DateTimeUtil.findLatestDate(getUpdatedAt(), updatedAt, DateTimeUtil.API_DATE_TIME_SYNC_PATTERN).equals(updatedAt)) {
			setValue(CHAPTER_SPINE_INDEX, readingProgressJO.optInt("chapterIndex"));
			setValue(BYTE_OFFSET, readingProgressJO.optInt("chapterByteOffset"));
			setValue(READ_PROGRESS_PERCENT, readingProgressJO.optInt("readingProgressPercent"));
			// NEW_READ_TIME is left as it is, so the reported total becomes the server total plus
			// the local delta.
			setValue(TOTAL_READ_TIME_SECONDS, readingProgressJO.optInt("readingTime"));
			setValue(UPDATED_AT, updatedAt);
			save();
		}
	}
}
