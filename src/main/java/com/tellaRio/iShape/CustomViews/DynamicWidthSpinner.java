package com.tellaRio.iShape.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

public class DynamicWidthSpinner extends AppCompatSpinner {

    public DynamicWidthSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The position of the first item whose text equals itemText, or 0 when none does.
     */
    public int getIndex(String itemText) {
        for (int i = 0; i < getCount(); i++) {
            if (getItemAtPosition(i).toString().equals(itemText)) {
                return i;
            }
        }
        return 0;
    }
}
