/*
 * A view Animation that moves a WaterBottle's level from its value at construction to a target
 * over one second, requesting layout at each step.
 */
package com.tellaRio.iShape.CustomViews.WaterView;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class WaterObjectLevelAnimator extends Animation {

    private final int DEFAULT_ANIM_DURATION = 1000;

    private WaterBottle mWaterBottle;
    private float oldLevel;
    private float endLevel;

    public WaterObjectLevelAnimator(WaterBottle waterBottle, float level) {
        mWaterBottle = waterBottle;
        oldLevel = waterBottle.getLevel();
        // Targets of 1 or more become 1.1, which lifts a reached goal a further tenth of the
        // outline height past the 2·amplitude gap left below the top.
        endLevel = level >= 1 ? 1.1f : level;
        setDuration(DEFAULT_ANIM_DURATION);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // interpolatedTime runs from 0 to 1 after the interpolator; old 0.2 and end 0.6 at 0.5
        // give 0.4.
        float level = oldLevel + (endLevel - oldLevel) * interpolatedTime;
        mWaterBottle.setLevel(level);

        mWaterBottle.requestLayout();
    }
}
