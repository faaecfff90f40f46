/*
 * Creates loggers tagged with the given name that all share this factory's level, which at 0 lets
 * every call through.
 */
package com.milerio.android.logger;

import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * Android logger factory
 */
public class AndroidLoggerFactory implements LoggerFactory {

	public short level = 0;

	@Override
	public final Logger getLogger(String fqn) {
		return new AndroidLogger(this, fqn);
	}

}
