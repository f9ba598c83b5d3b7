/*
 * Animates an arc progress view's filled angle from its current value to the angle for its
 * progress. The target is fixed when the animation is built. Each frame writes the interpolated
 * angle back and requests layout.
 */
package com.tellaRio.iShape.Other;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.tellaRio.iShape.CustomViews.MyArcProgress;

public class ArcAngleAnimation extends Animation {

    private MyArcProgress arcProgress;

    private float oldAngle;
    private int endAngle;

    public ArcAngleAnimation(MyArcProgress arcProgress) {
        oldAngle = arcProgress.getProgressArcAngle();

        this.arcProgress = arcProgress;

        // Example: progress 50 of max 100 on a 270-degree arc gives 135. The int cast truncates
        // any fraction, and the next line caps the target at the full arc.
        int newEndAngle = (int) (((float) arcProgress.getProgress() / arcProgress.getMax()) * arcProgress.getArcAngle());
        endAngle = newEndAngle >= arcProgress.getArcAngle() ? (int) arcProgress.getArcAngle() : newEndAngle;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float newChange = (endAngle - oldAngle) * interpolatedTime;
        float newAngle = oldAngle + newChange;
        arcProgress.setProgressArcAngle(newAngle);
        //Notice forcing a new layout call
        arcProgress.requestLayout();
    }
}
