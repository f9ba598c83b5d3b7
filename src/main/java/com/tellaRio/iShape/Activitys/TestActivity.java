/*
 * Shows the activity_test2 layout in a LanguageSupportActivity and does nothing else.
 */
package com.tellaRio.iShape.Activitys;

import android.os.Bundle;

import com.tellaRio.iShape.R;

public class TestActivity extends LanguageSupportActivity {

    private static final String TAG = "TestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);
    }
}
