/*
 * Moves a WaterOutlinedPath's level linearly from its current value to a target over one second,
 * setting the level and requesting layout on each frame.
 */
package com.tellaRio.iShape.CustomViews.WaterView;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class WaterOutlinedPathLevelAnimator  extends Animation {

    private final int DEFAULT_ANIM_DURATION = 1000;
    private float oldLevel;
    private float endLevel;
    private WaterOutlinedPath mWaterOutlinedPath;

    public WaterOutlinedPathLevelAnimator(WaterOutlinedPath waterObject, float endLevel) {
        mWaterOutlinedPath = waterObject;
        oldLevel = waterObject.getLevel();

        // Any target of 1.0 or more becomes 1.1.
        if (endLevel >= 1.0) {
            endLevel = 1.1f;
        }
        this.endLevel = endLevel;
        setDuration(DEFAULT_ANIM_DURATION);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With oldLevel 0.2, endLevel 0.6 and interpolatedTime 0.5, this gives 0.4.
        float newLevel = oldLevel + (endLevel - oldLevel) *  interpolatedTime;
        mWaterOutlinedPath.setLevel(newLevel);
        mWaterOutlinedPath.requestLayout();
    }
}
