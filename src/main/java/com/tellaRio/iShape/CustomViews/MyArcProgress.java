/*
 * Draws a fixed-sweep track with a 90-degree gap at the bottom, paints an accent arc of
 * progressArcAngle degrees over it from the same start, and writes a centred label that is
 * customProgressText when set and progress otherwise. The setters only store a value and call
 * invalidate; nothing here works out progressArcAngle from progress and max, so callers set it
 * separately. The drawing area is the centred square of the view's smaller side. The stroke,
 * minimum size and text size all scale with screen density or that square.
 */
package com.tellaRio.iShape.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.tellaRio.iShape.R;

/**
 * An open arc with the progress drawn over it and a number in its middle. The progress part is
 * drawn by progressArcAngle, which ArcAngleAnimation moves towards the angle of progress / max.
 */
public class MyArcProgress extends View {

    /**
     * Sweep of the whole track in degrees, which leaves a gap of 360 - 270 = 90 degrees.
     */
    private final float arcAngle = 270;
    /**
     * Degrees of the accent arc, measured from the track's start; it is not clamped to arcAngle
     * here.
     */
    private float progressArcAngle = 0;
    private int progress = 0;
    /**
     * Only stored and returned in this class; onDraw never reads it.
     */
    private int max = 100;
    /**
     * Shown instead of the progress number when not empty.
     */
    private String customProgressText = "";

    /**
     * 10 dp in pixels. The oval is inset by half of it, so the stroke stays inside the view.
     */
    private final float strokeWidth;
    /**
     * 150 dp, the width the view asks for when the parent leaves the width open.
     */
    private final int minSize;
    private final Paint paint;
    private final Paint textPaint;
    /**
     * Reused by each onDraw so that drawing allocates nothing.
     */
    private final RectF rectF = new RectF();

    public MyArcProgress(Context context) {
        this(context, null);
    }

    public MyArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = 10 * density;
        minSize = (int) (150 * density);

        paint = new Paint();
        paint.setAntiAlias(true);
        // Round caps make both arcs end in half-circles that reach half a stroke past their
        // angles.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.specialBlack));
    }

    public void setMainTextTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setCustomProgressText(String customProgressText) {
        this.customProgressText = customProgressText;
        invalidate();
    }

    public float getArcAngle() {
        return arcAngle;
    }

    public float getProgressArcAngle() {
        return progressArcAngle;
    }

    public void setProgressArcAngle(float progressArcAngle) {
        this.progressArcAngle = progressArcAngle;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square unless the height is given.
        int width = resolveSize(minSize, widthMeasureSpec);
        // resolveSize gives minSize when the spec is UNSPECIFIED, the smaller of the two under
        // AT_MOST, and the given size under EXACTLY. The height then defaults to that width, so an
        // open height with a 300 px width measures 300 x 300.
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is the smaller side's square, shrunk by half a stroke on each edge. A 400 x 300
        // view with a 30 px stroke gives left 65, top 15, right 335 and bottom 285.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + strokeWidth / 2;
        float top = (getHeight() - size) / 2 + strokeWidth / 2;
        rectF.set(left, top, left + size - strokeWidth, top + size - strokeWidth);

        // The gap of the arc is centred at the bottom.
        float startAngle = 270 - arcAngle / 2;

        // Angles run clockwise from 3 o'clock, so startAngle 135 draws the empty track from the
        // lower left over the top to 45 degrees at the lower right. The progress arc is painted
        // afterwards, on top of it.
        paint.setColor(getResources().getColor(R.color.bar_empty_progress_color));
        canvas.drawArc(rectF, startAngle, arcAngle, false, paint);

        // A zero or negative angle draws no accent arc.
        if (progressArcAngle > 0) {
            paint.setColor(getResources().getColor(R.color.colorAccent));
            canvas.drawArc(rectF, startAngle, progressArcAngle, false, paint);
        }

        // A null text also falls back to the number.
        String text = customProgressText == null || customProgressText.isEmpty() ? String.valueOf(progress) : customProgressText;
        textPaint.setTextSize(size / 5);
        // ascent is negative, so subtracting half of descent + ascent lowers the baseline by half
        // the glyph height, which centres the text vertically.
        float textY = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, textY, textPaint);
    }
}
