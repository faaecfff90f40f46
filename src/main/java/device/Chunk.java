/*
 * Holds one queued write: the caller's sequence number and its bytes.
 */
package device;

public final class Chunk {
    public int sequence;
    public byte[] data;
}
