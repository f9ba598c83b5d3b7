// Stand-in for MPAndroidChart's PieDataSet: the slices' entries, their colours and the gap between slices.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    protected List<Integer> mColors = new ArrayList<>();

    private List<PieEntry> mEntries;
    private float mSliceSpace;
    private float mSelectionShift;

    public PieDataSet(List<PieEntry> yVals, String label) {
        mEntries = yVals;
    }

    public void setValues(List<PieEntry> values) {
        mEntries = values;
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    public PieEntry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public void setColors(int... colors) {
        mColors = new ArrayList<>();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    public int getColor(int index) {
        // With no colours set the list is empty and this divides by zero; MPAndroidChart starts
        // with one default colour.
        return mColors.get(index % mColors.size());
    }

    /** Gap between slices, in dp. */
    public void setSliceSpace(float sliceSpace) {
        mSliceSpace = sliceSpace;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    public void setSelectionShift(float selectionShift) {
        mSelectionShift = selectionShift;
    }
}
