/*
 * Shows an image loaded from a URL inside a RelativeLayout that stacks a centred progress spinner,
 * an optional shadow view and a full-size ImageView. Loading is handed to the app's ImageLoader
 * with this view as its listener. The spinner is shown when loading starts and hidden on
 * completion, failure or cancellation, and the shadow appears only after a completed load. The
 * show_shadow attribute is read before the child views are built, because the image margins and
 * the shadow view depend on it.
 */
package pl.quanenex.epubreader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.utils.ImageLoader;

public class LoadingImage extends RelativeLayout implements ImageLoadingListener {

    private ImageView mImage;
    private ProgressBar mProgressBar;
    private boolean mDefScaleType = true;
    private View mShadow;
    private boolean mShowShadow = false;

    public LoadingImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttributes(attrs, defStyle);
        initialSetUp(context);
    }

    public LoadingImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttributes(attrs, 0);
        initialSetUp(context);
    }

    /**
     * Built without attributes, so mShowShadow stays false and no shadow view is created.
     */
    public LoadingImage(Context context) {
        super(context);
        initialSetUp(context);
    }

    /**
     * Children are added in the order spinner, shadow, image; later children are drawn above
     * earlier ones, so the shadow sits behind the image.
     */
    private void initialSetUp(Context context) {
        initProgressBar(context);
        initImageView();
    }

    private void initProgressBar(Context context) {
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        mProgressBar.setVisibility(VISIBLE);
        addView(mProgressBar, getRelativeLayoutCenterParams());
    }

    protected void getAttributes(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            // Reads show_shadow, defaulting to false, and recycles the TypedArray right after.
            final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingImage, defStyle, 0);
            mShowShadow = ta.getBoolean(R.styleable.LoadingImage_show_shadow, false);
            ta.recycle();

        }
    }

    private void initImageView() {
        mImage = new ImageView(getContext());
        // With a shadow the image is inset by 5 dp on each side, e.g. 10 px at density 2.0, leaving
        // room for the shadow behind it.
        LayoutParams lp = new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (mShowShadow) {
            int margin = (int) (5 * getResources().getDisplayMetrics().density);
            lp.setMargins(margin, margin, margin, margin);

            mShadow = new View(getContext());

            // The width wraps the shadow drawable and the height fills the layout; INVISIBLE hides
            // it while keeping its layout space.
            LayoutParams slp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mShadow.setLayoutParams(slp);
            mShadow.setVisibility(INVISIBLE);
            mShadow.setBackgroundResource(R.drawable.shadow2);

            addView(mShadow);
        }

        mImage.setLayoutParams(lp);

        // FIT_XY stretches the bitmap to fill the view without keeping its aspect ratio.
        if (mDefScaleType) {
            mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        addView(mImage);
    }

    public void loadImageFrom(String url) {

        // The tag holds the URL requested last, so a repeat call for the same URL while an image
        // is shown does nothing; a repeat whose earlier load left no drawable starts again.
        String curTag = (String) mImage.getTag();
        boolean theSameUrl = curTag != null && curTag.equals(url);

        boolean hasNoDrawable = mImage.getDrawable() == null;

        if (!theSameUrl || hasNoDrawable) {
            // Set url as tag of ImageView
            // first!!!
            mImage.setTag(url);

            // Set null image
            // normal behaviour
            mImage.setImageBitmap(null);

            // Download image
            // and save in cache
            ImageLoader.getInstance().displayImage(url, mImage, this);
        }
    }

    private LayoutParams getRelativeLayoutCenterParams() {
        LayoutParams lp = new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return lp;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Shows the spinner again when a new load starts on a view that had finished an earlier
        // one.
        mProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        mProgressBar.setVisibility(GONE);
        // The shadow shows behind a loaded image only.
        if (mShowShadow) {
            mShadow.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        mProgressBar.setVisibility(GONE);
    }

}
