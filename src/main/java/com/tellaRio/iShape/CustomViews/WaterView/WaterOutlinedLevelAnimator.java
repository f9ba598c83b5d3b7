/*
 * A view Animation that moves a WaterOutlined's level from its value at construction to a target
 * over one second, requesting layout at each step.
 */
package com.tellaRio.iShape.CustomViews.WaterView;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class WaterOutlinedLevelAnimator extends Animation {

    private final int DEFAULT_ANIM_DURATION = 1000;

    private WaterOutlined mWaterOutlined;
    private float oldLevel;
    private float endLevel;

    public WaterOutlinedLevelAnimator(WaterOutlined mWaterOutlined, float level) {
        this.mWaterOutlined = mWaterOutlined;
        this.oldLevel = mWaterOutlined.getLevel();
        // Targets of 1 or more become 1.1, lifting the wave a tenth of the "bounds" height further
        // than a full level would.
        this.endLevel = level >= 1 ? 1.1f : level;
        this.setDuration(this.DEFAULT_ANIM_DURATION);
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend on the interpolated time; old 0.5 and end 1.1 at 0.5 give 0.8.
        float level = this.oldLevel + (this.endLevel - this.oldLevel) * interpolatedTime;
        this.mWaterOutlined.setLevel(level);
        this.mWaterOutlined.requestLayout();
    }
}
