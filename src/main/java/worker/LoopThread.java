package worker;

import stdio.LoopResult;

/**
 * A thread that calls iterate() until it returns another result than CONTINUE or the thread is
 * interrupted, pausing interval ms between two calls, and then calls onExit with the end result.
 */
public abstract class LoopThread extends Thread {
    public final int interval;

    public LoopThread(int interval) {
        this.interval = interval;
    }

    public abstract LoopResult iterate() throws InterruptedException;

    public abstract void onExit(LoopResult status);

    @Override
    public final void run() {
        LoopResult result = LoopResult.CONTINUE;
        try {
            while (result == LoopResult.CONTINUE) {
                if (isInterrupted()) throw new InterruptedException();
                result = iterate();
                if (result == LoopResult.CONTINUE && interval > 0) {
                    Thread.sleep(interval);
                }
            }
        } catch (InterruptedException e) {
            result = LoopResult.INTERRUPTED;
        }
        onExit(result);
    }
}
