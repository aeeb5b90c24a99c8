/*
 * Abstract WebView that shows one EPUB chapter and bridges its JavaScript to the reading activity.
 * A chapter is loaded through one of the loadUrl overloads, which record a start type. Once the
 * page reports that it has been measured, onChapterMeasured replays that start as a page, a
 * character offset or an anchor jump. Page script calls back through the js2java interface for
 * taps, links, notes and visible character offsets, and these reach the activity or pager on the
 * UI thread. Scrolling is animated by a Scroller with quintic easing, while paging, flinging and
 * snapping are left to subclasses.
 */
package pl.quanenex.epubreader.view.epub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import nl.siegmann.epublib.domain.Book;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.activity.ReadingActivity;
import pl.quanenex.epubreader.debug.MyLog;
import pl.quanenex.epubreader.js.JsHelper;
import pl.quanenex.epubreader.listener.OnLinkToPageClickListener;
import pl.quanenex.epubreader.styles.Skin;
import pl.quanenex.epubreader.styles.Styles;
import pl.quanenex.epubreader.utils.ColorUtils;
import pl.quanenex.epubreader.utils.ScreenMeasurer;
import pl.quanenex.epubreader.view.Scroller;
import pl.quanenex.epubreader.view.pager.ChaptersPager;
import pl.quanenex.epubreader.view.popup.FullScreenNotePopupWindow;
import pl.quanenex.webviewselection.BTWebView;

public abstract class EpubView extends BTWebView implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener, Scroller.ScrollerListener {

    /**
     * Start types recorded by the loadUrl overloads and read in onChapterMeasured. START_NONE
     * makes onChapterMeasured do nothing.
     */
    public static final int START_NONE = 0;
    public static final int START_PAGE = 1;
    public static final int START_OFFSET = 2;
    public static final int START_HASH = 3;

    public static final String TAG = EpubView.class.getSimpleName();


    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;

    protected ReadingActivity mActivity;
    protected ChaptersPager chaptersPager;
    protected boolean mFirst;
    protected boolean mLast;

    protected Scroller mScroller;
    protected VelocityTracker mVelocityTracker;
    protected int mTouchSlop;
    protected int mMaximumVelocity;
    protected float mLastMotionX;
    protected float mMoveXLast;

    protected float mLastMotionY;
    protected float mMoveYLast;

    protected GestureDetectorCompat mGestureDetector;

    /**
     * Set to true again by onPageStarted. While it is true, canScrollHorizontally always reports
     * true.
     */
    protected boolean mIsLoading = true;
    protected boolean mIsScrolling = true;
    protected int mTouchState;

    protected int mScrollDiffX;
    protected int mScrollDiffY;

    protected boolean startedScroll;

    /**
     * Holds a page number for START_PAGE or a character offset for START_OFFSET. startHash is used
     * only for START_HASH.
     */
    protected int startPageOrOffset = 0;
    protected String startHash;
    protected int mStartType;

    protected boolean mHasFling = false;

    // an indicator to track which of the webviews is currently the one
    // the user is interested in
    protected boolean mIsCurrent = false;

    // To prevent the view from being updated twice
    // for the same scroll value
    protected int mPreviousScroll = -1;

    /**
     * Page size in physical pixels after measurePageWidth or refresh. Inside refresh it briefly
     * holds density-divided values while the CSS call is built.
     */
    protected int mPageWidth = 0;
    protected int mPageHeight = 0;
    protected int mChapterSizeInPixels = 0;

    /**
     * Character range of the visible text, as last reported by JavaScript through setOffsets.
     */
    private int mStartChar = 0;
    private int mEndChar = 0;
    private int mPageInChapter;
    private int mChapterNumber;
    private Book mBook;
    private FullScreenNotePopupWindow mNotePopup;

    public EpubView(final Context context) {
        super(context);
        init(getContext());
    }

