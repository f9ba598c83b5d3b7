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
            // The value checked is the current text with the new input appended at its end.
            String inputStr = dest.toString() + source.toString();
            double input = Double.parseDouble(inputStr);
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException ignored) { }
        // Returning an empty string rejects the change, while null keeps it. Text that does not
        // parse, such as a lone "-", is rejected too.
        return "";
    }

    private boolean isInRange(double a, double b, double c) {
        // The bounds are inclusive and may be passed in either order.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
