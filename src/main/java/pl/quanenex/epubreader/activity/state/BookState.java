/*
 * Keeps the reading state of one open book: the current text and image offsets, the current page,
 * per-chapter page and character counts, bookmarks with their pages, and table-of-contents entries
 * with computed pages. The constructor seeds chapter and offset from the BookDB entity's
 * ReadingProgress. setBookChapters must run before any per-chapter page access, because it
 * allocates chapterPagesCount; chapterCharacterCount must be supplied through
 * setChapterCharacterCount before setChapterLengthsState writes into it. Position and progress
 * changes stay in memory until saveReadingProgress and saveBookDbEntity persist them.
 * refreshTableOfContents turns chapterPagesCount plus headerPages into page numbers for each TOC
 * entry.
 */
package pl.quanenex.epubreader.activity.state;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.siegmann.epublib.domain.TOCReference;

import pl.quanenex.epubreader.book.BookUtils;
import pl.quanenex.epubreader.book.ConfigHashGenerator;
import pl.quanenex.epubreader.book.ExtendedTOCReference;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.Bookmark;
import pl.quanenex.epubreader.model.BookmarkPageTable;
import pl.quanenex.epubreader.model.Chapter;
import pl.quanenex.epubreader.model.ChapterLength;
import pl.quanenex.epubreader.model.ChapterLengthTable;
import pl.quanenex.epubreader.model.ChapterTable;
import pl.quanenex.epubreader.model.ReadingProgress;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

public class BookState {
    public static final String TAG = BookState.class.getSimpleName();
    public static final String BUNDLE_BOOKMARK_PAGES_MAP = "CommonFragmentDialog:BookMarkPagesMap";
    public static final String BUNDLE_BOOK_ID = "CommonFragmentDialog:BookId";
    private File bookFolder;
    /**
     * Indexed by spine position; null until setChapterPagesCount or setBookChapters runs, and a
     * zero entry means that chapter has not been measured yet.
     */
    private int[] chapterPagesCount; // from DB and while measuring
    private int pageNumber; // page number not chapter number in book
    /**
     * May be null; the null-checking methods below then do nothing, while the others dereference
     * it directly.
     */
    private ReadingProgress readingProgress; // from DB
    private int lastReadChapter; // from DB
    private int lastStartOffset; // from DB
    private int startOffset; // current page start offset
    private int endOffset; // current page end offset
    private int currentPage; // current page
    private List<Bookmark> bookmarks; // from DB
    /**
     * Sorted by bookmark id string, not by page.
     */
    private TreeMap<String, Integer> bookmarkPages; // id, page
    private boolean hasBookmark;
    /**
     * Page inside its chapter file at which a TOC fragment starts; the TOC builders add it to the
     * chapter's start page.
     */
    private TreeMap<String, Integer> headerPages; // fragment id, page

    /**
     * In seconds, matching the division by 1000 in updateCurrentReadingTime.
     */
    private long currentStartReadingTimestamp;
    private int[] chapterCharacterCount; // from DB and while measuring
    private int lastMeasuredChapter; // not from DB - currently measured chapter
    /**
     * Non-empty only while the position is held by an image; setStartOffset clears it.
     */
    private String imageOffset;
    private Context mContext;

    private BookDB bookDbEntity;

    List<TOCReference> bookChapters; // from epub
    List<Chapter> chapters; // toc chapters
    List<ExtendedTOCReference> bookTableOfContents;

    /**
     * The progress is read before the offsets are derived from it, and the image offset is
     * restored from the entity, so a reopened book resumes where it left off.
     */
    public BookState(Context context, BookDB bookDbEntity) {
        this.mContext = context;
        this.bookDbEntity = bookDbEntity;
        bookmarks = new ArrayList<>();
        bookmarkPages = new TreeMap<>();
        headerPages = new TreeMap<>();
        bookChapters = new ArrayList<>();
        chapters = new ArrayList<>();
        bookTableOfContents = new ArrayList<>();
        initStateFromDbEntity();
        imageOffset = bookDbEntity.getLastImageOffset();
    }

