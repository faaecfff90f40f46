/*
 * Defines a second message type on the same pattern: a default instance created in the static
 * block and passed with the class to ec_2.e, and a j switch whose nd_2 table names NestedMessage
 * after four strings.
 */
package app.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.dd_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ec_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.nd_2;

public final class RootMessage extends ec_2 implements dd_2 {

    private int bitField0;

    private int oneofCase = 0;
    private Object oneof;

    private String text = "";

    private static final RootMessage DEFAULT_INSTANCE;

    static {
        RootMessage protoMessage = new RootMessage();
        DEFAULT_INSTANCE = protoMessage;
        ec_2.e(RootMessage.class, protoMessage);
    }

    @Override
    public final Object j(int methodToInvoke, ec_2 arg) {
        // Same mapping as NestedMessage: 1 gives byte 1, 3 the nd_2, 4 a new instance, 5 a
        // MessageBuilder over the default, 6 the default, and anything else null.
        return switch (methodToInvoke - 1) {
            case 0 -> (byte) 1;
            case 2 -> new nd_2(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", NestedMessage.class});
            case 3 -> new RootMessage();
            case 4 -> new MessageBuilder(DEFAULT_INSTANCE);
            case 5 -> DEFAULT_INSTANCE;
            default -> null;
        };
    }

}
