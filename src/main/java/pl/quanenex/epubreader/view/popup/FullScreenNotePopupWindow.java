/*
 * Shows a footnote page in a full-screen WebView popup. loadNote stores the chapter and note
 * addresses, hides the WebView and tints it with the skin's background. It then starts loading the
 * note and shows the popup. The WebView client fades the note in once the note page finishes
 * loading. A link back into the chapter closes the popup instead of navigating. A finished
 * fade-out animation also dismisses, and dismiss empties the WebView so a reused popup starts
 * blank.
 */
package pl.quanenex.epubreader.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.styles.Skin;
import pl.quanenex.epubreader.utils.ScreenMeasurer;
import pl.quanenex.epubreader.view.animation.AnimationFinishListener;
import pl.quanenex.epubreader.view.animation.FadeViewAnimator;

public class FullScreenNotePopupWindow extends AbstractPopupWindow implements AnimationFinishListener {

    private static final int BASE_INITIAL_SCALE = 80;
    private static final int TRANSPARENT_WHITE = Color.parseColor("#aaffffff");

    private static final int DELAY_FOR_CHANGE_BACKGROUND_MILLIS = 1500;

    private WebView mNoteWebView;

    private FadeViewAnimator mViewAnimator;

    private String mChapterHref;

    private String mCoreNoteHref;


    public FullScreenNotePopupWindow(Context ctx, View parent) {
        super(ctx, parent);
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.full_screen_note, null);
        mNoteWebView = (WebView) contentView.findViewById(R.id.note_web_view);
        mNoteWebView.setInitialScale(calculateScale(ctx));
        mNoteWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching is by substring, so any URL that contains the chapter address counts,
                // for example one with a fragment after it.
                boolean isChapterLink = url != null && url.contains(mChapterHref);
                if (isChapterLink) {
                    dismiss();
                }
                // Returning true keeps the WebView from loading the chapter link itself.
                return isChapterLink;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //Fade the note in once the note page itself has loaded
                if (url.contains(mCoreNoteHref)) {
                    mViewAnimator.fadeIn();
                }
            }
        });
        mViewAnimator = new FadeViewAnimator(mNoteWebView, R.anim.fade_in_translate, R.anim.fade_out_translate);
        mViewAnimator.setAnimationFinishListener(this);
        setContentView(contentView);
    }

    public void loadNote(String chapterHref, String noteHref, Skin style) {
        mChapterHref = chapterHref;
        mCoreNoteHref = noteHref;
        // Stays invisible until onPageFinished fades it in, so the page is not seen while it
        // loads.
        mNoteWebView.setVisibility(View.INVISIBLE);
        mNoteWebView.setBackgroundColor(
                mNoteWebView.getResources().getColor(style.getBackgroundColorId()));
        mNoteWebView.loadUrl(mCoreNoteHref);
        show();
    }

    private int calculateScale(Context ctx) {
        ScreenMeasurer measurer = new ScreenMeasurer(ctx);
        // Scale is 80 percent times screen density, so a density of 2.0 gives 160.
        return (int) (BASE_INITIAL_SCALE * measurer.screenDensity);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Loading empty HTML drops the previous note, so it does not show when the popup is opened
        // again.
        mNoteWebView.loadData("", "text/html", null);
        mNoteWebView.clearCache(true);
        mNoteWebView.clearFormData();
    }

    private Handler mHandler = new Handler();
    Runnable mSetWhiteBackground = new Runnable() {
        @Override
        public void run() {
            mNoteWebView.setBackgroundColor(Color.WHITE);
        }
    };

    @Override
    public void onAnimationFinished(int animId) {
        // Only the end of the fade-out closes the popup; the end of the fade-in leaves it open.
        if (animId == R.anim.fade_out_translate) {
            dismiss();
        }
    }
}
