/*
 * Builds FieldTag descriptors for tags 1 through 4, each with NumberEncoding.DEFAULT, once when
 * the class loads, and exposes one shared INSTANCE implementing pb.d_2.
 * ProtoEncodingConfig.configure pairs INSTANCE with BarcodeTypeMap, and reading INSTANCE there
 * loads the class if nothing loaded it earlier.
 */
package app.scan.datawedge;

import app.text.StringUtils;

public final class FourFieldDescriptorEncoder implements pb.d_2 {
    public static final FourFieldDescriptorEncoder INSTANCE = new FourFieldDescriptorEncoder();

    static {
        StringUtils.buildDescriptor(StringUtils.tagProperty(FieldTag.class, new FieldTagValue(1, NumberEncoding.DEFAULT)));
        StringUtils.buildDescriptor(StringUtils.tagProperty(FieldTag.class, new FieldTagValue(2, NumberEncoding.DEFAULT)));
        StringUtils.buildDescriptor(StringUtils.tagProperty(FieldTag.class, new FieldTagValue(3, NumberEncoding.DEFAULT)));
        StringUtils.buildDescriptor(StringUtils.tagProperty(FieldTag.class, new FieldTagValue(4, NumberEncoding.DEFAULT)));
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
