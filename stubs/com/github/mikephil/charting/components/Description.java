// Stand-in for MPAndroidChart's Description: the chart's description switch (this stand-in draws no description).
package com.github.mikephil.charting.components;

public class Description {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
