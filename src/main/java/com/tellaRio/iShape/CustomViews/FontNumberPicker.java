package com.tellaRio.iShape.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.res.ResourcesCompat;

import com.tellaRio.iShape.R;

/**
 * NumberPicker whose input text uses the app's font. NumberPicker adds its EditText while its own
 * constructor runs and builds the wheel's paint from that EditText's typeface afterwards, so the
 * font is set as the child is added.
 */
public class FontNumberPicker extends NumberPicker {

    public FontNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Every other addView variant ends here.
        if (child instanceof EditText) {
            ((EditText) child).setTypeface(ResourcesCompat.getFont(getContext(), R.font.montserrat));
        }
    }
}
