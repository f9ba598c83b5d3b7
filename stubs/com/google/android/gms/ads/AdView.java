// Stand-in for Google Mobile Ads' AdView: on loadAd shows a plain "Ad" banner of its AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {

    private AdSize mAdSize;
    private AdListener mAdListener;
    private boolean mLoaded;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context) {
        super(context);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        requestLayout();
    }

    /**
     * The id is ignored; in Google Mobile Ads, loadAd throws unless both size and unit id are set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mLoaded = true;
        requestLayout();
        invalidate();
        if (mAdListener != null) {
            // Fires at once inside loadAd, not later after a network load.
            mAdListener.onAdLoaded();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (mLoaded && mAdSize != null) {
            float density = getResources().getDisplayMetrics().density;
            width = Math.round(mAdSize.mWidthDp * density);
            height = Math.round(mAdSize.mHeightDp * density);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mLoaded) {
            return;
        }
        canvas.drawColor(Color.rgb(224, 224, 224));
        mPaint.setColor(Color.rgb(66, 66, 66));
        mPaint.setTextSize(getHeight() * 0.4f);
        float baseline = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
        canvas.drawText("Ad", getWidth() / 2f, baseline, mPaint);
    }
}