    /**
     * Progress must be set first because both following steps read it; with null progress,
     * lastReadChapter and lastStartOffset stay 0.
     */
    private void initStateFromDbEntity() {
        setReadingProgress(bookDbEntity.getReadingProgress());
        setLastReadChapterFromProgress();
        setLastStartOffsetFromProgress();
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void increasePageNumberBy(int value) {
        this.pageNumber += value;
    }

    public int[] getChapterPagesCount() {
        return chapterPagesCount;
    }

    public void setChapterPagesCount(int[] chapterPagesCount) {
        this.chapterPagesCount = chapterPagesCount;
    }

    /**
     * Throws if chapterPagesCount is still null or chapterNo is outside the spine.
     */
    public int getPagesCountFor(int chapterNo) {
        return chapterPagesCount[chapterNo];
    }

    public void setPagesCountFor(int chapterNo, int value) {
        chapterPagesCount[chapterNo] = value;
    }

    public int getChapterCharacterCountFor(int chapterNo) {
        return chapterCharacterCount[chapterNo];
    }

    public void setChapterCharacterCount(int[] chapterCharacterCount) {
        this.chapterCharacterCount = chapterCharacterCount;
    }

    public void setChapterCharacterCountFor(int chapterNo, int value) {
        chapterCharacterCount[chapterNo] = value;
    }

    public int getLastMeasuredChapter() {
        return lastMeasuredChapter;
    }

    public void setLastMeasuredChapter(int lastMeasuredChapter) {
        this.lastMeasuredChapter = lastMeasuredChapter;
    }

    public void setCurrentStartReadingTimestamp(long currentStartReadingTimestamp) {
        this.currentStartReadingTimestamp = currentStartReadingTimestamp;
    }

    public boolean hasImageOffset() {
        return !TextUtils.isEmpty(imageOffset);
    }

    public String getImageOffset() {
        return imageOffset;
    }

    public int getLastReadChapter() {
        return lastReadChapter;
    }

    public void setLastReadChapter(int lastReadChapter) {
        this.lastReadChapter = lastReadChapter;
    }

    public int getLastStartOffset() {
        return lastStartOffset;
    }

    public void setLastStartOffset(int lastStartOffset) {
        this.lastStartOffset = lastStartOffset;
    }

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public void clearBookmarks() {
        bookmarks.clear();
        bookmarkPages.clear();
    }

    public void addBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks.addAll(bookmarks);
    }

    /**
     * Compares counts only, so it reports whether every loaded bookmark has a page entry, not
     * whether the ids pair up.
     */
    public boolean bookmarkAndPagesSizeMatch() {
        return bookmarks.size() == bookmarkPages.size();
    }

    public void addBookmarkPages(Map<String, Integer> bookmarkPages) {
        this.bookmarkPages.putAll(bookmarkPages);
    }

    public TreeMap<String, Integer> getBookmarkPages() {
        return this.bookmarkPages;
    }

    public void addToBookmarkPages(String id, int page) {
        this.bookmarkPages.put(id, page);
    }

    public boolean hasBookmark() {
        return hasBookmark;
    }

    public void setHasBookmark(boolean hasBookmark) {
        this.hasBookmark = hasBookmark;
    }

    public int getStartOffset() {
        return this.startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    /**
     * Setting text offsets empties imageOffset, so the position is then tracked by text rather
     * than by image.
     */
    public void setStartOffset(int startOffset, int endOffset) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.imageOffset = "";
    }

