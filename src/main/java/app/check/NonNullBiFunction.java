/*
 * A continuation step that fails through ResultUtils.requireNonNull on a null input and otherwise
 * returns the input as is.
 */
package app.check;

import app.scan.datawedge.ResultUtils;

import dispatch.Dispatcher;
import dispatch.Options;

import functions.Continuation;

public final class NonNullBiFunction extends Continuation{

        public NonNullBiFunction(Dispatcher dispatcher, Options options){
            super(dispatcher, options);
        }

        // Checks the result and passes it through unchanged.
        @Override
        public final Object apply(Object s){
            ResultUtils.requireNonNull(s);
            return s;
        }
}
