package com.tellaRio.iShape.Other;

import android.text.InputFilter;
import android.text.Spanned;

public class MinMaxInputFilter implements InputFilter {

    private double min, max;

    public MinMaxInputFilter(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The value checked is the text as it would be after the change.
            String inputStr = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            double input = Double.parseDouble(inputStr);
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException ignored) { }
        // Returning an empty string rejects the typed text (a deletion goes through either way),
        // while null keeps it. Text that does not parse, such as a lone "-", is rejected too.
        return "";
    }

    private boolean isInRange(double a, double b, double c) {
        // The bounds are inclusive and may be passed in either order.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
