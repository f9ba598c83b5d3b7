/*
 * Pie data set that picks each slice's color by the entry's label, not by its position. The
 * protein label takes the first color, the carbohydrates label the second, and any other label the
 * third, so three colors must be set.
 */
package com.tellaRio.iShape.Other;

import android.content.Context;

import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.tellaRio.iShape.R;

import java.util.List;

public class ChartColorDataSet extends PieDataSet {

    Context mContext;

    public ChartColorDataSet(List<PieEntry> yVals, String label, Context context) {
        super(yVals, label);

        mContext = context;
    }

    @Override
    public int getColor(int index) {
        if(getEntryForIndex(index).getLabel().equals(mContext.getString(R.string.proteinWord))) {
            return mColors.get(0);
        } else if(getEntryForIndex(index).getLabel().equals(mContext.getString(R.string.carbohydratesWord))) {
            return mColors.get(1);
        } else {
            return mColors.get(2);
        }
    }
}
