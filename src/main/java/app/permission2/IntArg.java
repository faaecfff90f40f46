package app.permission2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Carries a single int value, available at runtime.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface IntArg {
	/**
	 * Runtime retention lets the value be read through reflection.
	 */
	int value();
}
