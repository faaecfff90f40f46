package latch;

import java.util.concurrent.Executor;

/** A task registered on a latch, run on its executor once the latch is set; entries form a list. */
public final class LatchEntry {
    public final Runnable task;
    public final Executor executor;
    public LatchEntry next;

    public LatchEntry(Runnable task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }
}
