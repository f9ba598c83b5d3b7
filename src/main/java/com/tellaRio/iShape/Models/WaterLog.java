/*
 * Represents one logged drink of water, and maps a logged amount to an icon when it matches one of
 * three preset portion sizes.
 */
package com.tellaRio.iShape.Models;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellaRio.iShape.Enums.WaterPreference;
import com.tellaRio.iShape.Fragments.WaterFragment;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.R;

import java.util.Date;

public class WaterLog {
    private long logId;
    private int amount;
    private Date dateCreated;

    /**
     * Preset portion sizes in millilitres; getIcon compares logged amounts against them.
     */
    public static final int LONG_AMOUNT = 330;
    public static final int CUP_AMOUNT = 160;
    public static final int BOTTLE_AMOUNT = 500;

    public WaterLog(long logId, int amount, Date dateCreated) {
        this.logId = logId;
        this.amount = amount;
        this.dateCreated = dateCreated;
    }

    public long getId() {
        return logId;
    }

    public int getAmount() {
        return amount;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public static int getIcon(Context context, int amount) {
        SharedPreferences sharedPrefs = SharedPreferencesHelper.fetchSharedPrefs(context);
        WaterPreference waterPreference = SharedPreferencesHelper.getWaterPreference(sharedPrefs);

        // convert to oz
        int cupLogAmount = CUP_AMOUNT;
        int longLogAmount = LONG_AMOUNT;
        int bottleLogAmount = BOTTLE_AMOUNT;
        // When the user prefers fluid ounces, the three presets are divided by the conversion rate
        // and rounded to whole numbers, so that amounts are compared in the same unit.
        if (waterPreference.equals(WaterPreference.FluidOunce)) {
            float convertRate = WaterFragment.FLUID_OUNCE;
            cupLogAmount = Math.round(CUP_AMOUNT / convertRate);
            longLogAmount = Math.round(LONG_AMOUNT / convertRate);
            bottleLogAmount = Math.round(BOTTLE_AMOUNT / convertRate);
        }

        // Exact matches are checked in the order cup, long, bottle, so if two presets round to the
        // same number the first one wins; any other amount, such as 250 under millilitres, gets
        // the default icon.
        if (amount == cupLogAmount)
            return R.drawable.ic_cupofwater;
        if (amount == longLogAmount)
            return R.drawable.ic_water_long;
        if (amount == bottleLogAmount)
            return R.drawable.ic_waterbottle;
        return R.drawable.ic_bigshakerfabicon;

    }
}
