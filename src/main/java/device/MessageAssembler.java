/*
 * Splits a stream of byte arrays into messages in one fixed buffer. A message ends when the
 * delimiter bytes have just been matched or when the buffer is full. Each finished message goes to
 * the Session listener's onDataReceived as a length plus the shared buffer, under the session
 * lock, and the buffer then restarts at zero. flush sends any partial message still held.
 */
package device;

public final class MessageAssembler {
    public final int capacity;
    public final boolean includeTerminator;

    public       int length;
    public       int matchCount;
    public final byte[] buffer;
    public final byte[] delimiter;

    public final Session owner;

    public MessageAssembler(Session session, int maxLength, String dataTerminator, boolean includeTerminator) {
        this.owner           = session;
        // A negative maxLength selects a 1048576-byte buffer.
        this.buffer          = new byte[(maxLength > -1 ? maxLength : 1024*1024)];
        this.length          = 0;
        this.capacity        = this.buffer.length;
        this.delimiter       = dataTerminator.getBytes();
        this.includeTerminator = includeTerminator;
        this.matchCount      = 0;
    }

    public final void append(byte[] arr) throws InterruptedException {
        for (int i = 0; i < arr.length; ++i) {
            boolean hasEOF = false;

            if (this.delimiter.length > 0) {
                if (arr[i] == this.delimiter[this.matchCount]) {
                    ++this.matchCount;
                    hasEOF = (this.matchCount == this.delimiter.length);
                } else {
                    // On a mismatch the match restarts, counting 1 if this byte equals the first
                    // delimiter byte. With delimiter \r\n and input \r\r\n, the second \r resets
                    // the count to 1 and the \n completes it.
                    this.matchCount = (arr[i] == this.delimiter[0]) ? 1 : 0;
                }
            }

            this.buffer[this.length++] = arr[i];
            final boolean notify = (hasEOF || this.length == this.capacity);

            if (notify) {
                synchronized (this.owner.lock) {
                    if (this.owner.listener != null) {
                        // The reported length drops the delimiter unless includeTerminator is set.
                        // With delimiter \r\n and a buffer holding ab\r\n, length 4 is reported as
                        // 2.
                        this.owner.listener.onDataReceived(
                                ((hasEOF && !this.includeTerminator)
                                        ? (this.length - this.delimiter.length)
                                        : this.length)
                                , this.buffer);
                    }
                }

                this.length     = 0;
                this.matchCount = 0;
            }
        }
    }

    public final void flush() throws InterruptedException {
        if (this.length > 0) {
            synchronized (this.owner.lock) {
                if (this.owner.listener != null) {
                    this.owner.listener.onDataReceived(
                            this.length
                            , this.buffer);
                }
            }

            this.length     = 0;
            this.matchCount = 0;
        }
    }
}