    public EpubView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(getContext());
    }

    public EpubView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(getContext());
    }

    public int getChapterSizeInPixels() {
        return mChapterSizeInPixels;
    }

    public ReadingActivity getActivity() {
        return mActivity;
    }

    public void setChaptersPager(ChaptersPager viewPager) {
        chaptersPager = viewPager;
    }

    public int getPageInChapter() {
        return mPageInChapter;
    }

    /**
     * Integer division by the screen width, or by the height when not horizontal, gives the
     * zero-based page. For example, scrollX 2160 on a 1080-pixel-wide screen gives page 2, and a
     * mid-swipe 1500 truncates to page 1.
     */
    public void setPageInChapter(int scrollX, boolean isHorizontal) {
        ScreenMeasurer screenMeasurer = new ScreenMeasurer(getContext());
        mPageInChapter = scrollX / (isHorizontal ? screenMeasurer.screenWidthInPixel : screenMeasurer.screenHeightInPixel);
    }

    public void setBook(Book book) {
        mBook = book;
    }

    public int getStartChar() {
        return mStartChar;
    }

    public int getEndChar() {
        return mEndChar;
    }

    public void setChapterNumber(int num) {
        mChapterNumber = num;
    }

    public int getChapterNumber() {
        return mChapterNumber;
    }

    public boolean isCurrent() {
        return mIsCurrent;
    }

    public void setCurrent(boolean isCurrent) {
        this.mIsCurrent = isCurrent;
    }

    protected void init(Context context) {
        // The context must be a ReadingActivity or this cast throws. mActivity is assigned first
        // because measurePageWidth and the later steps go through it.
        mActivity = (ReadingActivity) context;
        mNotePopup = new FullScreenNotePopupWindow(mActivity, this);

        measurePageWidth();
        setWebView();
        initGestureDetector();
        initScroller();
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    private void initScroller() {
        // initialize scroller that manages asynchronous scrolling
        mScroller = new Scroller(getContext(), new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                // quintic ease-out
                t -= 1.0f;
                return t * t * t * t * t + 1;
            }
        });
        // The Scroller reports completion through onScrollFinished, which does nothing in this
        // class.
        mScroller.setScrollerListener(this);
    }

    private void initGestureDetector() {
        mGestureDetector = new GestureDetectorCompat(getContext(), this);
        mGestureDetector.setOnDoubleTapListener(this);
    }

    @JavascriptInterface
    public void onHeadersFind(String[] headers, int[] values) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setWebView() {
        // JavaScript must be enabled both for the JsHelper scripts sent through loadUrl and for
        // the js2java callbacks below.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.setWebChromeClient(new WebChromeClient());
        this.setWebViewClient(new MyClient());

        // Exposes this view's @JavascriptInterface methods to page scripts under the name js2java.
        addJavascriptInterface(this, "js2java");
    }

    @JavascriptInterface
    public void bodyClicked() {
        mActivity.toggleControls();
    }

    @JavascriptInterface
    public void imageClicked(String image, String ref) {
        mActivity.startViewImageActivity(image, ref);
    }

    @JavascriptInterface
    public void linkClicked(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    getContext().startActivity(intent);
                } else {
                    notifyInnerLinkClick(url);
                }
            }
        });

    }

    /**
     * Loads the referenced note into the full-screen popup, styled with the reader's current skin,
     * on the UI thread.
     */
    @JavascriptInterface
    public void noteLinkClicked(final String chapterHref, final String href) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Skin skin = mActivity.getReaderState().getSkin();
                mNotePopup.loadNote(chapterHref, href, skin);
            }
        });
    }

    @JavascriptInterface
    public abstract void jsPageSet(final String el);

    /**
     * Ignores repeated reports of the same scroll position. For a new position it tells the pager
     * which page is shown, asks JavaScript for fresh offsets, then redraws. onPageStarted resets
     * mPreviousScroll to -1, so the first position after each load is always handled.
     */
    protected void scrollFinished(final int scroll) {
        if (scroll != mPreviousScroll) {
            mPreviousScroll = scroll;

            chaptersPager.notifyPage(this);

            calculateOffsets();
            invalidate();
        }
    }

    protected void endScroll() {
        startedScroll = false;
    }

    /**
     * The result comes back asynchronously through setOffsets.
     */
    protected void calculateOffsets() {
        loadUrl(JsHelper.getOffsets());
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Animates from the current scrollX by whole screen widths over 1000 ms, and a negative pages
     * value moves left. postInvalidate schedules a redraw and can be called from any thread.
     */
    public void smoothScrollBy(int pages) {
        MyLog.d(TAG, "smoothScrollBy pages: " + pages);
        mIsScrolling = true;
        ScreenMeasurer screenMeasurer = new ScreenMeasurer(getContext());
        mScroller.startScroll(getScrollX(), 0, pages * screenMeasurer.screenWidthInPixel, 0, 1000);
        postInvalidate();
    }

    public abstract void scrollToPage(int i);

    public abstract void scrollBy(int pages);

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public abstract boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    /**
     * EpubViewVertical instances get JsHelper.jumpToVertical, and every other subclass gets the
     * plain jumpTo.
     */
    private void goToHash(final String hash) {
        if (this instanceof EpubViewVertical) {
            loadUrl(JsHelper.jumpToVertical(hash));
        } else {
            loadUrl(JsHelper.jumpTo(hash));
        }
    }

    /**
     * The JavaScript side finds the page that holds the given character offset.
     */
    public void scrollToOffset(int value) {
        loadUrl(JsHelper.getPageByOffset(value));
    }

    public void scrollToHash(String value) {
        loadUrl(JsHelper.jumpTo(value));
    }

    public void scrollToFirstPage() {
        scrollTo(0, 0);
    }

    public abstract void scrollToLastPage();

    @JavascriptInterface
    public abstract void scrollToPage(String hash);

    protected abstract void snapToPage(int nextScrollX);

    protected abstract void firstPage();

    protected abstract void lastPage();

    /**
     * Runs after the chapter has been measured and replays the start recorded by the last loadUrl
     * overload. Posting moves the work from the JavaScript thread onto this view's UI thread. The
     * pageCount argument is not read.
     */
    @JavascriptInterface
    public void onChapterMeasured(String pageCount) {
        MyLog.i(TAG, "WebViewClient pageFinished, start type: " + mStartType);

        post(new Runnable() {
            public void run() {
                // START_NONE, which is set by plain navigations, refresh and reload, matches no
                // case, so nothing is replayed.
                switch (mStartType) {
                    case START_PAGE:
                        loadUrl(JsHelper.goToPage(startPageOrOffset));
                        break;
                    case START_OFFSET:
                        loadUrl(JsHelper.goToOffset(startPageOrOffset));
                        break;
                    case START_HASH:
                        goToHash(startHash);
                        break;
                }
            }
        });
    }


    /**
     * Both values arrive as strings and are parsed on the UI thread before the activity receives
     * the chapter number and range. A malformed value is logged and the activity is not notified.
     * If only endChar is malformed, mStartChar already holds the new start.
     */
    @JavascriptInterface
    public void setOffsets(final String startChar, final String endChar) {
        MyLog.d(TAG, "offsets start: " + startChar + " end: " + endChar);

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    mStartChar = Integer.parseInt(startChar);
                    mEndChar = Integer.parseInt(endChar);
                    mActivity.setOffsets(mChapterNumber, mStartChar, mEndChar);

                } catch (NumberFormatException e) {
                    MyLog.e(TAG, e);
                }
            }
        });

    }

    @JavascriptInterface
    public void onChapterMeasured2(String count, String[] ids, int[] pages) {
    }

    /**
     * Forwards the raw offset string together with the chapter number. A NumberFormatException
     * raised during the call is logged instead of propagated.
     */
    @JavascriptInterface
    public void setImageOffset(final String offset) {
        MyLog.d(TAG, "offsets image start: " + offset);

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    mActivity.setOffsets(mChapterNumber, offset);
                } catch (NumberFormatException e) {
                    MyLog.e(TAG, e);
                }
            }
        });

    }

    public boolean hasFinishedLoading() {
        return !mIsLoading;
    }

    public void setFirst(boolean first) {
        mFirst = first;
    }

    public void setLast(boolean last) {
        mLast = last;
    }

    /**
     * A URL without the javascript: prefix is a real navigation, so it clears the start type and
     * an earlier start position is not replayed; javascript: calls keep the start type. The call
     * is posted to the UI thread because this overload is also reached from JavaScript interface
     * threads.
     */
    @Override
    public void loadUrl(final String url) {
        MyLog.d(TAG, "ref " + this + " loadUrl no startparams: " + url);
        if (!url.startsWith("javascript:")) {
            mStartType = START_NONE;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EpubView.super.loadUrl(url);
            }
        });
    }

    /**
     * Records how to position the chapter once it has been measured: pageOrOffset is a page for
     * START_PAGE and a character offset for START_OFFSET. Unlike the single-argument loadUrl, this
     * overload calls the WebView directly on the caller's thread and keeps the start type it just
     * set.
     */
    public void loadUrl(String url, int startType, int pageOrOffset) {
        MyLog.d(TAG, "loadUrl startparams: " + url);
        mStartType = startType;
        startPageOrOffset = pageOrOffset;
        super.loadUrl(url);
    }

    /**
     * Works like the overload above but with an anchor, which goToHash replays after the chapter
     * is measured.
     */
    public void loadUrl(String url, String hash) {
        MyLog.d(TAG, "loadUrl url: " + url + " hash: " + hash);
        mStartType = START_HASH;
        startHash = hash;
        super.loadUrl(url);
    }

    /**
     * Sends the physical screen size to the page script.
     */
    public void measurePageWidth() {
        ScreenMeasurer screenMeasurer = new ScreenMeasurer(mActivity);

        mPageWidth = screenMeasurer.screenWidthInPixel;
        mPageHeight = screenMeasurer.screenHeightInPixel;
        loadUrl(JsHelper.setScreenDimensions(mPageWidth, mPageHeight));
    }

    public void refresh(String elementId, int page) {
        // reloadCss brings the page to its place, so the chapter's start place is not replayed.
        mStartType = START_NONE;
        ScreenMeasurer screenMeasurer = new ScreenMeasurer(mActivity);
        boolean isTablet = Styles.isTablet(mActivity);

        boolean vertical = screenMeasurer.vertical;

        // From KitKat on, the sizes passed to the page are divided by screen density. Before
        // KitKat, physical pixels are used and the margin is scaled up by density instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            mPageWidth = (int) (screenMeasurer.screenWidthInPixel / screenMeasurer.screenDensity);
            mPageHeight = (int) (screenMeasurer.screenHeightInPixel / screenMeasurer.screenDensity);
        } else {
            mPageWidth = screenMeasurer.screenWidthInPixel;
            mPageHeight = screenMeasurer.screenHeightInPixel;
        }

        // Two columns are used only on a tablet whose screen is not vertical; every other case
        // gets one column.
        int columns = 1;
        if (vertical || !isTablet) {
            columns = 1;
        } else {
            columns = 2;
        }

        int margin = getResources().getInteger(R.integer.css_margin);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            margin *= screenMeasurer.screenDensity;
        }
        int margins = margin * 2;
        // Example on KitKat or later with a 1080x1920 screen, density 3 and a margin of 10: height
        // = 640 - 20 = 620, one-column width = 360 - 20 = 340, two-column width = 180 - 20 = 160.
        int height = (int) (screenMeasurer.screenHeightInPixel / screenMeasurer.screenDensity - margins);

        int width = (int) (vertical || !isTablet?
                (screenMeasurer.screenWidthInPixel / screenMeasurer.screenDensity - margins):
                (screenMeasurer.screenWidthInPixel / screenMeasurer.screenDensity) / 2 - margins);


        // Before KitKat, both sizes are recomputed in physical pixels using the margin already
        // scaled by density.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            height = screenMeasurer.screenHeightInPixel - margins;
            width = vertical || !isTablet ? screenMeasurer.screenWidthInPixel - margins : screenMeasurer.screenWidthInPixel / 2 - margins;
        }

        loadUrl(JsHelper.reloadCss(elementId, page, columns, mPageWidth, mPageHeight, height, width));

        // After the CSS call, the page size returns to physical pixels for the rest of the view.
        mPageWidth = screenMeasurer.screenWidthInPixel;
        mPageHeight = screenMeasurer.screenHeightInPixel;
    }

    @Override
    public void reload() {
        // Clearing the start type stops the reloaded page from jumping back to the chapter's
        // recorded start.
        mStartType = START_NONE;
        clearCache(true);
        super.reload();
    }

    /**
     * Called by page script so that the pager can record the page for this view.
     */
    @JavascriptInterface
    public void savePage(int page) {
        chaptersPager.savePage(this, page);
    }

    @Override
    public void onScrollFinished() {
    }

    /**
     * Applies styles when a page finishes loading. When a page starts, it resets the scroll dedupe
     * value, removes the note icons and marks the view as loading.
     */
    class MyClient extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
            setStyles(false);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MyLog.i(TAG, "WebViewClient pageStarted, start type: " + mStartType);

            mPreviousScroll = -1;
            mNoteIconContainer.removeAllViews();

            mIsLoading = true;
        }
    }

    /**
     * Sends font colour, family and size, plus the text box size, to the page; changeColors is
     * passed through unchanged. Before KitKat, sizes are physical pixels with the margin and font
     * size scaled by density; from KitKat on they are recomputed in density-divided units. Example
     * with one column, a 720 px wide screen, density 2 and a margin of 10: the width is 720 - 40 =
     * 680 before KitKat and 360 - 20 = 340 after.
     */
    public void setStyles(boolean changeColors) {
        boolean isTablet = Styles.isTablet(mActivity);
        ScreenMeasurer screenMeasurer = new ScreenMeasurer(mActivity);

        boolean vertical = screenMeasurer.vertical;
        int margin = (int) (mActivity.getResources().getInteger(R.integer.css_margin) * screenMeasurer.screenDensity);
        int width = vertical || !isTablet?
                (screenMeasurer.screenWidthInPixel - 2 * margin):
                (screenMeasurer.screenWidthInPixel) / 2 - 2 * margin;

        int height = screenMeasurer.screenHeightInPixel - 2 * margin;

        int fontSize = (int) (mActivity.getReaderState().getFontSize() * screenMeasurer.screenDensity);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            margin = mActivity.getResources().getInteger(R.integer.css_margin);
            width = (int) (vertical || !isTablet?
                    (screenMeasurer.screenWidthInPixel / screenMeasurer.screenDensity - 2 * margin):
                    ((screenMeasurer.screenWidthInPixel / screenMeasurer.screenDensity) / 2 - 2 * margin));

            height = (int) (screenMeasurer.screenHeightInPixel / screenMeasurer.screenDensity) - 2 * margin;
            fontSize = mActivity.getReaderState().getFontSize();
        }

        Skin skin = mActivity.getReaderState().getSkin();
        String font = mActivity.getReaderState().getFont().getFontFamily();

        String fontColorHex = ColorUtils.convertToHex(skin.getFontColor(mActivity));
        loadUrl(JsHelper.changeStyles(fontColorHex, font, fontSize, width, height, isTablet, changeColors));
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return super.canScrollVertically(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Returns true whenever loading has not finished, whatever the content width.
        if (!hasFinishedLoading()) {
            return true;
        }
        return super.canScrollHorizontally(direction);
    }

    //----------------------------------------------------------------------------------------------
    // Listeners

    private List<OnLinkToPageClickListener> listeners = new ArrayList<>();

    /**
     * Adds rather than replaces, so registering the same listener twice makes it receive each
     * inner link twice.
     */
    public void setOnLinkToPageClickListener(OnLinkToPageClickListener listener) {
        listeners.add(listener);
    }

    /**
     * Called on the UI thread from linkClicked.
     */
    private void notifyInnerLinkClick(String url) {
        for (OnLinkToPageClickListener listener : listeners) {
            listener.onInnerLinkClick(url);
        }
    }

}
