/*
 * Walks a book's chapters in a hidden WebView to find how many pages each chapter takes and on
 * which absolute page each bookmark falls, then saves those results. measure starts at chapter 0.
 * A chapter whose page count is already nonzero and whose bookmarks all have pages is skipped.
 * Otherwise its file is loaded and the page's JavaScript reports back through the Js2Java bridge.
 * onChapterMeasured2 passes the counts to the CounterListener and, if bookmarks still lack pages,
 * asks the page for them; setBookmarkPages stores those pages and moves on. Each step goes through
 * measureNextOrProceed until the index runs past the last chapter, which ends the walk with
 * onMeasureFinished.
 */
package pl.quanenex.epubreader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.TOCReference;

import pl.quanenex.epubreader.activity.state.BookState;
import pl.quanenex.epubreader.book.BookUtils;
import pl.quanenex.epubreader.database.DatabaseRow;
import pl.quanenex.epubreader.debug.MyLog;
import pl.quanenex.epubreader.js.JsHelper;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.Bookmark;
import pl.quanenex.epubreader.model.BookmarkPage;
import pl.quanenex.epubreader.model.BookmarkTable;
import pl.quanenex.epubreader.model.ChapterLength;
import pl.quanenex.epubreader.model.ChapterLengthTable;
import pl.quanenex.epubreader.styles.Styles;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;

/**
 * This class is used for setting pages offsets
 *
 */
public class MeasureChapterView extends WebView {

    private static final String TAG = MeasureChapterView.class.getSimpleName();

    private Book mBook;
    private List<TOCReference> mChapters;
    private BookDB mBookDb;
    private int mChapterNum;
    private int mFont;
    private int mFontSize;

    private DatabaseRow[] mBookmarks;
    /**
     * Bookmark id to absolute page, taken from the BookState. A missing entry marks a bookmark
     * still to be measured, and setBookmarkPages adds entries.
     */
    private Map<String, Integer> mBookmarkPages;
    /**
     * Bookmark id to stored offset, for those bookmarks of the current chapter that have no page
     * yet; refilled for each chapter and sent to the page as the query.
     */
    private Map<String, Integer> mBookmarksWithoutPages = new HashMap<String, Integer>();
    /**
     * Page count per chapter index. A zero entry forces the chapter to be loaded, and
     * firstPageOfChapter sums the entries before a chapter.
     */
    private int[] mChapterLengths;
    
    private CounterListener mListener;
    /**
     * True steps to lower chapter numbers, false to higher; measureNextOrProceed sets it to false
     * once the index drops below 0.
     */
    private boolean mDirectionDown;
    private String mOrientation;
    private File mBookFolder;
    /**
     * setBookmarkPages callbacks still awaited for the current chapter, either 0 or 1; the walk
     * advances when it reaches 0.
     */
    private int mExpectedResponses = 0;

    private final int FROM = 0;

    /**
     * Methods may be called from the WebView's JavaScript bridge thread rather than the UI thread.
     */
    public interface CounterListener {
        void onChapterMeasured(Map<String, Integer> pages);

        /**
         * chars is -1 when a length is already stored in ChapterLengthTable or reading the chapter
         * failed.
         */
        void onChapterMeasured(int chapterNum, int pages, int chars);

        void onMeasureFinished();
    }

    public MeasureChapterView(Context context) {
        super(context);
    }

