/*
 * Seek bar that draws its numeric progress above the track, horizontally centred on the progress
 * fraction of the width and kept inside the view.
 */
package com.tellaRio.iShape.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class MySeekBar extends AppCompatSeekBar {
    private Paint textPaint = new Paint();

    public MySeekBar(Context context) {
        super(context);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setColor(Color.BLACK);
        String text = String.valueOf(getProgress());
        // Ascent is negative, so this sum is negative and its negation gives a baseline just below
        // the top edge.
        float textHeight = textPaint.descent() + textPaint.ascent();

        final float textWidth = textPaint.measureText(text);
        // For example, progress 50 of 100 on a 200px bar with 20px text gives 100 − 10 = 90.
        float textXPos = (getProgress() / (float) getMax()) * getWidth() - textWidth / 2;
        if (textXPos <= 0) {
            textXPos = 0;
        }
        if (textWidth+textXPos >= getWidth()){
            textXPos = getWidth() - textWidth;
        }
        canvas.drawText(text, textXPos, -textHeight, textPaint);
    }
}
