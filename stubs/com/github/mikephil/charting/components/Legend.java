// Stand-in for MPAndroidChart's Legend: the chart's legend switch (this stand-in draws no legend).
package com.github.mikephil.charting.components;

public class Legend {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
