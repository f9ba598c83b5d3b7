package com.tellaRio.iShape.Interfaces;

import android.view.View;

/**
 * Interface used in setup activity,
 * sets next and back button listeners for each one of the pages in the set up view pager;
 * and sets the dots to the current page
 */
public interface OnSetupPageSwitch {
    void genederPageAdvance(View backButton, View nextButton);
    void gainLosePageAdvance(View nextButton);
    /**
     * Besides the buttons, this page also gets the second and final dot views to update the
     * indicator.
     */
    void activityLevelPageAdvance(View backButton,
                                  View nextButton,
                                  View secondDotIndicatorView,
                                  View finalDotIndicatorView);
}
