/*
 * Provides a lazily created shared thread pool and main-thread handler for background work, plus a
 * parser that finds a metadata box inside a memory-mapped binary. submitWithTimeout creates both
 * shared objects before queuing a FutureWaitRunnable, which waits on the future with a timeout and
 * posts the outcome to the main handler. deliverResult instead blocks the calling thread and
 * invokes the callback there.
 */
package cloudsync;

import android.os.Handler;
import android.os.Looper;

import b3.BoxMetadata;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class AsyncUtils {
    public static ExecutorService executor;
    public static Handler mainHandler;

    /**
     * Synchronized so that concurrent first calls create only one cached pool.
     */
    public static synchronized void ensureExecutor() {
        if (AsyncUtils.executor == null) {
            AsyncUtils.executor = Executors.newCachedThreadPool();
        }
    }

    public static synchronized void ensureMainHandler() {
        if (AsyncUtils.mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static BoxMetadata readMetadataBox(MappedByteBuffer mappedbytebuffer)
            throws IOException
    {
        ByteBuffer bytebuffer;
        int i;
        int j;
        int count;
        long tableOffset;
        int tableIndex;
        int tag;
        bytebuffer = mappedbytebuffer.duplicate();
        bytebuffer.order(ByteOrder.BIG_ENDIAN);
        // Skips a 4-byte header field, then reads the table count as an unsigned 16-bit value.
        bytebuffer.position(4 + bytebuffer.position());
        count = 0xffff & bytebuffer.getShort();
        // More than 100 tables is treated as an unreadable file.
        if (count > 100)
        {
            throw new IOException("Cannot read metadata.");
        }
        // Skips the remaining 6 header bytes so the buffer sits on the first 16-byte directory
        // record.
        bytebuffer.position(6 + bytebuffer.position());

        // Locate the 'meta' table in the table directory.
        tableOffset = -1L;
        for(tableIndex = 0; tableIndex < count; tableIndex++)
        {
            // Each record is a tag, 4 skipped bytes, an unsigned 32-bit offset and 4 more skipped
            // bytes. The offset is reset to -1 whenever the tag does not match, so -1 after the
            // loop means not found.
            tag = bytebuffer.getInt();
            bytebuffer.position(4 + bytebuffer.position());
            tableOffset = 0xffffffffL & (long)bytebuffer.getInt();
            bytebuffer.position(4 + bytebuffer.position());
            if(1835365473 == tag)
                break;
            tableOffset = -1L;
        }

        if(tableOffset != -1L)
        {
            // Adding the difference to the current position moves the buffer to the absolute
            // offset tableOffset.
            i = (int)(tableOffset - (long)bytebuffer.position());
            bytebuffer.position(bytebuffer.position() + i);
            // Skips 12 bytes of table header to reach the unsigned entry count.
            bytebuffer.position(12 + bytebuffer.position());
            long entryCount = 0xffffffffL & (long)bytebuffer.getInt();
            // Look for the 'Emji' or 'emji' entry of the table.
            for(i = 0; i < entryCount; i++)
            {
                // Each entry is 12 bytes: a tag, an offset relative to the table start, and an
                // ignored value.
                j = bytebuffer.getInt();
                long entryOffset = 0xffffffffL & (long)bytebuffer.getInt();
                bytebuffer.getInt();
                if(1164798569 == j ||  1701669481 == j)
                {
                    bytebuffer.position((int)(entryOffset + tableOffset));
                    BoxMetadata boxmetadata = new BoxMetadata();
                    bytebuffer.order(ByteOrder.LITTLE_ENDIAN);
                    // The int at the entry start is an offset to the root table, read
                    // little-endian. If the entry sits at 200 and holds 16, the table is at 216;
                    // if 216 holds 8, the vtable starts at 208.
                    j = bytebuffer.getInt(bytebuffer.position());
                    j = bytebuffer.position() + j;
                    boxmetadata.byteBuffer = bytebuffer;
                    boxmetadata.tablePosition = j;
                    int vtableStart = boxmetadata.vtableStart = j - bytebuffer.getInt(j);
                    boxmetadata.vtableSize = ((ByteBuffer) boxmetadata.byteBuffer).getShort(vtableStart);
                    return boxmetadata;
                }
            }
        }
        throw new IOException("Cannot read metadata.");
    }

    /**
     * Blocks the calling thread until the future finishes. A failed task's cause goes to
     * onFailure2, an interrupt is rethrown unchecked after cancelling, and a cancelled future
     * reaches neither callback.
     */
    public static <V> void deliverResult(Future<V> future, ResultCallback<V> callback) {
        try {
            V result = future.get();
            callback.onSuccess(result);
        } catch (ExecutionException e) {
            future.cancel(true);
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            callback.onFailure2(cause);
        } catch (InterruptedException e) {
            future.cancel(true);
            throw sneakyThrow(e);
        } catch (final CancellationException ignored) {
            // Don't invoke the result handler: we are already being cancelled.
        }
    }

    public static <V> void submitWithTimeout(long timeoutMillis, Future<V> future, ResultCallback<V> resultHandler) {
        AsyncUtils.ensureExecutor();
        AsyncUtils.ensureMainHandler();
        // The wait runs on a pool thread, so the caller never blocks, and FutureWaitRunnable
        // delivers results through the main handler.
        AsyncUtils.executor.submit(new FutureWaitRunnable(timeoutMillis, future, resultHandler));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast into a no-op, so a checked exception escapes without a throws
        // clause. The return type only lets callers write throw.
        throw (T) thrown;
    }
}
