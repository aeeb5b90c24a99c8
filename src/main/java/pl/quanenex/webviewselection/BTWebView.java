/*
 * Gives every chapter WebView a full-size FrameLayout child, created in each constructor, for note
 * icons to be added to, plus four edge constants shared with subclasses.
 */
package pl.quanenex.webviewselection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * WebView base of the reader's chapter views. It holds the layer for note icons drawn over the
 * page and the page-bound constants the subclasses snap to.
 */
public class BTWebView extends WebView {

    /**
     * Each constant names one page edge; the four values are distinct, 0 to 3.
     */
    public static final int BOUND_LEFT = 0;
    public static final int BOUND_RIGHT = 1;
    public static final int BOUND_TOP = 2;
    public static final int BOUND_BOTTOM = 3;

    protected ViewGroup mNoteIconContainer;

    public BTWebView(Context context) {
        super(context);
        initNoteIconContainer(context);
    }

    public BTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNoteIconContainer(context);
    }

    public BTWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initNoteIconContainer(context);
    }

    private void initNoteIconContainer(Context context) {
        // Runs from all three constructors, so the container exists before any subclass
        // constructor body runs.
        mNoteIconContainer = new FrameLayout(context);
        addView(mNoteIconContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
