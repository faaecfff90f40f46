/*
 * Scratch arrays and static helpers for a bar-pattern detector built on BaseDetector. It holds
 * four side counts, eight bar counts, and four odd and four even counts with matching error
 * values. isValidRatio tests a four-count pattern for proportion and spread. The increment and
 * decrement helpers adjust the count whose error is largest or smallest.
 */
package barcode.detect;

import linear.BaseDetector;

public abstract class PatternBase extends BaseDetector
{
    public final int[] sideCounts;
    public final int[] barCounts;
    public final float[] oddErrors;
    public final float[] evenErrors;
    public final int[] oddCounts;
    public final int[] evenCounts;
    
    public PatternBase() {
        this.sideCounts = new int[4];
        this.barCounts = new int[8];
        this.oddErrors = new float[4];
        this.evenErrors = new float[4];
        // Half of the eight bar counts each, so both arrays hold four entries.
        this.oddCounts = new int[this.barCounts.length / 2];
        this.evenCounts = new int[this.barCounts.length / 2];
    }
    
    public static boolean isValidRatio(final int[] counts) {
        boolean valid = false;
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        // Example: counts {5,5,1,1} give firstPair 10 and a total of 12, so the ratio is about
        // 0.833, which lies inside the accepted band.
        final int firstPair = counts[0] + counts[1];
        final float ratio = firstPair / (float)(counts[2] + firstPair + counts[3]);
        if (ratio >= 0.7916667f) {
            if (ratio <= 0.89285713f) {
                for (final int count : counts) {
                    if (count > max) {
                        max = count;
                    }
                    if (count < min) {
                        min = count;
                    }
                }
                // The spread rule requires max below ten times min. For {5,5,1,1}, 5 < 10 passes;
                // a minimum of 1 allows a maximum of at most 9.
                if (max < min * 10) {
                    valid = true;
                }
            }
        }
        return valid;
    }
    
    /**
     * Finds the index of the smallest error and lowers that count by one; on ties the earliest
     * index wins. errors must be at least as long as counts.
     */
    public static void decrementSmallest(final int[] counts, final float[] errors) {
        int i = 1;
        float smallest = errors[0];
        final int length = counts.length;
        int index = 0;
        while (i < length) {
            final float error = errors[i];
            if (error < smallest) {
                index = i;
                smallest = error;
            }
            ++i;
        }
        --counts[index];
    }
    
    /**
     * Mirror of decrementSmallest: the count with the largest error, first on ties, is raised by
     * one.
     */
    public static void incrementLargest(final int[] counts, final float[] errors) {
        int i = 1;
        float largest = errors[0];
        final int length = counts.length;
        int index = 0;
        while (i < length) {
            final float error = errors[i];
            if (error > largest) {
                index = i;
                largest = error;
            }
            ++i;
        }
        ++counts[index];
    }
}