    public MeasureChapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureChapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets correct offsets (pages) for settings bookmarks
     */
    public void measure(Book book, BookState bookState) {
        SharedPreferencesHelper sharedPrefHelper = SharedPreferencesHelper.getInstance(getContext());

        mBookmarkPages = bookState.getBookmarkPages();
        mChapterLengths = bookState.getChapterPagesCount();

        mBook = book;
        mBookDb = bookState.getBookDbEntity();
        mFont = sharedPrefHelper.getFont().ordinal();
        mFontSize = sharedPrefHelper.getFontSize();

        init(book, bookState.getBookFolder());
        // Starting at chapter 0 going down drops the index to -1 right away, and
        // measureNextOrProceed turns that into an upward walk from chapter 1, so chapters are
        // visited as 0, 1, 2 and on to the last.
        mDirectionDown = true;
        measureChapter(FROM);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void init(Book book, File bookFolder) {
        // This cover-inclusive list is the one countCharacters also reads, so a chapter index
        // names the same chapter in both places.
        mChapters = BookUtils.getTocReferencesWithCover(book);
        mBookFolder = bookFolder;

        setWebChromeClient(new WebChromeClient());
        getSettings().setJavaScriptEnabled(true);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Page scripts reach Js2Java under the name js2java, which needs JavaScript enabled.
        addJavascriptInterface(new Js2Java(), "js2java");
    }

    /**
     * Measure offsets of pages for given chapter
     */
    private void measureChapter(final int chapterNum) {
        mExpectedResponses = 0;
        this.mChapterNum = chapterNum;
        mBookmarks = BookmarkTable.getInstance().getAllBookmarksForChapter(mBookDb.getId(), mChapterNum);
        boolean hasAllBookmarkPages = hasAllBookmarkAndNotePages();
        // The index is stepped here because measureNextOrProceed takes the next chapter number,
        // not the current one.
        if (mChapterLengths[chapterNum] != 0 && hasAllBookmarkPages) {
            if (mDirectionDown) {
                mChapterNum--;
            } else {
                mChapterNum++;
            }
            measureNextOrProceed(mChapterNum);
        } else {
            // Posted because this can run on the JavaScript bridge thread, while WebView calls
            // belong on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    clearCache(true);
                    loadChapter(chapterNum);
                }
            });
        }
    }

    /**
     * Check if we have offset (pages) for all bookmarks and notes (used around bookmark) for given chapter
     */
    private boolean hasAllBookmarkAndNotePages() {
        mBookmarksWithoutPages.clear();
        boolean hasAll = true;
        for (DatabaseRow row : mBookmarks) {
            Bookmark bookmark = (Bookmark) row;
            // Any entry in mBookmarkPages counts as measured. Otherwise the offset is kept for the
            // page query.
            if (mBookmarkPages.get(bookmark.getId()) == null) {
                hasAll = false;
                mBookmarksWithoutPages.put(bookmark.getId(), bookmark.getOffset());
            }

        }

        return hasAll;
    }

    /**
     * Sets current orientation
     */
    public void setOrientation(String orientation) {
        this.mOrientation = orientation;
    }

    /**
     * Computes next chapter pages offsets or ends if it is last chapter.
     *
     * @param nextChapterNum next chapter number to be computed
     */
    private void measureNextOrProceed(int nextChapterNum) {
        // Below 0 the downward walk is over, so the direction flips and the walk resumes at
        // chapter 1, because chapter 0 was the start.
        if (nextChapterNum < 0) {
            mDirectionDown = false;
            measureNextOrProceed(1);
        } else if (nextChapterNum >= mChapters.size()) {
            notifyFinished();
        } else {
            measureChapter(nextChapterNum);
        }
    }

    /**
     * Sets current chapter to be computed
     */
    private void loadChapter(int chapterNum) {
        TOCReference ref = mChapters.get(chapterNum);
        // Drops any #fragment so the path names the chapter file itself, resolved under the book
        // folder.
        String href = ref.getResource().getHref().split("#")[0];
        File file = new File(mBookFolder, href);
        String freshUrl = Uri.fromFile(file).toString();
        MyLog.i(TAG, "measureView loadChapter: " + freshUrl);
        loadUrl(freshUrl);
    }

    private void notifyChapterMeasured(int chapterNum, int pages, int chars) {
        if (mListener != null) {
            mListener.onChapterMeasured(chapterNum, pages, chars);
        }
    }

    private void notifyFinished() {
        if (mListener != null) {
            mListener.onMeasureFinished();
        }
    }

    public void setCounterListener(CounterListener listener) {
        mListener = listener;
    }

    /**
     * Provides method for javascript to call
     */
    class Js2Java {

        @JavascriptInterface
        public void onChapterMeasured(String pagesString) {
        }

        /**
         * Triggers when offsets is computed for current.
         *
         * @param pagesString number of pages on current chapter
         */
        @JavascriptInterface
        public void onChapterMeasured2(String pagesString, String[] chapters, int[] pages) {

            // chapters and pages are paired by index, so pages must be at least as long as
            // chapters; the TreeMap sorts the entries by key.
            Map<String, Integer> chapterPages = new TreeMap<String, Integer>();
            for (int i = 0; i < chapters.length; i++) {
                chapterPages.put(chapters[i], pages[i]);
            }

            if (mListener != null) {
                mListener.onChapterMeasured(chapterPages);
            }

            // Characters are counted once per chapter. countChar stays -1 when a length is already
            // stored or reading fails.
            boolean hasCount = ChapterLengthTable.getInstance().getLengthForChapter(mBookDb.getId(), mChapterNum) != null;
            int countChar = -1;
            if (!hasCount) {
                try {
                    countChar = countCharacters(mChapterNum);
                } catch (IOException e) {
                    MyLog.e(TAG, e);
                }
            }

            // The notification and the bookmark step, which continues the walk, run only for a
            // non-null pagesString; parseInt throws on non-numeric text.
            if (pagesString != null) {
                int pagesFromChapter = Integer.parseInt(pagesString);
                MyLog.i(TAG, "chapterMeasured chapter: " + mChapterNum + " pages: " + pagesFromChapter + " chars: " + countChar);
                notifyChapterMeasured(mChapterNum, pagesFromChapter, countChar);

                getBookmarksAndNotePages();
            }

        }

        /**
         * Sets bookmarks and notes around bookmark offsets (pages)
         */
        private void getBookmarksAndNotePages() {
            mExpectedResponses = 0;

            StringBuilder bookmarkPages = new StringBuilder("");

            final int countBookmark = mBookmarksWithoutPages.size();
            if (countBookmark > 0) {
                mExpectedResponses++;
            }

            // Builds id_offset pairs joined by '+'. For example, bookmarks a at 10 and b at 42
            // give a_10+b_42+, trimmed below to a_10+b_42.
            Iterator<Map.Entry<String, Integer>> it = mBookmarksWithoutPages.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = it.next();
                bookmarkPages.append(pairs.getKey() + "_" + pairs.getValue() + "+");
            }

            String bm = bookmarkPages.toString();
            if (bm.length() > 0 && bm.charAt(bm.length() - 1) == '+') {
                bm = bm.substring(0, bm.length() - 1);
            }

            MyLog.d(TAG, "bookmarkPages param: " + bm);
            if (mExpectedResponses == 0) {
                measureNextOrProceed(mDirectionDown ? --mChapterNum : ++mChapterNum);
            } else {
                // The reply arrives through setBookmarkPages.
                final String urlBookmark = JsHelper.getBookmarkPages(bm);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (countBookmark > 0) {
                            loadUrl(urlBookmark);
                        }
                    }
                });
            }

        }

        /**
         * Callback for javascript. Save offsets (pages) in database for bookmark and note around bookmark
         *
         * @param dataString
         * dataString format xxxx_PAGE@yyy_PAGE
         */
        @JavascriptInterface
        public void setBookmarkPages(String dataString, String vertical) {
            MyLog.d(TAG, "setBookmarkPages data: " + dataString);
            // Each '@'-separated item is read as id_page: the id comes before the first '_' and
            // the chapter-relative page follows it.
            String[] data = dataString.split("@");
            int firstPageOfChapter = firstPageOfChapter(mChapterNum);
            for (String item : data) {
                String[] idAndPage = item.split("_");

                String id = idAndPage[0];
                int page = Integer.parseInt(idAndPage[1]);
                // With chapter lengths {3, 5, 4} and chapter 2, page 1 becomes 1 + 3 + 5 = 9.
                page += firstPageOfChapter;

                MyLog.d(TAG, "setBookmarkPages id: " + id + " page: " + page);
                mBookmarkPages.put(id, page);

                // Only the string "true" selects vertical scrolling; anything else, null included,
                // saves the horizontal flag.
                String verticalFlag = "true".equals(vertical) ? Styles.SCROLL_VERTICAL : Styles.SCROLL_HORIZONTAL;
                BookmarkPage bp = new BookmarkPage(id, page, mFontSize, mFont, mOrientation, verticalFlag);
                bp.save();
            }

            if (--mExpectedResponses == 0) {
                measureNextOrProceed(mDirectionDown ? --mChapterNum : ++mChapterNum);
            }
        }

        /**
         * Count first page offsets (pages) of current chapter
         */
        private int firstPageOfChapter(int chapterNum) {
            int firstPage = 0;
            for (int i = 0; i < chapterNum; i++) {
                int len = mChapterLengths[i];
                firstPage += len;
            }
            return firstPage;
        }

        /**
         * Returns number of characters for current chapter
         *
         * @throws IOException
         */
        private int countCharacters(int chapterNum) throws IOException {
            List<TOCReference> readingChapters = BookUtils.getTocReferencesWithCover(mBook);
            TOCReference chapter = readingChapters.get(chapterNum);
            byte[] data = chapter.getResource().getData();
            String chapterBody = new String(data);
            // Title and style blocks are removed so their text is not counted; the style pattern
            // matches only a block with no '<' inside it.
            chapterBody = chapterBody.replaceAll("<title>([^<]*)</title>", "");
            chapterBody = chapterBody.replaceAll("<style([^<]*)</style>", "");
            // Bytes were decoded with the platform default charset; the length of the fromHtml
            // text is the visible character count.
            int numberOfCharacters = Html.fromHtml(chapterBody).length();

            ChapterLength cl = new ChapterLength();
            cl.setValue(ChapterLength.BOOK_ID, mBookDb.getId());
            cl.setValue(ChapterLength.CHAPTER_NUMBER, chapterNum);
            cl.setValue(ChapterLength.CHAPTER_LENGTH, numberOfCharacters);
            cl.save();

            MyLog.d(TAG, "countCharacters chapter: " + chapterNum + " chars: " + numberOfCharacters);
            return numberOfCharacters;
        }

        @JavascriptInterface
        public void onHeadersFind(String[] headers, int[] values) {
        }
    }
}
