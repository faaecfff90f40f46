/*
 * Provides one Comparator class whose mode is fixed at construction and picks one of three
 * orderings. The argument object supplies whatever that mode needs. The no-argument constructor
 * selects mode 0 with a null argument, so argument must be assigned before such an instance
 * compares anything.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Rational;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;


/**
 * Chooses its ordering by mode. Mode 1 compares map entries by key with the key Comparator held in
 * argument. Mode 0 compares ResourceEntry labels resolved through a Context. Any other mode ranks
 * Rational values against a reference Rational.
 */
public final class MultiComparator implements Comparator {
    public final int mode;
    /**
     * Cast on each compare to a key Comparator, a Context or the reference Rational, depending on
     * mode. A mismatched type throws ClassCastException.
     */
    public Object argument;

    public MultiComparator() {
        this.mode = 0;
    }

    public MultiComparator(int mode, Serializable argument) {
        this.mode = mode;
        this.argument = argument;
    }

    @Override
    public final int compare(Object o, Object o2) {
        // Java still routes mode 0 to case 0 even though default is written before it. Default
        // handles only modes other than 0 and 1.
        switch (this.mode) {
            case 1:
                Map.Entry entry = (Map.Entry) o;
                Map.Entry entry2 = (Map.Entry) o2;
                // Null entries throw NullPointerException before the key comparator runs.
                Objects.requireNonNull(entry);
                Objects.requireNonNull(entry2);
                return ((Comparator) this.argument).compare(entry.getKey(), entry2.getKey());
            default:
                // Orders ratios by how close they are to the reference ratio, closest first.
                Rational rational = (Rational) o;
                Rational rational2 = (Rational) o2;
                Rational rational3 = (Rational) this.argument;
                float f;
                float floatValue = rational.floatValue();
                float floatValue2 = rational3.floatValue();
                // Closeness is the smaller value divided by the larger. For positive ratios it
                // lies in (0,1], and 1 means equal to the reference. Example with reference 16/9 ≈
                // 1.778: for 4/3 ≈ 1.333 it is 0.75, and for 2/1 it is 1.778/2 ≈ 0.889.
                float floatValue3 = floatValue > floatValue2 ? floatValue2 / floatValue : floatValue / floatValue2;
                float floatValue4 = rational2.floatValue();
                float floatValue5 = rational3.floatValue();
                if (floatValue4 > floatValue5) {
                    f = floatValue5 / floatValue4;
                } else {
                    f = floatValue4 / floatValue5;
                }
                // Passing the second closeness first gives descending order. In the example,
                // compare(4/3, 2/1) returns compare(0.889, 0.75) > 0, so 2/1 sorts first.
                return Float.compare(f, floatValue3);
            case 0:
                ResourceEntry resourceEntry = (ResourceEntry) o;
                ResourceEntry resourceEntry2 = (ResourceEntry) o2;
                Context context = (Context) this.argument;
                // Labels are resolved through the Context on every comparison.
                String string = context.getString(resourceEntry.resId);
                String string2 = context.getString(resourceEntry2.resId);
                // Empty labels sort before non-empty ones, and two empty labels compare equal.
                // Otherwise String.compareTo gives a case-sensitive order.
                if (TextUtils.isEmpty(string)) {
                    return !TextUtils.isEmpty(string2) ? -1 : 0;
                }
                if (TextUtils.isEmpty(string2)) {
                    return 1;
                }
                return string.compareTo(string2);
        }
    }
}
