/*
 * Opens an EPUB book chosen by the id in the launching intent, shows it in a horizontal or
 * vertical chapter pager, and keeps a page-progress bar and footer page number in step with the
 * reader. The book loads in the background through an opener whose callback (onOpenedBook)
 * prepares chapter state, builds the pager and jumps to the last read place. A hidden measuring
 * view reports chapter page counts back to this activity until the total is known. ReaderState
 * holds screen, font, skin, scroll and measuring settings, and BookState holds chapters, offsets
 * and bookmarks; both are read and changed by nearly every method. The reading place is saved on
 * pause and before a configuration change, and a static page map carries the place across
 * orientation changes.
 */
package pl.quanenex.epubreader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.TOCReference;

import pl.quanenex.epubreader.EbookApplication;
import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.activity.state.BookState;
import pl.quanenex.epubreader.activity.state.ReaderState;
import pl.quanenex.epubreader.book.BookUtils;
import pl.quanenex.epubreader.database.DatabaseTable;
import pl.quanenex.epubreader.debug.MyLog;
import pl.quanenex.epubreader.fragments.dialog.BookMenu;
import pl.quanenex.epubreader.fragments.dialog.BookmarkList;
import pl.quanenex.epubreader.fragments.dialog.ReaderOptions;
import pl.quanenex.epubreader.fragments.dialog.TocListMenu;
import pl.quanenex.epubreader.listener.OnLinkToPageClickListener;
import pl.quanenex.epubreader.listener.OnOptionsChangeListener;
import pl.quanenex.epubreader.listener.OpenBookListener;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.BookDBTable;
import pl.quanenex.epubreader.model.Bookmark;
import pl.quanenex.epubreader.model.BookmarkPage;
import pl.quanenex.epubreader.model.BookmarkTable;
import pl.quanenex.epubreader.model.Chapter;
import pl.quanenex.epubreader.styles.Skin;
import pl.quanenex.epubreader.styles.Styles;
import pl.quanenex.epubreader.sync.BookAsyncOpener;
import pl.quanenex.epubreader.utils.DoubleKeyHashMap;
import pl.quanenex.epubreader.utils.HtmlResourceUtils;
import pl.quanenex.epubreader.utils.ScreenMeasurer;
import pl.quanenex.epubreader.utils.SharedPreferencesHelper;
import pl.quanenex.epubreader.view.CustomSeekbar;
import pl.quanenex.epubreader.view.MeasureChapterView;
import pl.quanenex.epubreader.view.actionbar.ReadingActionBar;
import pl.quanenex.epubreader.view.actionbar.ReadingActions;
import pl.quanenex.epubreader.view.actionbar.ReadingProgressBar;
import pl.quanenex.epubreader.view.epub.EpubView;
import pl.quanenex.epubreader.view.pager.MyVerticalViewPager;
import pl.quanenex.epubreader.view.pager.MyViewPager;
import pl.quanenex.epubreader.view.pager.OnEpubPageChangeListener;
import pl.quanenex.epubreader.view.pager.VerticalViewPager;
import pl.quanenex.epubreader.view.pager.ViewPagerSupport;

/**
 * Acts as the single listener for the seek bar, the book opener, the measuring view, the action
 * bar, the book menu, the options dialog and the link and bookmark dialogs, so each of them calls
 * back into this one activity.
 */
