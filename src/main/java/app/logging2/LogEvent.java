/*
 * Plain record of one queued log call: level, destination sink and arguments.
 */
package app.logging2;

import logsink.LogSink;

public final class LogEvent
{
    public Level level;

    public LogSink target;

    public Object[] args;
}
