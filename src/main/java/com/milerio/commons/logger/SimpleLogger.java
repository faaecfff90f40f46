/*
 * Minimal logger that is also its own factory: getLogger returns this instance for every name,
 * isEnabled is always true and setLevel does nothing, so no message is filtered. Each level method
 * passes into log with a category tag. log prints "TAG> message" to the captured stream, followed
 * by the stack trace of any throwable.
 */
package com.milerio.commons.logger;

import app.logging.Logger;
import app.logging.LoggerFactory;

import app.prefs.PreferenceException;

import java.io.PrintStream;

public class SimpleLogger implements Logger, LoggerFactory {

	@Override
	public final Logger getLogger(String name) {
		return this;
	}

	@Override
	public final boolean isEnabled() {
		return true;
	}

	@Override
	public final void setLevel(final short level) {
	}

	/**
	 * Tags as coded: debug prints INF, trace TRC, fine FAT, info DBG, notice WRN and warn ERR.
	 */
	@Override
	public final void debug(final String message, final Object... param) {
		log(message, null, "INF", param);
	}

	@Override
	public final void fine(final String message, final Object... param) {
		logWithCallback(message, null, param);
	}

	@Override
	public final void info(final String message, final Object... param) {
		logThrowable(message, null, param);
	}

	@Override
	public final void notice(final String message, final Object... param) {
		logException(message, null, param);
	}

	@Override
	public final void trace(final String message, final Object... param) {
		log(message, null, "TRC", param);
	}

	@Override
	public final void warn(final String message, final Object... param) {
		warnThrowable(message, null, param);
	}

	@Override
	public final void warnThrowable(final String message, final Throwable throwable,
			final Object... param) {
		log(message, throwable, "ERR", param);
	}

	@Override
	public final void logWithCallback(final String message, final PreferenceException exception,
			final Object... param) {
		// The exception is passed as the throwable, so when it is non-null its stack trace is
		// printed.
		log(message, exception, "FAT", param);
	}

	@Override
	public final void logException(final String message, final Exception throwable,
			final Object... param) {
		log(message, throwable, "WRN", param);
	}

	@Override
	public final void logThrowable(final String message, final Throwable throwable,
			final Object... param) {
		log(message, throwable, "DBG", param);
	}

	/**
	 * Captured once per instance, so a later System.setOut does not redirect this logger.
	 */
	public final PrintStream	out	= System.out;

	public final void log(final String message, final Throwable t, final String cat,
			final Object... param) {
		final String logMessage;
		// Without parameters the message is printed as it is, so a literal % needs no escaping.
		// With parameters it is used as a format string: "x=%d" with 5 under TRC prints "TRC>
		// x=5", and a mismatched pattern makes String.format throw.
		if (param.length == 0) {
			logMessage = message;
		} else {
			logMessage = String.format(message, param);
		}
		String formattedLine = (cat + "> " + logMessage);
		out.println(formattedLine);
		if (t != null) {
			t.printStackTrace(out);
		}
	}
}
