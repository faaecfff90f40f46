package app.inject;

import app.di.Supplier;

/**
 * Untyped Supplier; ScopedProvider.of accepts only this type.
 */
public interface Provider extends Supplier<Object> {

}
