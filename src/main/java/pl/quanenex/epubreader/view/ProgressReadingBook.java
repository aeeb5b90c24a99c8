/*
 * Shows reading or download progress as a circular ring with a percent label and a download icon.
 * setDownloadProgress handles download mode: while the value is zero or below, the ring spins at a
 * small starting fill; once the value rises, the ring shows a plain fill. setFinishDownload brings
 * back the percent label, and setProgress shows a clamped percentage and clears the spin.
 */
package pl.quanenex.epubreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.view.animation.RotateViewAnimator;

public class ProgressReadingBook extends RelativeLayout {

    private TextView mProgressTv;
    private CircleProgress mProgressView;
    private RotateViewAnimator mDownloadAnimator;
    private View mDownloadImage;


    /**
     * Fill shown before a download reports any progress: 5 / 100 = 0.05 of the ring.
     */
    private static final float DOWNLOAD_STARTER_PROGRESS = 5;
    private static final float MAX_PROGRESS = 100;
    private static final float MIN_PROGRESS = 0;

    public ProgressReadingBook(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ProgressReadingBook(Context context) {
        super(context);
        init(context);
    }

    public ProgressReadingBook(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.read_circle_progress, this);
        mProgressTv = (TextView) findViewById(R.id.text_progress);
        mProgressView = (CircleProgress) findViewById(R.id.progress);
        mDownloadImage = findViewById(R.id.download_image);
        mDownloadAnimator = new RotateViewAnimator(mProgressView, R.anim.rotate);
    }

    public void setProgress(int progressValue) {
        int verifiedProgressValue = validateProgressValue(progressValue);
        // The ring takes a 0 to 1 fraction, so 150 clamps to 100 and gives 1.0, and -5 gives 0.0.
        mProgressView.setProgress(verifiedProgressValue / MAX_PROGRESS);
        mProgressTv.setText(verifiedProgressValue + "%");
        mDownloadAnimator.clearAnim();
    }


    public void setDownloadProgress(int progressValue) {
        // Positive values update only the ring; the percent text keeps its old value and
        // visibility.
        if (progressValue > 0) {
            mDownloadAnimator.stopAnim();
            int verifiedProgressValue = validateProgressValue(progressValue);
            mProgressView.setProgress(verifiedProgressValue / MAX_PROGRESS);
        } else {
            mProgressTv.setVisibility(GONE);
            mDownloadImage.setVisibility(VISIBLE);
            mDownloadAnimator.startAnim();
            mProgressView.setProgress(DOWNLOAD_STARTER_PROGRESS / MAX_PROGRESS);
        }
    }

    public void clear() {
        mDownloadAnimator.clearAnim();
    }


    private int validateProgressValue(int progressValue) {
        // Clamps into 0..100; the float bounds make the arithmetic float, and the result is cast
        // back to int.
        return (int) Math.min(MAX_PROGRESS,
                Math.max(progressValue, MIN_PROGRESS));
    }

    public void setFinishDownload() {
        mProgressTv.setVisibility(VISIBLE);
        mDownloadImage.setVisibility(GONE);
    }

    public void resetViewToInitState() {
        mDownloadAnimator.clearAnim();
        mProgressTv.setVisibility(GONE);
        mDownloadImage.setVisibility(VISIBLE);
        mProgressView.setProgress(MIN_PROGRESS);
    }
}
