/*
 * Collects incoming packets for one device and assembles them into messages on a
 * DataAssemblyThread, optionally flushing partial data after an idle timeout. receive queues a
 * packet, wakes the assembly thread through signal and starts the idle timer if none is pending.
 * startAssembly must run before receive, because signal and timer are created there. The instance
 * monitor guards the thread, timer and task fields, while lock guards listener.
 */
package device;

import java.util.Timer;

import app.cf.CounterPair;
import app.dispatch.Signal;
import app.logging.Logger;

import timers.SessionTimeoutTask;

import config.QueueMode;

public final class Session {
    public static final Logger LOG = Device.log;

    public final int idleTimeout;
    public final int maxLength;
    public final boolean includeTerminator;
    public final String terminator;

    public Timer timer;
    public SessionTimeoutTask timeoutTask;

    public final CounterPair queue;
    public final String name;

    public Device listener;

    public Signal signal;
    public DataAssemblyThread assemblyThread;

    public final Object lock;

    public Session(Device listener, DeviceSettings config, String id) {
        super();

        if (config == null) throw new IllegalArgumentException("No settings!");
        this.lock = new Object();
        // -1 marks a disabled setting: scheduleTimeout checks idleTimeout > -1, and
        // MessageAssembler replaces a negative maxLength with its own default size.
        this.idleTimeout    = (config.dataTimeoutEnabled ? config.dataTimeout : -1);
        this.maxLength      = (config.dataSizeEnabled ? config.dataSize : -1);
        String dataDelimiter;
        // With delimiters disabled the terminator is empty, which the assembler treats as having
        // no delimiter. When enabled, the escapes in the configured text are resolved first, so a
        // setting of \r\n yields a carriage return and a line feed.
        dataDelimiter       = (config.dataDelimiterEnabled ?
                ((config.dataDelimiter == null) ? null : unescape(config.dataDelimiter))
                : "");
        this.terminator     = dataDelimiter;
        this.includeTerminator = config.dataIncludeDelimiter;
        this.queue          = new CounterPair(QueueMode.GROW, 0);
        this.assemblyThread = null;
        this.name           = id;

        this.signal         = null;
        this.timer          = null;
        this.timeoutTask    = null;

        this.listener       = listener;
    }

    // resolves backslash escapes (octal, \b \f \n \r \t, \xHH, \\uHHHH; others keep the escaped char)
    private static String unescape(String st) {
        StringBuilder sb = new StringBuilder(st.length());
        for (int i = 0; i < st.length(); i++) {
            char ch = st.charAt(i);
            if (ch == '\\') {
                // A backslash at the very end counts as escaping a backslash, so it yields one
                // backslash.
                char nextChar = (i == st.length() - 1) ? '\\' : st.charAt(i + 1);
                // octal escape, up to three digits
                if (nextChar >= '0' && nextChar <= '7') {
                    String code = "" + nextChar;
                    i++;
                    // Up to two more octal digits are taken: \101 yields A (65), and \1018 yields
                    // A followed by 8.
                    if ((i < st.length() - 1) && st.charAt(i + 1) >= '0' && st.charAt(i + 1) <= '7') {
                        code += st.charAt(i + 1);
                        i++;
                        if ((i < st.length() - 1) && st.charAt(i + 1) >= '0' && st.charAt(i + 1) <= '7') {
                            code += st.charAt(i + 1);
                            i++;
                        }
                    }
                    sb.append((char) Integer.parseInt(code, 8));
                    continue;
                }
                switch (nextChar) {
                    case 'b':
                        ch = '\b';
                        break;
                    case 'f':
                        ch = '\f';
                        break;
                    case 'n':
                        ch = '\n';
                        break;
                    case 'r':
                        ch = '\r';
                        break;
                    case 't':
                        ch = '\t';
                        break;
                    case 'x':
                        // Two hex digits are needed. With fewer than two characters after the x,
                        // the escape just yields x. \x41 gives A, and i then moves past the three
                        // characters after the backslash.
                        if (i >= st.length() - 3) {
                            ch = 'x';
                            break;
                        }
                        int hex = Integer.parseInt("" + st.charAt(i + 2) + st.charAt(i + 3), 16);
                        sb.append(Character.toChars(hex));
                        i += 3;
                        continue;
                    case 'u':
                        if (i >= st.length() - 5) {
                            ch = 'u';
                            break;
                        }
                        int codePoint = Integer.parseInt("" + st.charAt(i + 2) + st.charAt(i + 3)
                                + st.charAt(i + 4) + st.charAt(i + 5), 16);
                        sb.append(Character.toChars(codePoint));
                        i += 5;
                        continue;
                    default:
                        ch = nextChar;
                        break;
                }
                // Skips the escaped character, which is already in ch.
                i++;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    public void clearListener() {
        synchronized (lock) {
            this.listener = null;
        }
    }

    /**
     * The packet is queued before notifying, so the assembly thread sees it.
     * scheduleTimeout(false) starts a timer only when none is pending, so a burst of packets is
     * timed from its first packet.
     */
    public synchronized void receive(byte[] data) throws InterruptedException {
        this.queue.put(data);
        synchronized (this.signal) {
            this.signal.notify();
        }
        this.scheduleTimeout(false);
    }

    /**
     * once true forces a restart, cancelling and replacing a pending task. Nothing is scheduled
     * while the timeout is disabled or before startAssembly creates timer.
     */
    public synchronized void scheduleTimeout(boolean once) {
        if (this.idleTimeout > -1 && this.timer != null) {
            boolean busy = this.hasTimeout();
            if (!busy || once) {
                if (busy) {
                    this.cancelTimeout();
                }
                this.timeoutTask = new SessionTimeoutTask(1, this);
                this.timer.schedule(this.timeoutTask, (long) this.idleTimeout);
            }
        }
    }

    public synchronized void cancelTimeout() {
        if (this.timeoutTask != null) {
            this.timeoutTask.cancel();
            this.timeoutTask = null;
        }
    }

    public synchronized void startAssembly() {
        if (this.assemblyThread == null) {
            LOG.info("start data assembly thread (" + this.name + ")");
            Signal s = new Signal();
            s.flag = false;
            this.signal = s;
            this.assemblyThread = new DataAssemblyThread(
                    this
                    , this.signal
                    , this.maxLength
                    , this.terminator
                    , this.includeTerminator);
            this.assemblyThread.start();

            this.timer = new Timer();
        } else {
            LOG.info("start data assembly thread (" + this.name + ") skipped - already running");
        }
    }

    public synchronized void stopAssembly() {
        if (this.assemblyThread != null) {
            // Both handles are dropped after the timer is cancelled and the thread interrupted, so
            // a later startAssembly builds a new signal, thread and timer.
            this.timer.cancel();
            this.timer = null;
            this.timeoutTask = null;
            this.assemblyThread.interrupt();
            this.assemblyThread = null;
        }
    }

    public static void clearAssemblyThread(Session state) {
        synchronized (state) {
            state.assemblyThread = null;
        }
    }
    public static void clearTimeoutTask(Session state) {
        synchronized (state) {
            state.timeoutTask = null;
        }
    }

    public synchronized boolean hasTimeout() {
        return (this.timeoutTask != null);
    }
}
