package com.tellaRio.iShape.Interfaces;

import android.view.View;

/**
 * Interface used in setup activity,
 * sets next and back button listeners for each one of the pages in the set up view pager;
 * and sets the dots to the current page
 */
public interface OnSetupPageSwitch {
    void genederPageAdvance(View female_switcher, View male_switcher);
    void gainLosePageAdvance(View scrollViewContainer);
    void activityLevelPageAdvance(View sedentaryButton,
                                  View lightButton,
                                  View moderateButton,
                                  View veryButton);
}
