/*
 * A single-argument function that rejects null through ResultUtils.requireNonNull and otherwise
 * returns its input unchanged.
 */
package app.check;

import app.scan.datawedge.ResultUtils;

import dispatch.Dispatcher;

import functions.BaseFunction;

public final class NonNullFunction extends BaseFunction{

        public NonNullFunction(Dispatcher dispatcher){
            super(dispatcher);
        }

        // Checks the result and passes it through unchanged.
        @Override
        public final Object apply(Object x){
            ResultUtils.requireNonNull(x);
            return x;
        }
}
