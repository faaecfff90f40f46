package com.milerio.android.bluescanner.inputform.field;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that only lets through text forming a valid number. A lone minus
 * sign is accepted unless the lower bound is non-negative.
 */
public final class NumberInputFilter implements InputFilter {

    // 0 filters decimal input, any other value integer input
    public final int mode;

    public final Number limit;

    /**
     * Constructs a new instance of a number input filter.
     * 
     * @param min
     *            the lower bound, or null for none
     * @param max
     *            the upper bound, not used by the filter
     * @param mode
     *            1 for integer input, otherwise decimal input
     */
    public NumberInputFilter(final Integer min, final Integer max, final int mode) {

        this.mode = mode;
        switch (mode) {
            case 1:
                limit = min;
                break;
            default:
                limit = min != null ? Double.valueOf(min.doubleValue()) : null;
                break;
        }
    }

    @Override
    public final CharSequence filter(final CharSequence source, final int start, final int end,
            final Spanned dest, final int dstart, final int dend) {

        // Builds the text as it would read after the edit: kept prefix, inserted source, kept
        // suffix. For example, dest "12" with dstart 1, dend 1 and source "5" gives "152".
        final String now = dest.subSequence(0, dstart).toString() + source
                + dest.subSequence(dend, dest.length());

        String result = null;
        boolean hasLimit = limit != null;
        // A lone "-" does not parse as a number, so it is singled out here.
        boolean isNull = "-".equals(now);

        // Check whether we are dealing with double values
        if (mode == 0) {
            Double min = (Double) limit;
            if (hasLimit && !(min < 0D) || !isNull) {
                try {
                    Double.parseDouble(now);
                } catch (final NumberFormatException e) {
                    result = "";
                }
            }
        } else {
            Integer min = (Integer) limit;
            if (hasLimit && min.intValue() >= 0 || !isNull) {
                try {
                    Integer.parseInt(now);
                } catch (final NumberFormatException e) {
                    result = "";
                }
            }
        }

        // Null accepts the edit as typed; an empty string drops the inserted text.
        return result;
    }
}