    public void setImageOffset(String imageOffset) {
        this.imageOffset = imageOffset;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public File getBookFolder() {
        return bookFolder;
    }

    public void setBookFolder(final File bookFolder) {
        this.bookFolder = bookFolder;
    }

    public ReadingProgress getReadingProgress() {
        return readingProgress;
    }

    public void setReadingProgress(ReadingProgress readingProgress) {
        this.readingProgress = readingProgress;
    }

    /**
     * Adds the seconds elapsed since the stored start timestamp, but does not move that timestamp
     * forward. The last read time is stored in milliseconds, unlike the delta.
     */
    public void updateCurrentReadingTime() {
        long currentEndTimeStamp = System.currentTimeMillis() / 1000L;
        int delta = (int) (currentEndTimeStamp - currentStartReadingTimestamp);
        readingProgress.addReadTimeDelta(delta);
        bookDbEntity.setLastReadTime(System.currentTimeMillis());
    }

    public void setLastReadChapterFromProgress() {
        if (readingProgress != null) {
            lastReadChapter = readingProgress.getChapterSpineIndex();
        }
    }

    public void setLastStartOffsetFromProgress() {
        if (readingProgress != null) {
            lastStartOffset = readingProgress.getByteOffset();
        }
    }

    public void saveReadingProgress() {
        if (readingProgress != null) {
            readingProgress.save();
        }
    }

    /**
     * True only at exactly 100 percent.
     */
    public boolean isReadingProgressComplete() {
        return readingProgress != null && readingProgress.getReadProgressPercent() == 100;
    }

    /**
     * Rebuilds the page counts and the total from scratch, so chapters absent from the input end
     * up with 0. For example, chapters 0 and 1 with lengths 3 and 5 give chapterPagesCount [3, 5,
     * ...] and pageNumber 8. Every chapter number must be below the allocated array length.
     */
    public void setChaptersState(Chapter[] chapters) {
        pageNumber = 0;
        Arrays.fill(chapterPagesCount, 0);

        for (Chapter chapter : chapters) {
            int pages = chapter.getChapterLength();
            chapterPagesCount[chapter.getChapterNumber()] = pages;
            pageNumber += pages;
        }
    }

    /**
     * Overwrites only the listed chapters; other entries keep their earlier values.
     */
    public void setChapterLengthsState(ChapterLength[] chapterLengths) {
        for (ChapterLength cl : chapterLengths) {
            chapterCharacterCount[cl.getChapterNumber()] = cl.getChapterLength();
        }
    }

    public void setChapterLengthsStateFromDb() {
        setChapterLengthsState(ChapterLengthTable.getInstance().getChapterLengthsForBook(bookDbEntity.getId()));
    }

    public BookDB getBookDbEntity() {
        return bookDbEntity;
    }

    public String getBookDbEntityId() {
        return bookDbEntity.getId();
    }

    /**
     * Changes only the in-memory progress; saveReadingProgress persists it.
     */
    public void updateChapterNumber(int chapterNumber) {
        readingProgress.setChapterSpineIndex(chapterNumber);
    }

    public void saveBookDbEntity() {
        bookDbEntity.save();
    }

    /**
     * The start offset goes into the progress, while the end and image offsets go into the book
     * entity, so both objects need saving.
     */
    public void updateOffsets() {
        readingProgress.setByteOffset(startOffset);
        bookDbEntity.setLastEndOffset(endOffset);
        bookDbEntity.setLastImageOffset(imageOffset);
    }

    /**
     * currentPage is zero-based and pageNumber is the total. Example: page 4 of 50 gives floor(5 *
     * 100 / 50) = 10. While measuring, the total is still growing, so the stored percent is kept.
     * On page 0 it stays 0.
     */
    public void updateReadingProgress(boolean measuring) {
        int readProgressPercent = 0;

        if (measuring) {
            readProgressPercent = readingProgress.getReadProgressPercent();
        } else {
            if (currentPage > 0) {
                readProgressPercent = (int) Math.floor(((currentPage + 1) * 100.0) / pageNumber);
            }
        }

        // Past the first page, round up instead of showing 0%
        if (readProgressPercent == 0 && currentPage > 0) {
            // Example: page 1 of 300 gives floor(200 / 300) = 0, then ceil gives 1.
            readProgressPercent = (int) Math.ceil(((currentPage + 1) * 100.0) / pageNumber);
        }

        readingProgress.setReadProgressPercent(readProgressPercent);

        // Reached on the last page, when currentPage + 1 equals pageNumber.
        if (readProgressPercent == 100) {
            setBookAsFinished();
        }
    }

    /**
     * Marks the book as finished whether or not the close setting is on.
     */
    private void setBookAsFinished() {
        closeBookIfReadingComplete();
        bookDbEntity.setFinished(true);
    }

    /**
     * Only when the user setting is enabled is the progress reset and the book closed.
     */
    private void closeBookIfReadingComplete() {
        SharedPreferencesHelper sharedPrefHelper = SharedPreferencesHelper.getInstance(mContext);
        boolean closeFinishedBookSetting = sharedPrefHelper.getCloseFinishedBookSetting();
        if (closeFinishedBookSetting) {
            readingProgress.reset();
            bookDbEntity.closeBook(mContext);
        }
    }

    public void addBookmarksFromDb() {
        addBookmarks(bookDbEntity.getUndeletedBookmarks());
    }

    /**
     * Clearing first keeps a reload from duplicating entries. Pages are then looked up for the
     * fresh bookmark list under the given reader settings.
     */
    public void refreshBookmarksFromDb(ReaderState readerState) {
        clearBookmarks();
        addBookmarksFromDb();
        addBookmarkPages(BookmarkPageTable.getInstance().getBookmarkPagesForSettings(bookmarks, readerState));
    }

    public List<TOCReference> getBookChapters() {
        return bookChapters;
    }

    /**
     * Appends to any chapters already held. chapterPagesCount is replaced by a zeroed array sized
     * to the passed list, so all measured page counts are lost.
     */
    public void setBookChapters(List<TOCReference> chapters) {
        if (bookChapters == null) {
            bookChapters = new ArrayList<>();
        }
        bookChapters.addAll(chapters);

        setChapterPagesCount(new int[chapters.size()]);
    }

    public int getChaptersCount() {
        return bookChapters == null ? 0 : bookChapters.size();
    }

    public List<ExtendedTOCReference> getBookTableOfContents() {
        return bookTableOfContents;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    /**
     * Requires chapterPagesCount and headerPages to be filled first. Chapters stored for this
     * reader configuration are reused; only when none exist are they built, and saved, from the
     * TOC.
     */
    public void refreshTableOfContents(List<TOCReference> bookTableOfContents, BookDB bookDbEntity, ReaderState readerState) {
        this.bookTableOfContents = buildTocFrom(bookTableOfContents, 0);

        List<Chapter> chapters = ChapterTable.getInstance().getChapters(bookDbEntity.getId(), readerState);

        if (chapters.isEmpty()) {
            this.chapters = buildTocChaptersFrom(bookTableOfContents, bookDbEntity.getId(), 0, readerState);
        } else {
            this.chapters = chapters;
        }
    }

    /*
     * Flattens the TOC tree and assigns each entry its page number
     */
    private List<ExtendedTOCReference> buildTocFrom(List<TOCReference> chapters, int level) {
        List<ExtendedTOCReference> bookTableOfContents = new ArrayList<>();
        bookTableOfContents.clear();
        // Page is one-based once every earlier chapter is measured. Page 0 means an unknown
        // position, or the first page of the book.
        int page = 0;
        boolean interrupt = false;
        // Walks back over the preceding spine chapters, summing their pages, and stops at the
        // first unmeasured one. Example: counts [3, 5, 4] with the entry in chapter 2 give 5 + 3 =
        // 8, then 9. If chapter 1 were 0, page stays 0 and is not incremented.
        for (TOCReference t : chapters) {
            int i = BookUtils.getChapterNumberByUrl(bookChapters, t.getResource().getHref());
            for (int j = i - 1; j >= 0; j--) {
                int pages = chapterPagesCount[j];
                if (pages == 0) {
                    interrupt = true;
                    break;
                }
                page += pages;
            }
            if (!interrupt) {
                page++;
            }
            // A fragment with a known page inside its chapter is shifted by that many pages.
            Integer headerPage = headerPages.get(t.getFragmentId());
            if (headerPage != null) {
                bookTableOfContents.add(new ExtendedTOCReference(t, level, page + headerPage, i));
            } else {
                bookTableOfContents.add(new ExtendedTOCReference(t, level, page, i));
            }
            // Children are inserted right after their parent with their own page count and one
            // level deeper, giving a flattened depth-first order.
            if (t.getChildren() != null) {
                bookTableOfContents.addAll(buildTocFrom(t.getChildren(), level + 1));
            }
            // Reset so the next sibling starts its sum from zero.
            page = 0;
            interrupt = false;
        }
        return bookTableOfContents;
    }

    private List<Chapter> buildTocChaptersFrom(List<TOCReference> chapters, String bookId, int level, ReaderState readerState) {
        List<Chapter> bookTableOfContents = new ArrayList<>();
        bookTableOfContents.clear();
        int page = 0;
        boolean interrupt = false;
        for (TOCReference t : chapters) {
            // Same page computation as buildTocFrom, repeated here for stored Chapter records.
            int i = BookUtils.getChapterNumberByUrl(bookChapters, t.getResource().getHref());
            for (int j = i - 1; j >= 0; j--) {
                int pages = chapterPagesCount[j];
                if (pages == 0) {
                    interrupt = true;
                    break;
                }
                page += pages;
            }
            if (!interrupt) {
                page++;
            }
            Integer headerPage = headerPages.get(t.getFragmentId());

            Chapter chapter = new Chapter();

            chapter.setValue(Chapter.BOOK_ID, bookId);
            chapter.setValue(Chapter.CHAPTER_TITLE, t.getTitle());
            chapter.setValue(Chapter.CHAPTER_LEVEL, level);
            chapter.setValue(Chapter.CHAPTER_ORDER, i);
            chapter.setValue(Chapter.CHAPTER_HREF, t.getCompleteHref());
            // The configuration hash ties this record to the current reader settings, so layouts
            // measured under other settings are not reused.
            chapter.setValue(Chapter.CONFIGURATION_HASH, ConfigHashGenerator.gen(readerState));
            chapter.setValue(Chapter.FOR_TOC, 1);

            if (headerPage != null) {
                chapter.setValue(Chapter.CHAPTER_OFFSET, page + headerPage);
            } else {
                chapter.setValue(Chapter.CHAPTER_OFFSET, page);
            }

            // For toc we only save chapters which not beginning at file start
            if (page > 0) {
                chapter.save();
            }
            // Added to the returned list even when it was not saved.
            bookTableOfContents.add(chapter);

            if (t.getChildren() != null) {
                bookTableOfContents.addAll(buildTocChaptersFrom(t.getChildren(), bookId, level + 1, readerState));
            }
            page = 0;
            interrupt = false;
        }
        return bookTableOfContents;
    }

    /**
     * With null bookChapters only a size of 0 matches; otherwise the size must equal the chapter
     * count exactly.
     */
    public boolean chaptersCountMatch(int size) {
        boolean result = true;

        if (bookChapters == null) {
            return size == 0;
        }

        if (size != bookChapters.size()) {
            result = false;
        }

        return result;
    }

    /**
     * Entries with an existing fragment id overwrite the earlier page.
     */
    public void addMap(Map<String, Integer> pagesMap) {
        headerPages.putAll(pagesMap);
    }
}
