// Stand-in for MPAndroidChart's Easing: the easing curve that PieChart.animateY runs with.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public static final TimeInterpolator EaseInOutCubic = new TimeInterpolator() {
        @Override
        public float getInterpolation(float t) {
            if (t < 0.5f) {
                return 4 * t * t * t;
            }
            float f = -2 * t + 2;
            return 1 - f * f * f / 2;
        }
    };

    private Easing() {
    }
}
