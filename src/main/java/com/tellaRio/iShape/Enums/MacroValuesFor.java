/*
 * Ties each macro-basis constant to a string resource, so the basis can be shown in the device
 * language. getLocaleArray returns those strings in declaration order, so index i of the array
 * names the constant whose ordinal is i.
 */
package com.tellaRio.iShape.Enums;

import android.content.res.Resources;

import com.tellaRio.iShape.R;

public enum MacroValuesFor {
    HUNDRED_GRAMS(R.string.hundred_grams_short),
    SERVING(R.string.serving_word_mvf);

    private final int resId;

    MacroValuesFor(final int resId){
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
    public static String getLocaleString(MacroValuesFor macroValuesFor, Resources resources) {
        return resources.getString(macroValuesFor.getResId());
    }

    /**
     * A caller can map a selected index back with values()[index], because the array is filled in
     * ordinal order.
     */
    public static String[] getLocaleArray(Resources resources) {
        String[] localeStrings = new String[values().length];
        for (int i = 0; i < MacroValuesFor.values().length; i++) {
            localeStrings[i] = getLocaleString(MacroValuesFor.values()[i], resources);
        }
        return localeStrings;
    }

}
