package encoding2;

import java.io.IOException;

/**
 * Encodes the named fields of a value. Each add method takes a field descriptor and a value and
 * returns a ValueEncoder, so calls can be chained. Any call may throw IOException.
 */
public interface ValueEncoder {

    /**
     * Add a value with the given field name.
     * @param field {@link FieldDescriptor} instance describing the field
     * @param l long value of the field
     */
    public ValueEncoder addLong(FieldDescriptor field, long l) throws IOException;

    /**
     * Add a value with the given field name.
     * @param field {@link FieldDescriptor} instance describing the field
     * @param i integer value of the field
     */
    public ValueEncoder addInt(FieldDescriptor field, int i) throws IOException;

    /**
     * Add a value with the given field name.
     * @param field {@link FieldDescriptor} instance describing the field
     * @param b boolean value of the field
     */
    public ValueEncoder addBoolean(FieldDescriptor field, boolean b) throws IOException;

    /**
     * Add a value with the given field name.
     * @param field {@link FieldDescriptor} instance describing the field
     * @param v Object value of the field
     */
    public ValueEncoder addObject(FieldDescriptor field, Object v) throws IOException;

    /**
     * Add a value with the given field name.
     * @param field {@link FieldDescriptor} instance describing the field
     * @param d double value of the field
     */
    public ValueEncoder addDouble(FieldDescriptor field, double d) throws IOException;
}
