/*
 * Provides one shared EncoderRegistrar instance whose class initialization builds three
 * FeedbackState property descriptors through StringUtils, tagged 1, 2 and 3, each with
 * ChannelTask.DEFAULT.
 */
package app.util;

import common.StringUtils;
import encoding2.EncoderRegistrar;
import encoding2.ValueEncoder;

public final class FifthTripleRegistrar implements EncoderRegistrar {
    /**
     * Static initializers run in textual order, so this instance is constructed before the
     * descriptor block below runs; both happen once, when the class is first initialized.
     */
    public static final FifthTripleRegistrar INSTANCE = new FifthTripleRegistrar();

    @Override
    public final void handle(Object instance, Object writer) {
        if (instance == null) {
            ValueEncoder writer2 =
                    (ValueEncoder) writer;
            throw null;
        }
        else {
            throw new ClassCastException();
        }
    }

    // Field descriptors for tags 1 to 3.
    static {
        StringUtils.build(
                StringUtils.propertyOf(
                        FeedbackState.class,
                        new FeedbackStateValue(1, ChannelTask.DEFAULT)));

        StringUtils.build(
                StringUtils.propertyOf(
                        FeedbackState.class,
                        new FeedbackStateValue(2, ChannelTask.DEFAULT)));

        StringUtils.build(
                StringUtils.propertyOf(
                        FeedbackState.class,
                        new FeedbackStateValue(3, ChannelTask.DEFAULT)));
    }
}
