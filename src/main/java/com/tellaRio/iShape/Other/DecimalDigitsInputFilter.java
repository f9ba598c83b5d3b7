package com.tellaRio.iShape.Other;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Limits the digits before and after the dot and caps the value at max.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private int mMaxDigitsAfterDot;
    private double mMax;
    private Pattern mPattern;

    public DecimalDigitsInputFilter(int maxDigitsBeforeDot, int maxDigitsAfterDot, double max) {
        this.mMaxDigitsAfterDot = maxDigitsAfterDot;
        this.mMax = max;
        // With no digits allowed after the dot, the dot itself is not allowed either.
        String afterDot = maxDigitsAfterDot > 0 ? "(\\.\\d{0," + maxDigitsAfterDot + "})?" : "";
        mPattern = Pattern.compile("\\d{0," + maxDigitsBeforeDot + "}" + afterDot);
    }

    public int getmMaxDigitsAfterDot() {
        return mMaxDigitsAfterDot;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would be after the change.
        String newText = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (!mPattern.matcher(newText).matches())
            return "";
        try {
            if (Double.parseDouble(newText) > mMax)
                return "";
        } catch (NumberFormatException ignored) { }
        // Returning null keeps the change. Text that does not parse yet, such as "" or ".", is kept.
        return null;
    }
}
