// Stand-in for MPAndroidChart's ColorTemplate: a ready set of slice colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] MATERIAL_COLORS = {
            Color.rgb(30, 136, 229), Color.rgb(239, 108, 0), Color.rgb(229, 57, 53), Color.rgb(67, 160, 71)
    };

    private ColorTemplate() {
    }
}
