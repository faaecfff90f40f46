/*
 * Builds one FieldTag descriptor, for tag 1 with NumberEncoding.DEFAULT, when the class loads, and
 * exposes a shared INSTANCE implementing pb.d_2. ProtoEncodingConfig pairs it with VisionSpec.
 */
package app.scan.datawedge;

import app.text.StringUtils;

public final class OneFieldDescriptorEncoder implements pb.d_2 {
    public static final OneFieldDescriptorEncoder INSTANCE = new OneFieldDescriptorEncoder();

    static {
        StringUtils.buildDescriptor(StringUtils.tagProperty(FieldTag.class, new FieldTagValue(1, NumberEncoding.DEFAULT)));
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
