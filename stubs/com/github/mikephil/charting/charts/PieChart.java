// Stand-in for MPAndroidChart's PieChart: a View drawing its PieData's slices, values, hole and centre text.
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.Locale;

public class PieChart extends View {

    /**
     * Fixed at 50 here, with no way to change it; MPAndroidChart also starts at 50 but lets the
     * hole radius be set.
     */
    private static final float HOLE_RADIUS_PERCENT = 50f;

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private PieData mData;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    /**
     * Starts equal to the hole radius, so the half-transparent ring is skipped until a larger
     * percent is set; MPAndroidChart starts at 55 and draws the ring by default.
     */
    private float mTransparentCircleRadiusPercent = HOLE_RADIUS_PERCENT;
    private CharSequence mCenterText;
    private float mCenterTextSize = 12f;
    private Typeface mCenterTextTypeface;
    private float mPhase = 1f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    /** Radius of the half-transparent ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text;
        invalidate();
    }

    /** In dp. */
    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        mCenterTextTypeface = typeface;
    }

    /** Grows the slices from nothing to their full angles. */
    public void animateY(int durationMillis, TimeInterpolator easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing at all is drawn without data, unlike MPAndroidChart, which shows its no-data
        // text.
        if (mData == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float holeRadius = mDrawHole ? radius * HOLE_RADIUS_PERCENT / 100f : 0f;

        PieDataSet dataSet = mData.getDataSet();
        float total = 0f;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            total += dataSet.getEntryForIndex(i).getValue();
        }

        if (total > 0f) {
            float gap = (float) Math.toDegrees(dataSet.getSliceSpace() * density / radius);
            float start = 270f;
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                float sweep = dataSet.getEntryForIndex(i).getValue() / total * 360f * mPhase;
                if (sweep > gap) {
                    mPaint.setColor(dataSet.getColor(i));
                    canvas.drawArc(mOval, start + gap / 2f, sweep - gap, true, mPaint);
                }
                start += sweep;
            }

            // Each slice's value, halfway between the hole's edge and the pie's edge.
            mPaint.setColor(mData.getValueTextColor());
            mPaint.setTextSize(mData.getValueTextSize() * density);
            mPaint.setTypeface(mData.getValueTypeface());
            mPaint.setTextAlign(Paint.Align.CENTER);
            float textRadius = (radius + holeRadius) / 2f;
            start = 270f;
            for (int i = 0; i < dataSet.getEntryCount(); i++) {
                float value = dataSet.getEntryForIndex(i).getValue();
                float sweep = value / total * 360f * mPhase;
                double middle = Math.toRadians(start + sweep / 2f);
                float x = cx + textRadius * (float) Math.cos(middle);
                float y = cy + textRadius * (float) Math.sin(middle) - (mPaint.descent() + mPaint.ascent()) / 2f;
                // Only the value is drawn here and the entry's label is never used, unlike
                // MPAndroidChart, which by default draws each slice's label as well.
                canvas.drawText(String.format(Locale.getDefault(), "%.1f", value), x, y, mPaint);
                start += sweep;
            }
        }

        if (mDrawHole) {
            if (mTransparentCircleRadiusPercent > HOLE_RADIUS_PERCENT) {
                mPaint.setColor(mHoleColor);
                mPaint.setAlpha(100);
                canvas.drawCircle(cx, cy, radius * mTransparentCircleRadiusPercent / 100f, mPaint);
            }
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, holeRadius, mPaint);
        }

        if (mCenterText != null) {
            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(mCenterTextSize * density);
            mPaint.setTypeface(mCenterTextTypeface);
            mPaint.setTextAlign(Paint.Align.CENTER);
            String[] lines = mCenterText.toString().split("\n");
            float lineHeight = mPaint.getFontSpacing();
            float y = cy - lineHeight * (lines.length - 1) / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, mPaint);
                y += lineHeight;
            }
        }
    }
}
