/*
 * Defines a message type with one shared default instance, built in the static block and passed
 * with the class to ec_2.e. The method j maps its first argument to one of a byte, an nd_2 built
 * from the default instance and a table naming ItemMessage, a new instance, a MessageBuilder over
 * the default, or the default itself.
 */
package app.proto;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.dd_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.ec_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.lc_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.md_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.nd_2;

public final class NestedMessage extends ec_2 implements dd_2 {

    public NestedMessage() {
        unknownFields = md_2.M;
    }

    private static final NestedMessage DEFAULT_INSTANCE;

    static {
        NestedMessage protoMessage = new NestedMessage();
        DEFAULT_INSTANCE = protoMessage;
        ec_2.e(NestedMessage.class, protoMessage);
    }

    private lc_2 unknownFields;
    
    @Override
    public final Object j(int methodToInvoke, ec_2 arg) {
        // The argument is shifted down by one: 1 gives byte 1, 3 the nd_2, 4 a new instance, 5 the
        // builder, 6 the default; 2 and any other value give null. The second argument is not
        // read.
        return switch (methodToInvoke - 1) {
            case 0 -> (byte) 1;
            case 2 -> new nd_2(DEFAULT_INSTANCE, "", new Object[]{"", ItemMessage.class});
            case 3 -> new NestedMessage();
            case 4 -> new MessageBuilder(DEFAULT_INSTANCE);
            case 5 -> DEFAULT_INSTANCE;
            default -> null;
        };
    }

}
