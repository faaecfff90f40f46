package b3;

/**
 * A table of a little-endian flat buffer: the buffer, the table's position and its vtable
 * (start and size in bytes).
 */
public final class BoxMetadata {

    public Object byteBuffer;
    public int tablePosition;
    public int vtableStart;
    public int vtableSize;
}
