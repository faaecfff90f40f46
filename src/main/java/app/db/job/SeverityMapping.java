/*
 * Maps each FeedbackState ordinal to a case number: ERROR 1, INFO 2, NOT_INIT 3, and every other
 * state 0. NoSuchFieldError is caught per constant, so a missing constant only leaves its slot at
 * 0.
 */
package app.db.job;

import feedback.FeedbackState;

/**
 * Maps the feedback states to switch case indexes.
 */
public abstract class SeverityMapping {

    public static final int[] SWITCH_MAP = new int[FeedbackState.values().length];

    static {
        try {
            SWITCH_MAP[FeedbackState.ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            SWITCH_MAP[FeedbackState.INFO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // ignore
        }
        try {
            SWITCH_MAP[FeedbackState.NOT_INIT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // ignore
        }
    }
}
