/*
 * Provides one shared EncoderRegistrar instance whose class initialization builds two
 * FeedbackState property descriptors through StringUtils, tagged 1 and 2, each with
 * ChannelTask.DEFAULT.
 */
package app.util;

import common.StringUtils;
import encoding2.EncoderRegistrar;
import encoding2.ValueEncoder;

public final class FirstDoubleRegistrar implements EncoderRegistrar {
    /**
     * Created before the static block below, since static initializers run in textual order; both
     * run once, on first class initialization.
     */
    public static final FirstDoubleRegistrar INSTANCE = new FirstDoubleRegistrar();

    @Override
    public final void handle(Object instance, Object writer) {
        if (instance == null) {
            ValueEncoder writer2 =
                    (ValueEncoder) writer;
            throw null;
        }
        throw new ClassCastException();
    }

    // Field descriptors for tags 1 and 2.
    static {
        StringUtils.build(
                StringUtils.propertyOf(
                        FeedbackState.class,
                        new FeedbackStateValue(1, ChannelTask.DEFAULT)));

        StringUtils.build(
                StringUtils.propertyOf(
                        FeedbackState.class,
                        new FeedbackStateValue(2, ChannelTask.DEFAULT)));
    }
}
