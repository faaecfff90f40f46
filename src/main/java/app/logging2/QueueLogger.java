/*
 * Implements the Logger interface by turning each call into a LogEvent and adding it to a
 * LinkedBlockingQueue instead of writing output directly. Every log method fixes a level, builds
 * an argument array (or passes none) and hands it to enqueue, which stamps the event with this
 * logger's sink. The per-level checks shown all return true, and isEnabledForLevel defers to
 * StringUtils with this logger.
 */
package app.logging2;

import compat.StringUtils;

import logging.Logger;

import logsink.LogSink;

import java.io.Serializable;
import java.util.concurrent.LinkedBlockingQueue;

public final class QueueLogger implements Logger, Serializable
{
    public String loggerName;
    public LogSink logSink;
    /**
     * Must be set before the first log call, since enqueue adds to it directly.
     */
    public LinkedBlockingQueue queue;

    @Override
    public final boolean isTraceEnabled()
    {
        return true;
    }

    @Override
    public final boolean isDebugEnabled()
    {
        return true;
    }

    @Override
    public final boolean isInfoEnabled()
    {
        return true;
    }

    @Override
    public final boolean isEnabledForLevel(Level level)
    {
        return StringUtils.isEnabledForLevel(this, level);
    }

    /**
     * The message and exception are not copied into the event; only the ERROR level is queued,
     * with null arguments.
     */
    @Override
    public final void error(String message, Exception exception)
    {
        Level level = Level.ERROR;
        this.enqueue(level, null);
    }

    @Override
    public final void error(String message)
    {
        Level level = Level.ERROR;
        this.enqueue(level, null);
    }

    @Override
    public final void errorWithArgument(String argument)
    {
        Level level = Level.ERROR;
        Object[] args = new Object[]{argument};
        this.enqueue(level, args);
    }

    @Override
    public final String getName()
    {
        return this.loggerName;
    }

    @Override
    public final boolean isWarnEnabled()
    {
        return true;
    }

    /**
     * Example: (fmt, 5, new IOException()) queues {5}; (fmt, 5, "x") queues {5, "x"}; the format
     * string is never stored.
     */
    @Override
    public final void traceWithArguments(String format, Integer firstArgument, Object secondArgument)
    {
        Level level = Level.TRACE;
        Object[] args;
        // a trailing throwable is not recorded as an argument
        if (secondArgument instanceof Throwable)
        {
            args = new Object[]{firstArgument};
            this.enqueue(level, args);
        }
        else
        {
            args = new Object[]{firstArgument, secondArgument};
            this.enqueue(level, args);
        }
    }

    /**
     * A non-null throwable yields a one-element array holding just the argument; only a null
     * throwable reaches the else branch, storing {argument, null}.
     */
    @Override
    public final void errorWithArguments(String argument, Throwable throwable)
    {
        Level level = Level.ERROR;
        Object[] args;
        if (throwable instanceof Throwable)
        {
            args = new Object[]{argument};
            this.enqueue(level, args);
        }
        else
        {
            args = new Object[]{argument, throwable};
            this.enqueue(level, args);
        }
    }

    @Override
    public final void traceWithArgument(Object argument, String format)
    {
        Level level = Level.TRACE;
        Object[] args = new Object[]{argument};
        this.enqueue(level, args);
    }

    /**
     * As with error, only the level is queued.
     */
    @Override
    public final void trace(String message, Exception exception)
    {
        Level level = Level.TRACE;
        this.enqueue(level, null);
    }

    @Override
    public final void trace(String message)
    {
        Level level = Level.TRACE;
        this.enqueue(level, null);
    }

    @Override
    public final boolean isErrorEnabled()
    {
        return true;
    }

    /**
     * Each event carries the level, this logger's sink and args; add on a LinkedBlockingQueue
     * throws IllegalStateException if a bounded queue is full.
     */
    public final void enqueue(Level level, Object[] args)
    {
        LogEvent event = new LogEvent();
        long timestamp = System.currentTimeMillis();
        event.level = level;
        event.target = this.logSink;
        Thread thread = Thread.currentThread();
        String threadName = thread.getName();
        event.args = args;
        LinkedBlockingQueue eventQueue = this.queue;
        eventQueue.add(event);
    }
}
