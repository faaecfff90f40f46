/*
 * Tracks when a periodic check is next due. isDue compares the clock with lastTime plus intervalMs
 * plus a random jitter, and markChecked records the check time and draws a fresh jitter. pending
 * starts true and only markChecked clears it; isDue does not read it.
 */
package app.license2;

import java.util.Random;

public final class BackoffTimer
{
    public static final Random RANDOM = new Random();

    public final long intervalMs;
    public final long jitterMax;

    public long lastTime;
    public boolean pending;
    public long jitter;

    public BackoffTimer(long interval, long jitterMax)
    {
        this.intervalMs = interval;
        this.jitterMax = jitterMax;
        this.jitter = (jitterMax > 0L) ? RANDOM.nextInt((int) jitterMax) :  0L;
        this.lastTime = 0L;
        this.pending = true;
    }

    public final boolean isDue()
    {
        long now = System.currentTimeMillis();
        // jitter lies in [0, jitterMax), so a check at time T with interval 60000 and jitter 500
        // makes this true from T + 60500 onward.
        return now >= (this.lastTime + this.intervalMs + this.jitter);
    }

    public final void markChecked(long now)
    {
        this.lastTime = now;
        this.pending = false;
        this.jitter = (this.jitterMax > 0L) ? RANDOM.nextInt((int) this.jitterMax) :  0L;
    }
}
