package vkp;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.i9_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.k9_2;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.p7_2;

/** Extracts the string field of {@code k9_2} or {@code i9_2} objects. */
public final class StringFieldExtractor implements p7_2 {
    /**
     * TEXT_EXTRACTOR reads k9_2 objects and LINE_EXTRACTOR reads i9_2 objects. The kind alone
     * chooses the cast.
     */
    public static final StringFieldExtractor TEXT_EXTRACTOR = new StringFieldExtractor(0);
    public static final StringFieldExtractor LINE_EXTRACTOR = new StringFieldExtractor(1);

    /** 0 reads a {@code k9_2}, any other value an {@code i9_2}. */
    public final int kind;

    public StringFieldExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final String a(Object obj) {
        // An argument of the other type throws ClassCastException, and null throws
        // NullPointerException.
        switch (kind) {
            case 0:
                    return ((k9_2)obj).q;
            default:
                      return ((i9_2)obj).q;
        }
    }
}
