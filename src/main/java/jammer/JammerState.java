package jammer;

import java.util.Random;

/**
 * Counts the scans between two demo nags (see ScanViewActivity.isDemoJammed).
 */
public final class JammerState {
    public static final Random random = new Random();

    /** Scans left before the next nag. */
    public int counter;
    /** Width of the random part of the gap between two nags. */
    public int range = 10;
    /** Below 5000 while the app is unlicensed, when the nag applies; isDemoJammed sets it from the licence state. */
    public long elapsed = 0L;

    public JammerState() {
        counter = random.nextInt(range) + 15;
    }
}
