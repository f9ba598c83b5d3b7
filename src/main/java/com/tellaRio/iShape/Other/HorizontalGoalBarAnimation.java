/*
 * Slides a goal bar's progress marker from its current x position to the position for progress
 * over goal. The target is fixed when the animation is built, and each frame writes the
 * interpolated x back.
 */
package com.tellaRio.iShape.Other;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.tellaRio.iShape.CustomViews.HorizontalGoalBarNew;

public class HorizontalGoalBarAnimation extends Animation {

    private HorizontalGoalBarNew horizontalGoalBar;

    private float oldProgressPos;
    private float targetProgressPos;

    public HorizontalGoalBarAnimation(HorizontalGoalBarNew horizontalGoalBar) {

        this.horizontalGoalBar = horizontalGoalBar;

        oldProgressPos = horizontalGoalBar.getProgressXPos();

        // The division runs before the float cast. With floating-point values, progress 30, goal
        // 60 and width 400 give a target of 200.
        float newTargetProgressPos = (float) (horizontalGoalBar.getProgress() / horizontalGoalBar.getGoal()) * horizontalGoalBar.getWidth();
        targetProgressPos = Math.min(newTargetProgressPos, horizontalGoalBar.caluclateProgressMaxPos());

        // Right-to-left bars measure from the right edge, so the target becomes width minus that
        // distance. The result is limited from below by caluclateProgressMaxPos.
        if (!horizontalGoalBar.getIsLtr()) {
            targetProgressPos = Math.max(horizontalGoalBar.getWidth() - newTargetProgressPos, horizontalGoalBar.caluclateProgressMaxPos());
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float newChange = (targetProgressPos - oldProgressPos) * interpolatedTime;
        float newPos = oldProgressPos + newChange;
        horizontalGoalBar.setProgressXPos(newPos);
    }
}
