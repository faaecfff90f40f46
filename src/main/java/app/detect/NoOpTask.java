/*
 * A shared task whose call() does nothing and always returns null.
 */
package app.detect;

import java.util.concurrent.Callable;

import licensing.TaggedLog;

public final class NoOpTask implements Callable {
    public static final NoOpTask INSTANCE = new NoOpTask();

    @Override
    public final Object call() {
        TaggedLog taggedLog = CapturedFrameData.LOG;
        return null;
    }
}
