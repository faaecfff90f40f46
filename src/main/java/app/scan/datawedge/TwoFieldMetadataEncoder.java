/*
 * Builds FieldTag descriptors for tags 1 and 2, each with NumberEncoding.DEFAULT, when the class
 * loads, and exposes a shared INSTANCE implementing pb.d_2. ProtoEncodingConfig pairs it with
 * DetectorRecord.
 */
package app.scan.datawedge;

import app.text.StringUtils;

public final class TwoFieldMetadataEncoder implements pb.d_2 {
    public static final TwoFieldMetadataEncoder INSTANCE = new TwoFieldMetadataEncoder();

    static {
        StringUtils.buildDescriptor(StringUtils.tagProperty(FieldTag.class, new FieldTagValue(1, NumberEncoding.DEFAULT)));
        StringUtils.buildDescriptor(StringUtils.tagProperty(FieldTag.class, new FieldTagValue(2, NumberEncoding.DEFAULT)));
    }

    @Override
    public final void a(Object source, Object context) {
        if (source == null) {
            pb.e_2 encoder = (pb.e_2) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
