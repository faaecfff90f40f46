/*
 * Writes log calls to Android's Log under a fixed tag, dropping any call whose threshold is below
 * the level held in the shared factory, so lower levels mean more output. The method names map to
 * Log priorities unevenly: trace goes to verbose, info to debug, debug to info, notice to warn,
 * and warn and fine to error. For example, level 2 drops trace, info and logThrowable but keeps
 * the rest.
 */
package com.milerio.android.logger;

import android.util.Log;

import app.logging.Logger;

import app.prefs.PreferenceException;

/**
 * Android logger
 */
public class AndroidLogger implements Logger {

	public final String tag;
	public final AndroidLoggerFactory factory;

	public AndroidLogger(AndroidLoggerFactory factory, String tag) {
		this.tag = tag;
		this.factory = factory;
	}

	@Override
	public final boolean isEnabled() {
		// Reports whether info-level calls would be written.
		return factory.level <= 1;
	}

	@Override
	public final void trace(String msg, Object... args) {
		if (factory.level <= 0) {
			// The message goes through String.format only when arguments are given, so a bare
			// message containing % is logged as it is.
			if (args.length != 0) {
				msg = String.format(msg, args);
			}
			Log.v(tag, msg);
		}
	}

	@Override
	public final void debug(String msg, Object... args) {
		if (factory.level <= 2) {
			if (args.length != 0) {
				msg = String.format(msg, args);
			}
			Log.i(tag, msg);
		}
	}

	@Override
	public final void info(String msg, Object... args) {
		if (factory.level <= 1) {
			if (args.length != 0) {
				msg = String.format(msg, args);
			}
			Log.d(tag, msg);
		}
	}

	@Override
	public final void notice(String msg, Object... args) {
		if (factory.level <= 3) {
			if (args.length != 0) {
				msg = String.format(msg, args);
			}
			Log.w(tag, msg);
		}
	}

	@Override
	public final void warn(String msg, Object... args) {
		if (factory.level <= 4) {
			if (args.length != 0) {
				msg = String.format(msg, args);
			}
			Log.e(tag, msg);
		}
	}

	@Override
	public final void fine(String msg, Object... args) {
		if (factory.level <= 5) {
			if (args.length != 0) {
				msg = String.format(msg, args);
			}
			Log.e(tag, msg);
		}
	}

	@Override
	public final void setLevel(short level) {
		// Changes the level on the factory, which affects every logger that factory created.
		factory.level = level;
	}

	@Override
	public final void logWithCallback(String msg1, PreferenceException e, Object... args) {
		if (factory.level <= 5) {
			// The passed message is replaced by this fixed template, so the first argument fills
			// its %s.
			msg1 = "Internal Error: Cannot create version info field '%s'.";
			if (args.length != 0) {
				msg1 = String.format(msg1, args);
			}
			Log.e(tag, msg1, e);
		}
	}

	@Override
	public final void logThrowable(String msg, Throwable e, Object... args) {
		if (factory.level <= 1) {
			if (args.length != 0) {
				msg = String.format(msg, args);
			}
			Log.d(tag, msg, e);
		}
	}

	@Override
	public final void logException(String msg, Exception e, Object... args) {
		if (factory.level <= 3) {
			if (args.length != 0) {
				msg = String.format(msg, args);
			}
			Log.w(tag, msg, e);
		}
	}

	@Override
	public final void warnThrowable(String msg, Throwable e, Object... args) {
		if (factory.level <= 4) {
			if (args.length != 0) {
				msg = String.format(msg, args);
			}
			Log.e(tag, msg, e);
		}
	}

}