public class ReadingActivity extends Activity implements CustomSeekbar.OnSeekBarChangeListener, OpenBookListener, MeasureChapterView.CounterListener, ReadingActions,
        BookMenu.IndexSelectionListener, OnOptionsChangeListener, OnLinkToPageClickListener {

    /**
     * Intent extra holding the id used to look the book up in BookDBTable; without a matching row
     * no book is opened.
     */
    public static final String EXTRA_BOOK_ID = "book_id";

    public static final String TAG = ReadingActivity.class.getSimpleName();

    private ViewGroup mReadingContainer;
    private ViewGroup mBookView;

    private ReadingActionBar mReadingActionBar;
    private ReadingProgressBar mReadingProgressBar;

    private ReaderState mReaderState;
    private BookState mBookState;

    private BookAsyncOpener mBookAsyncOpener;
    private Book mBook;

    private EpubView mEpubView;

    private MeasureChapterView mMeasureView;

    private SharedPreferencesHelper mSharedPrefHelper;

    /**
     * One listener instance, created with this activity, is attached to whichever pager type
     * initBookView builds.
     */
    private OnEpubPageChangeListener mPagerListener = new OnEpubPageChangeListener(this);

    private TocListMenu mTocDialog;

    private BookmarkList mBookmarkDialog;

    /**
     * Global page number read from the progress bar just before a configuration change; it is the
     * lookup key into PAGES_MAPPING and the other half of each pair savePage stores.
     */
    private int mPageInOtherOrientation;

    /**
     * Static, so page pairs recorded before the activity is re-created are still there afterwards.
     */
    private static DoubleKeyHashMap PAGES_MAPPING = new DoubleKeyHashMap();

    /**
     * Id of the image last opened in the viewer; it is passed to the pager's refresh on a
     * configuration change, and savePage resets it to an empty string.
     */
    private String mImageId = "";

    /**
     * Remembers the image id before launching the viewer so a later onConfigurationChanged can
     * refresh the pager at that image.
     */
    public void startViewImageActivity(String contentId, String contentHref){
        mImageId = contentId;
        Intent intent = new Intent(this, ImageViewerActivity.class);
        intent.putExtra(ImageViewerActivity.EXTRAS_IMAGE_URI, contentHref);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.epub_activity);

        mSharedPrefHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        // The order matters: reader state must exist before the screen settings are stored in it,
        // initViews reads its orientation, and the skin is applied only once the bars are found;
        // prepareBook comes last because the open callback uses all of these.
        prepareWindow();
        prepareReaderState();
        preparePhysicalScreenSettings();
        initViews();
        mReadingActionBar.changeSkin(mReaderState.getSkin());
        setBackgroundForSkin(mReaderState.getSkin());
        mReadingProgressBar.changeSkin(mReaderState.getSkin());
        prepareBook();
    }

    private void  prepareWindow() {
        // Keeps the screen on while reading; low-profile mode dims the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    private void prepareReaderState() {
        mReaderState = new ReaderState(this);
    }

    private void preparePhysicalScreenSettings() {
        ScreenMeasurer screenMeasurer = new ScreenMeasurer(this);
        mReaderState.setScreenWidth(screenMeasurer.screenWidthInPixel);
        mReaderState.setScreenHeight(screenMeasurer.screenHeightInPixel);
        // The device type is always set to tablet, whatever the measured screen size, so the
        // tablet check in getFirstColumnOnPage always passes.
        mReaderState.setDeviceType(ReaderState.DEVICE_TYPE_TABLET);
        mReaderState.setOrientation(screenMeasurer.isVertical() ? ReaderState.SCREEN_VERTICAL : ReaderState.SCREEN_HORIZONTAL);
        setBrightness();
    }

    /**
     * The saved brightness is applied to the window and also recorded in the reader state.
     */
    private void setBrightness() {
        int brightness = mSharedPrefHelper.getBrightness();
        setBrightnessOfDisplay(brightness);
        mReaderState.setBrightness(ReadingActivity.this, brightness);
    }

    /**
     * Copies the asset files into the CSS directory and then prepares the HTML resources there; it
     * is rerun on opening and after each font, size, skin, scroll-mode or configuration change.
     */
    private void reCreateHtmlResources() {
        BookUtils.copyHtmlResourceFromAssets(getApplicationContext(), EbookApplication.getCssDir());
        HtmlResourceUtils.prepareHtmlResource(ReadingActivity.this, EbookApplication.getCssDir());
    }

    private String getBookIdFromExtras() {
        return getIntent().getStringExtra(EXTRA_BOOK_ID);
    }

    /**
     * When no database row matches the id, no opener is started and no callback follows, so the
     * activity shows no book.
     */
    private void prepareBook() {
        String bookId = getBookIdFromExtras();
        BookDB bookDbEntity = BookDBTable.getInstance().findBookById(bookId);
        if(bookDbEntity != null) {
            mBookAsyncOpener = new BookAsyncOpener(this, bookDbEntity);
            mBookAsyncOpener.setOpenListener(this);
            mBookAsyncOpener.execute();
        }
    }

    @Override
    public void onOpenBookFailed(Exception exception) {
        // A failed open shows a short message and closes the activity.
        Toast.makeText(this, R.string.file_unknown, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onOpenedBook(Book book, BookState bookState) {
        mBook = book;
        mBookState = bookState;

        // The reading session start is stored in whole seconds (milliseconds divided by 1000);
        // onResume resets it the same way.
        mBookState.setCurrentStartReadingTimestamp(System.currentTimeMillis() / 1000L);

        mReadingActionBar.setTitle(book.getTitle());

        reCreateHtmlResources();

        // Chapter state must be ready before the pager is built, because the pager is given
        // mBookState in initBookView.
        prepareChapters();

        setViewForScrollDirection();

        // An image position, when one was saved, takes priority over the saved character offset.
        if(bookState.hasImageOffset()) {
            goToPlaceInBook(bookState.getLastReadChapter(), bookState.getImageOffset());
        } else {
            goToPlaceInBook(bookState.getLastReadChapter(), bookState.getLastStartOffset(), EpubView.START_OFFSET);
        }
    }

    /**
     * Chooses between page mode and measuring mode from what is stored. If the chapter counts and
     * the bookmark pages both match, the bar shows pages; if only the chapters match, the bar
     * shows pages and the bookmark pages are measured again; if fewer chapters are stored than the
     * book has, the bar counts chapters and measuring resumes; otherwise the stored rows are
     * deleted and measuring starts at zero. For example, with 12 chapters and 5 stored rows, the
     * bar gets a maximum of 12 and a position of 5.
     */
    private void prepareChapters() {
        // A fresh array with one slot per chapter; onChapterMeasured fills it as chapters are
        // measured.
        mBookState.setChapterCharacterCount(new int[mBookState.getChaptersCount()]);
        mBookState.refreshBookmarksFromDb(mReaderState);
        boolean bookmarkComplete = mBookState.bookmarkAndPagesSizeMatch();
        mBookState.setChapterLengthsStateFromDb();
        // The stored chapter rows are fetched with the current reader state passed in, and their
        // number is compared against the book's chapter count.
        Chapter[] chapters = mBookState.getBookDbEntity().getChaptersForSettings(mReaderState);
        boolean chaptersComplete = mBookState.chaptersCountMatch(chapters.length);

        boolean allComplete = chaptersComplete && bookmarkComplete;

        mBookState.setChaptersState(chapters);

        if(allComplete) {
            prepareProgressSeekBar(chapters);
        } else if(chaptersComplete) {
            prepareProgressSeekBar(chapters);
            mMeasureView.measure(mBook, mBookState);
        } else if(chapters.length < mBookState.getChaptersCount()) {
            mBookState.setChaptersState(chapters);
            setPageSelected(chapters.length);
        } else{ // delete all measure data
            DatabaseTable.deleteRows(chapters);
            setPageSelected(0);
        }
        // The table of contents is rebuilt last, after the chapter state has been set.
        buildTableOfContents();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The page is captured first, before any state is rebuilt, because it keys the orientation
        // page map below.
        mPageInOtherOrientation = mReadingProgressBar.getCurrentPage();

        if(mBookState != null) {
            // Saves the place while the old pager and views are still current.
            saveCurrentBookStateToDb();
        }
        super.onConfigurationChanged(newConfig);
        mReadingProgressBar.invalidate();
        // The reader state is created anew and filled with the new screen size and orientation.
        prepareReaderState();
        preparePhysicalScreenSettings();
        // A book still being opened is prepared for the new screen by onOpenedBook.
        if(mBookState == null) {
            return;
        }
        reCreateHtmlResources();
        prepareChapters();

        // The map gives a global page for the new orientation, which is then made relative to the
        // current chapter.
        int pageNumber;
        if(mReaderState.screenOrientationIsHorizontal()) {
            pageNumber = PAGES_MAPPING.getHorizontalPage(mPageInOtherOrientation);
        } else {
            pageNumber = PAGES_MAPPING.getVerticalPage(mPageInOtherOrientation);
        }

        // Subtracts the pages of the chapters before the current one; for example, with chapters
        // of 10 and 8 pages, current chapter 2 and mapped page 21, the page inside the chapter is
        // 3. A result of zero or less is passed on unchanged.
        int firstPage = 0;
        for (int i = 0; i < getCurrentChapter(); i++) {
            firstPage += mBookState.getPagesCountFor(i);
        }
        if(pageNumber>0) pageNumber -= firstPage;

        if(mBookView instanceof MyViewPager) {
            ((MyViewPager)mBookView).refresh(mImageId, pageNumber);
        } else {
            ((MyVerticalViewPager)mBookView).refresh(mImageId, pageNumber);
        }

        // An open table-of-contents or bookmark dialog is closed and reopened, so it is built with
        // a fresh state bundle for the new configuration.
        if(mTocDialog!=null && mTocDialog.isVisible()) {
            mTocDialog.dismiss();
            showTableOfContentDialog();
        } else if(mBookmarkDialog!=null && mBookmarkDialog.isVisible()) {
            mBookmarkDialog.dismiss();
            showBookmarkListDialog();
        }
    }

    /**
     * Both bars start hidden and appear only through toggleControls; the measuring view is given
     * the orientation and reports back to this activity.
     */
    private void initViews() {
        mReadingActionBar = (ReadingActionBar) findViewById(R.id.reading_action_bar);
        mReadingProgressBar = (ReadingProgressBar) findViewById(R.id.reading_progress_bar);
        mReadingContainer = (ViewGroup) findViewById(R.id.scrolling);
        mMeasureView = (MeasureChapterView) findViewById(R.id.measure_view);
        mMeasureView.setOrientation(mReaderState.getOrientation());
        mMeasureView.setCounterListener(this);
        mReadingProgressBar.hide();
        mReadingActionBar.hide();
    }

    /**
     * Moves the current marker from the previous chapter view to the one the pager now shows, then
     * updates the page number, the offsets and the bookmark marker for it. It runs once the
     * pager's first child is laid out.
     */
    public void setUpEpubView() {
        if(mEpubView!=null) {
            mEpubView.setCurrent(false);
        }

        // Builds the pager on demand when none exists yet.
        if(mBookView == null) {
            initBookView();
        }
        mEpubView = ViewPagerSupport.getCurrentView(mBookView);
        if(mEpubView!=null) {
            mEpubView.setCurrent(true);
            mEpubView.invalidate();
            mEpubView.setOnLinkToPageClickListener(this);
            notifyPageChanged();
            setOffsets(mEpubView.getChapterNumber(), mEpubView.getStartChar(), mEpubView.getEndChar());
        }
    }

    /**
     * Hands the book's table of contents to the book state, together with the database entity and
     * reader state, to rebuild its entries.
     */
    private void buildTableOfContents() {
        List<TOCReference> toc = mBook.getTableOfContents().getTocReferences();
        mBookState.refreshTableOfContents(toc, mBookState.getBookDbEntity(), mReaderState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        EbookApplication.getTracker().changeActivity(this);
        // Starts a new reading session only once a book is open.
        if(mBookState != null) {
            mBookState.setCurrentStartReadingTimestamp(System.currentTimeMillis() / 1000L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mBookState != null) {
            saveCurrentBookStateToDb();
        }
    }

    /**
     * Gathers the visible chapter (0 when no view is current), the offsets, the reading time and
     * the progress, then writes both the book row and the reading progress. When no pager exists,
     * one is inflated first just to read the current view.
     */
    private void saveCurrentBookStateToDb() {
        if(mBookView==null) {
            initBookView();
        }
        EpubView epubView = ViewPagerSupport.getCurrentView(mBookView);
        int chapterNumber = 0;
        if (epubView != null) {
            chapterNumber = epubView.getChapterNumber();
        }
        mBookState.updateChapterNumber(chapterNumber);
        mBookState.updateOffsets();
        mBookState.updateCurrentReadingTime();
        // The measuring flag is passed along because the progress depends on whether the total
        // page count is known yet.
        mBookState.updateReadingProgress(mReaderState.isMeasuring());
        mBookState.saveBookDbEntity();
        mBookState.saveReadingProgress();
    }

    /**
     * Builds the new pager, waits for its first child before hooking up the current view, and then
     * sets up the progress bar for the book.
     */
    private void setViewForScrollDirection() {

        initBookView();

        checkIfFirstElementIsReady(mBookView);

        mReadingProgressBar.setup(mBookState, this);

    }

    /**
     * Removes any earlier pager, inflates the layout for the current scroll type, gives the pager
     * the book, the state and the shared page listener, and then adds it to the container.
     */
    private void initBookView() {
        mReadingContainer.removeAllViews();
        View view = inflateScrollForOrientation(mReadingContainer);
        if (view != null) {
            mReadingProgressBar.setOrientation(mReaderState.getScrollType());
            if (mReaderState.scrollIsHorizontal()) {
                mBookView = (MyViewPager) view.findViewById(R.id.epub_view_pager);
                ((MyViewPager) mBookView).setBook(mBook, mBookState);
                ((MyViewPager) mBookView).setOnPageChangeListener(mPagerListener);
            } else {
                // The vertical layout's view is looked up as VerticalViewPager and used below as
                // MyVerticalViewPager.
                mBookView = (VerticalViewPager) view.findViewById(R.id.epub_view_vertical_pager);
                ((MyVerticalViewPager) mBookView).setBook(mBook, mBookState);
                ((MyVerticalViewPager) mBookView).setOnPageChangeListener(mPagerListener);
            }
            setBackgroundForSkin(mReaderState.getSkin());
            mReadingContainer.addView(view);
        }
    }

    private View inflateScrollForOrientation(ViewGroup scroll) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot set to false, so the view joins the container only after
        // setup, through addView in initBookView.
        return mReaderState.scrollIsHorizontal() ? layoutInflater.inflate(R.layout.scroll_horizontal, scroll, false)
                : layoutInflater.inflate(R.layout.scroll_vertical, scroll, false);
    }

    /**
     * The listener fires on each global layout until the pager has at least one child, then
     * removes itself (through the newer method name from API 16, the older one before that), so
     * setUpEpubView runs once for each pager.
     */
    private void checkIfFirstElementIsReady(final View v) {
        ViewTreeObserver vto = v.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    ViewGroup vg = (ViewGroup) v;
                    int childCount = vg.getChildCount();
                    if (childCount > 0) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        setUpEpubView();
                    }
                }
            });
        }
    }

    /**
     * Switches the bar to page mode: its maximum is the total page count minus 1, so positions run
     * from 0 to n−1, and the footer shows the computed page.
     */
    private void prepareProgressSeekBar(Chapter[] chapters) {
        mBookState.setChaptersState(chapters);
        int page = calculatePageNumber();
        mReadingProgressBar.setMax(CustomSeekbar.STATE_USER, mBookState.getPageNumber() - 1);
        mReadingProgressBar.setFooterPageNumber(mReaderState, page);
        mReaderState.setIsMeasuring(false);
    }

    /**
     * Switches the bar to chapter-counting mode: its maximum is the chapter count and its position
     * is the number of chapters already measured. Page numbers are hidden while the measuring flag
     * is set.
     */
    private void setPageSelected(int progress) {
        mReadingProgressBar.setMax(CustomSeekbar.STATE_PROGRESS, mBookState.getChaptersCount());
        mReadingProgressBar.setCurrentPage(progress);

        mMeasureView.measure(mBook, mBookState);
        mReadingProgressBar.hidePageNumbers();
        mReaderState.setIsMeasuring(true);
    }

    @Override
    public void onStopTrackingTouch(View view) {
        // While its state is 0 the bar counts measured chapters, not a page to go to.
        if(mReadingProgressBar.getState() == CustomSeekbar.STATE_PROGRESS) {
            return;
        }
        // In page mode, releasing the bar jumps to the global page it was dragged to.
        int currentPage = mReadingProgressBar.getCurrentPage();
        goToPage(currentPage);
    }



    /**
     * Converts a global page into a chapter and a page inside that chapter from the per-chapter
     * page counts, then opens it as a page position.
     */
    private void goToPage(int page) {
        int chapter = BookUtils.chapterForPage(mBookState.getChapterPagesCount(), page);
        int pageInChapter = BookUtils.pageInChapter(mBookState.getChapterPagesCount(), page);
        goToPlaceInBook(chapter, pageInChapter, EpubView.START_PAGE);
    }

    /**
     * Each dialog gets the reader state, the bookmark-page map and the book id as arguments.
     */
    private Bundle makeStatesBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ReaderState.BUNDLE_READER_STATE, mReaderState);
        bundle.putSerializable(BookState.BUNDLE_BOOKMARK_PAGES_MAP, mBookState.getBookmarkPages());
        bundle.putString(BookState.BUNDLE_BOOK_ID, mBookState.getBookDbEntityId());
        return bundle;
    }

    private void showOptionsDialog() {
        FragmentManager fm = getFragmentManager();
        ReaderOptions dialog = new ReaderOptions();
        dialog.setArguments(makeStatesBundle());
        dialog.show(fm, "fragment_edit_name");
    }

    private void showCategoriesMenuDialog() {
        FragmentManager fm = getFragmentManager();
        BookMenu dialog = new BookMenu();
        dialog.setArguments(makeStatesBundle());
        dialog.show(fm, "fragment_edit_name");
    }

    /**
     * The dialog is kept in a field so onConfigurationChanged can detect it and reopen it.
     */
    private void showTableOfContentDialog() {
        FragmentManager fm = getFragmentManager();
        mTocDialog = new TocListMenu();
        mTocDialog.setOnLinkToPageClickListener(this);
        mTocDialog.setBook(mBook, mBookState.getBookTableOfContents());
        mTocDialog.setChapters(mBookState.getChapters());
        mTocDialog.setArguments(makeStatesBundle());
        mTocDialog.show(fm, "fragment_edit_name");
    }

    /**
     * Kept in a field for the same reopen check on configuration change.
     */
    private void showBookmarkListDialog() {
        FragmentManager fm = getFragmentManager();
        mBookmarkDialog = new BookmarkList();
        mBookmarkDialog.setOnBookmarkClickedListener(this);
        mBookmarkDialog.setArguments(makeStatesBundle());
        mBookmarkDialog.setBook(mBook, mBookState.getBookTableOfContents());
        mBookmarkDialog.show(fm, "fragment_edit_name");
    }

    /**
     * Converts the stored brightness through Styles into the window's screenBrightness.
     */
    private void setBrightnessOfDisplay(int brightness) {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = Styles.convertBrightnessValue(brightness);
        getWindow().setAttributes(layout);
    }

    /**
     * Runs on the UI thread, so it can be called from any thread.
     */
    public void toggleControls() {
        ReadingActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mReadingActionBar.toggle();
                mReadingProgressBar.toggle();
            }
        });
    }

    /**
     * Only the first report for a chapter counts, since its stored page count is still 0. It saves
     * a Chapter row, the page and character counts (characters only when not negative), adds the
     * pages to the total and marks the chapter as the last measured. For example, if chapter 3
     * reports 14 pages while the total is 40, the total becomes 54.
     */
    @Override
    public void onChapterMeasured(int chapterNumber, int currentPagesCount, int characterCount) {
        if (mBookState.getPagesCountFor(chapterNumber) == 0) {
            Chapter chapter = new Chapter(mBookState.getBookDbEntityId(), chapterNumber, currentPagesCount, mReaderState);
            chapter.save();
            mBookState.setPagesCountFor(chapterNumber, currentPagesCount);
            if(characterCount >= 0) mBookState.setChapterCharacterCountFor(chapterNumber, characterCount);
            mBookState.increasePageNumberBy(currentPagesCount);
            mBookState.setLastMeasuredChapter(chapterNumber);
            // Posted to the bar's thread; the bar moves forward by one chapter only while it is
            // still in chapter-counting mode.
            mReadingProgressBar.post(new Runnable() {
                @Override
                public void run() {
                    if (mReadingProgressBar.getState() == CustomSeekbar.STATE_PROGRESS) {
                        mReadingProgressBar.setCurrentPage(mReadingProgressBar.getCurrentPage() + 1);
                    }
                }
            });
        }
    }

    @Override
    public void onChapterMeasured(Map<String, Integer> map) {
        mBookState.addMap(map);
    }

    /**
     * Clears the measuring flag, then on the bar's thread switches to page mode with the now
     * complete total, shows the current page and rebuilds the table of contents.
     */
    @Override
    public void onMeasureFinished() {
        mReaderState.setIsMeasuring(false);
        mReadingProgressBar.post(new Runnable() {
            @Override
            public void run() {
                int page = calculatePageNumber();
                mReadingProgressBar.setMax(CustomSeekbar.STATE_USER, mBookState.getPageNumber() - 1);
                mReadingProgressBar.setCurrentPage(page);
                mReadingProgressBar.setFooterPageNumber(mReaderState, page);
                buildTableOfContents();
            }
        });
    }

    /**
     * The global page is the sum of the page counts of all chapters before the current one, plus
     * the page inside the visible chapter view. For example, with chapters of 10 and 8 pages and
     * page 3 of chapter 2, the result is 21.
     */
    private int calculatePageNumber() {
        int page = 0;
        for (int i = 0; i < getCurrentChapter(); i++) {
            page += mBookState.getPagesCountFor(i);
        }

        View currentView = null;
        if(mBookView instanceof MyViewPager) {
            currentView = ((MyViewPager)mBookView).getCurrentView();
        } else if (mBookView instanceof MyVerticalViewPager){
            currentView = ((MyVerticalViewPager)mBookView).getCurrentView();
        }
        if (currentView != null) {
            page += ((EpubView) currentView).getPageInChapter();
        }
        return page;
    }

    /**
     * Skipped while measuring, because the page totals are not complete yet.
     */
    public void notifyPageChanged() {
        if (!mReaderState.isMeasuring()) {
            int currentPage = calculatePageNumber();
            mReadingProgressBar.setCurrentPage(currentPage);
            mReadingProgressBar.setFooterPageNumber(mReaderState, currentPage);
            mBookState.setCurrentPage(currentPage);
        }
    }

    /**
     * Reports for any chapter other than the pager's current one are ignored. When endChar is
     * smaller than startChar, the end is taken as the chapter's character count; for example,
     * start 4000 and end −1 in a chapter of 4500 characters store the range 4000 to 4500.
     */
    public void setOffsets(int chapter, int startChar, int endChar) {
        if (chapter == getCurrentChapter()) {
            int end;
            if (endChar < startChar)
                end = mBookState.getChapterCharacterCountFor(chapter);
            else
                end = endChar;
            mBookState.setStartOffset(startChar, end);

            showBookmarksOnCurrentPage();
        }
    }

    /**
     * Records an image position instead of a character range, under the same check on the current
     * chapter.
     */
    public void setOffsets(int chapter, String imageId) {
        if (chapter == getCurrentChapter()) {
            mBookState.setImageOffset(imageId);
            showBookmarksOnCurrentPage();
        }
    }

    /**
     * Looks up whether a bookmark falls on the current chapter and offsets, then updates both the
     * action-bar marker and the book state.
     */
    private void showBookmarksOnCurrentPage() {
        boolean hasBookmarkForPage = BookmarkTable.getInstance().hasBookmarkForPage(mBookState, getCurrentChapter());
        mReadingActionBar.settleBookMarker(hasBookmarkForPage);
        mBookState.setHasBookmark(hasBookmarkForPage);
    }

    /**
     * With horizontal scrolling, a tablet device and a landscape screen, the page is doubled (7
     * becomes 14); otherwise it is returned unchanged.
     */
    private int getFirstColumnOnPage(int page) {
        int result = page;
        if (mReaderState.scrollIsHorizontal() && mReaderState.deviceIsTablet()
                && mReaderState.screenOrientationIsHorizontal()) {
            result = result*2;
        }
        return result;
    }

    /**
     * The skin's background color is applied to the container and, once one exists, to the pager.
     */
    private void setBackgroundForSkin(Skin newSkin) {
        int color = this.getResources().getColor(newSkin.getBackgroundColorId());
        mReadingContainer.setBackgroundColor(color);
        if(mBookView != null) {
            mBookView.setBackgroundColor(color);
        }
    }

    /**
     * Deletes the bookmark matching the book, the current chapter and the current start and end
     * offsets.
     */
    @Override
    public void onRemoveBookmark() {
        BookmarkTable.getInstance().delete(this, mBookState.getBookDbEntityId(), getCurrentChapter(), mBookState.getStartOffset(), mBookState.getEndOffset());
        mBookState.setHasBookmark(false);
    }

    /**
     * Saves a bookmark at the current start offset. A page entry is added only when measuring is
     * finished or the bookmark's chapter has already been measured. While measuring, the page is
     * computed fresh, because notifyPageChanged does not update the stored current page then.
     */
    @Override
    public void onAddBookmark() {
        Bookmark bookmark = new Bookmark(mBookState.getBookDbEntityId(), getCurrentChapter(), mBookState.getStartOffset());
        bookmark.save();
        mBookState.setHasBookmark(true);
        if(!mReaderState.isMeasuring() || bookmark.getChapterNumber() <= mBookState.getLastMeasuredChapter()) {
            int page;
            if(mReaderState.isMeasuring()) {
                page = calculatePageNumber();
            } else {
                page = mBookState.getCurrentPage();
            }
            page = getFirstColumnOnPage(page);
            BookmarkPage bmPage = new BookmarkPage(bookmark.getId(), page, mReaderState);
            bmPage.save();
            mBookState.addToBookmarkPages(bookmark.getId(), page);
        }
    }

    @Override
    public void onReaderOptionsClick() {
        showOptionsDialog();
    }

    @Override
    public void onBookMenuClick() {
        showCategoriesMenuDialog();
    }


    /**
     * Passes the request to whichever pager type is shown; from tells it whether place is a
     * character offset or a page.
     */
    public void goToPlaceInBook(int chapter, int place, int from) {
        if (mBookView instanceof MyViewPager) {
            ((MyViewPager)mBookView).goToPlace(chapter, place, from);
        } else {
            ((MyVerticalViewPager)mBookView).goToPlace(chapter, place, from);
        }
    }

    /**
     * Opens the chapter at the element with the given image id.
     */
    public void goToPlaceInBook(int chapter, String imageId) {
        if (mBookView instanceof MyViewPager) {
            ((MyViewPager)mBookView).goToPlace(chapter, imageId);
        } else {
            ((MyVerticalViewPager)mBookView).goToPlace(chapter, imageId);
        }
    }


    /**
     * The pager's current item index, used throughout as the chapter number.
     */
    public int getCurrentChapter() {
        return ViewPagerSupport.getCurrentItem(mBookView);
    }

    private void openUrl(String path) {
        // A link without '#' opens the start of its chapter. With '#', the chapter is looked up by
        // the file part and the part after the first '#' is the id to find inside the chapter.
        if(!path.contains("#")) {
            int chapterNumber = BookUtils.getChapterNumberByUrl(mBookState.getBookChapters(), path);
            goToPlaceInBook(chapterNumber, 0, EpubView.START_PAGE);
        } else {
            // For example, "chapter2.xhtml#note5" gives the file "chapter2.xhtml" and the id
            // "note5".
            String idFragment = path.split("#")[1];
            int chapterNumber = BookUtils.getChapterNumberByUrl(mBookState.getBookChapters(), path.split("#")[0]);
            goToPlaceInBook(chapterNumber, idFragment);
        }
    }



    @Override
    public void onBookMarkItem() {
        showBookmarkListDialog();
    }

    @Override
    public void onTableOfContentsItem() {
        showTableOfContentDialog();
    }

    public ReaderState getReaderState() {
        return mReaderState;
    }

    /**
     * A new font changes the layout, so resources are regenerated, the chapter state is prepared
     * again (which may restart measuring) and the chapters are reloaded.
     */
    @Override
    public void onFontChange(int fontNumber) {
        MyLog.d(TAG, "onFontChange " + fontNumber);
        mReaderState.setFont(this, fontNumber);
        reCreateHtmlResources();
        prepareChapters();
        ViewPagerSupport.reloadChapters(mBookView, false);
    }

    /**
     * Handled the same way as a font change.
     */
    @Override
    public void onFontSizeChange(int fontSize) {
        mReaderState.setFontSize(this, fontSize);
        reCreateHtmlResources();
        prepareChapters();
        ViewPagerSupport.reloadChapters(mBookView, false);
    }

    /**
     * The skin is saved to preferences and to the reader state, the colors and resources are
     * updated, and the views are reloaded. prepareChapters is not called here, so the stored page
     * counts are kept.
     */
    @Override
    public void onStyleChange(Skin newSkin) {
        MyLog.d(TAG, "onStyleChange " + newSkin);
        mSharedPrefHelper.setSkin(newSkin);
        mReaderState.setSkin(ReadingActivity.this, newSkin);
        setBackgroundForSkin(newSkin);
        mReadingActionBar.changeSkin(newSkin);

        reCreateHtmlResources();
        mReadingProgressBar.changeSkin(newSkin);

        ViewPagerSupport.reload(mBookView);

    }

    @Override
    public void onBrightnessChange(int brightness) {
        MyLog.d(TAG, "onBrightnessChange " + brightness);
        mReaderState.setBrightness(ReadingActivity.this, brightness);
        setBrightnessOfDisplay(brightness);
    }

    /**
     * The current chapter and start offset are copied into the last-read fields before the pager
     * is replaced, then the new pager is opened at that place in the same way as onOpenedBook.
     */
    @Override
    public void onScrollModeChange(String scrollMode) {
        MyLog.d(TAG, "onScrollModeChange " + scrollMode);
        mReaderState.setScrollType(ReadingActivity.this, scrollMode);
        reCreateHtmlResources();
        mBookState.setLastReadChapter(getCurrentChapter());
        mBookState.setLastStartOffset(mBookState.getStartOffset());
        prepareChapters();
        setViewForScrollDirection();

        if(mBookState.hasImageOffset()) {
            goToPlaceInBook(mBookState.getLastReadChapter(), mBookState.getImageOffset());
        } else {
            goToPlaceInBook(mBookState.getLastReadChapter(), mBookState.getLastStartOffset(), EpubView.START_OFFSET);
        }
    }

    /**
     * Opens the bookmark's chapter at its stored character offset.
     */
    @Override
    public void onBookmarkClick(Bookmark bookmark) {
        goToPlaceInBook(bookmark.getChapterNumber(), bookmark.getOffset(), EpubView.START_OFFSET);
    }

    /**
     * The table of contents supplies a global page number.
     */
    @Override
    public void onTocItemClick(int pageNumber) {
        goToPage(pageNumber);
    }

    @Override
    public void onInnerLinkClick(String innerLink) {
        openUrl(innerLink);
    }

    /**
     * If the book is still opening when the activity is destroyed, the opener is cancelled and
     * asked to interrupt.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBookAsyncOpener!=null && !mBookAsyncOpener.isFinished()) {
            mBookAsyncOpener.cancel(true);
        }
    }

    /**
     * Records a pair of global page numbers in PAGES_MAPPING: the new page's global number (the
     * pages before the current chapter plus newPage) and mPageInOtherOrientation, with the
     * argument order depending on the orientation. For example, in landscape with 18 earlier
     * pages, newPage 3 and a saved other-orientation page of 15, it calls addPage(15, 21). A
     * negative page is not recorded, and the image id is cleared in every case.
     */
    public void savePage(int newPage) {
        if(newPage >= 0) {
            int firstPage = 0;
            for (int i = 0; i < getCurrentChapter(); i++) {
                firstPage += mBookState.getPagesCountFor(i);
            }
            if (mReaderState.screenOrientationIsHorizontal()) {
                PAGES_MAPPING.addPage(mPageInOtherOrientation, firstPage + newPage);
            } else {
                PAGES_MAPPING.addPage(firstPage + newPage, mPageInOtherOrientation);
            }
        }
        mImageId = "";
    }
}
