package pl.quanenex.epubreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring with an arc from the top, clockwise, covering the progress fraction (0..1).
 */
public class CircleProgress extends View {

    private static final int TRACK_COLOR = Color.parseColor("#D6D6D6");
    private static final int PROGRESS_COLOR = Color.parseColor("#FF6A00");

    private Paint mTrackPaint;
    private Paint mProgressPaint;
    private RectF mOval = new RectF();
    private float mProgress;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint = createPaint(TRACK_COLOR);
        mProgressPaint = createPaint(PROGRESS_COLOR);
    }

    private Paint createPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        return paint;
    }

    public void setProgress(float progress) {
        // Values outside 0..1 are clamped, so 1.5 draws a full ring and -0.2 draws no arc.
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // Example for a 200x100 view: size 100, stroke 10, left 55 and top 5, so the oval spans
        // 55..145 by 5..95. The stroke is centred on that edge, so it reaches 50..150 by 0..100
        // and fills the centred square exactly.
        float stroke = size / 10f;
        mTrackPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawOval(mOval, mTrackPaint);
        // -90 degrees is the top of the oval. Progress 0.25 sweeps 90 degrees, clockwise to the
        // right side.
        canvas.drawArc(mOval, -90f, 360f * mProgress, false, mProgressPaint);
    }
}
