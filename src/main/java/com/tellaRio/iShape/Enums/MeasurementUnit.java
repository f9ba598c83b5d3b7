/*
 * Defines the built-in food units, each with a string resource, a decimal flag and a maximum for
 * the number picker. Shown names come from getLocaleArray in ordinal order. tryConvertLocaleToUnit
 * relies on that order to turn a shown name back into a constant. The isLocaleUnitServingBased and
 * isUnitServingBased checks treat any name that matches no constant as a custom, serving-based
 * unit. isEnumUnit and getNames work on the constant names rather than the translated text.
 */
package com.tellaRio.iShape.Enums;

import android.content.res.Resources;

import androidx.annotation.Nullable;

import com.annimon.stream.Stream;
import com.tellaRio.iShape.R;

import java.util.Arrays;

public enum MeasurementUnit{
    GRAMS(R.string.gramsWord, false, 10000),
    OZ(R.string.ozLong, true, 100),
    SERVING(R.string.serving_word_units, true, 100);


    private final int resId;
    private final boolean isDecimal;
    private final int npMaxValue;

    /**
     * Picker maximum used for units that are not one of these constants.
     */
    public static int CUSTOM_UNIT_NP_MAX_VALUE = 500;

    /**
     * The maximum is stored times ten for decimal units, so the picker can step in tenths. For
     * example, OZ passes 100 and stores 1000, which covers 0.0 to 100.0 in steps of 0.1. GRAMS
     * stays at 10000.
     */
    MeasurementUnit(final int resId, boolean isDecimal, int npMaxValue){
        this.resId = resId;
        this.isDecimal = isDecimal;
        //Used for decimal numbers to fit more values like 1.5 etc.
        if (isDecimal) {
            this.npMaxValue = npMaxValue * 10;
        } else {
            this.npMaxValue = npMaxValue;
        }
    }

    public int getNpMaxValue() {
        return npMaxValue;
    }

    public boolean isDecimal() {
        return isDecimal;
    }

    public int getResId() {
        return resId;
    }


    /**
     * Convert locale string name to defaultLocale unit ordinal.
     * @param localeUnit
     * @return -1 if unit not found
     */
    private static int getOrdinalByLocaleUnit(String localeUnit, Resources resources) {
        // Matching is exact and case-sensitive. If two units had the same translated text, the
        // first ordinal would win.
        return Arrays.asList(getLocaleArray(resources)).indexOf(localeUnit);
    }

    /**
     * Convert locale String unit to a defaultLocale unit instance.
     * @param localeUnit
     * @return Null if couldn't find matching unit in defaultLocale.
     */
    @Nullable
    public static MeasurementUnit tryConvertLocaleToUnit(String localeUnit, Resources resources) {
        if (localeUnit == null ) {
            return null;
        }

        // This works because getLocaleArray puts the text for ordinal i at index i.
        int ordinalByLocaleUnit = getOrdinalByLocaleUnit(localeUnit, resources);

        if (ordinalByLocaleUnit != -1) {
            return MeasurementUnit.values()[ordinalByLocaleUnit];
        } else {
            return null;
        }
    }

    /**
     * A null name counts as not serving-based. A name that matches no built-in unit, such as a
     * custom unit, counts as serving-based. Otherwise only SERVING is.
     */
    public static boolean isLocaleUnitServingBased(String measurementUnitLocale, Resources resources) {
        if (measurementUnitLocale == null) {
            return false;
        }
        MeasurementUnit measurementUnit= tryConvertLocaleToUnit(measurementUnitLocale, resources);

        // An unmatched name is taken to be a custom unit, and custom units are measured per
        // serving.
        if (measurementUnit == null) {
            return true;
        }

        return measurementUnit.equals
                (MeasurementUnit.SERVING);
    }
    /**
     * This returns false only when the string equals the name of a constant other than SERVING.
     * "GRAMS" gives false, while "SERVING" and an unknown name like "cup" give true. The argument
     * must be non-null, because equals is called on it.
     */
    public static boolean isUnitServingBased(String measurementUnitEnglish) {
        for (MeasurementUnit measurementUnit : MeasurementUnit.values()) {
            if (measurementUnitEnglish.equals(measurementUnit.name()) && !measurementUnitEnglish.equals(MeasurementUnit.SERVING.name())) {
                return false;
            }
        }

        return true;
    }
    /**
     * This compares against the constant names such as "OZ", not the translated text, and the
     * match is case-sensitive. The argument must be non-null.
     */
    public static boolean isEnumUnit(String possibleMeasurementUnit) {
        for (MeasurementUnit measurementUnit : MeasurementUnit.values()) {
            if (possibleMeasurementUnit.equals(measurementUnit.name())) {
                return true;
            }
        }
        return false;
    }




    public static String[] getLocaleArray(Resources resources) {
        String[] measurementUnitsLocale = new String[MeasurementUnit.values().length];
        for (int i = 0; i < MeasurementUnit.values().length; i++) {
            measurementUnitsLocale[i] = resources.getString(MeasurementUnit.values()[i].getResId());
        }
        return measurementUnitsLocale;
    }

    /**
     * Returns the constant names in declaration order, the language-independent counterpart of
     * getLocaleArray.
     */
    public static String[] getNames() {
        return Stream.of(MeasurementUnit.class.getEnumConstants())
                .map(MeasurementUnit::name)
                .toArray(String[]::new);
    }
}
