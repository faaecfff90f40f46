/*
 * Has no members: loading the class fetches a logger named IntentExtras and builds keys for three
 * extra names.
 */
package app.intent;

import app.logging.Logger;

import app.util.ExtraKeyBuilder;

import app.logging.LoggerProvider;

public final class IntentExtras {

    // The built keys are not kept.
    static {
        Logger logger = LoggerProvider.getLogger("IntentExtras");
        ExtraKeyBuilder.build(IntentExtras.class, "EXTRA_OBJECT");
        ExtraKeyBuilder.build(IntentExtras.class, "EXTRA_ARG1");
        ExtraKeyBuilder.build(IntentExtras.class, "EXTRA_ARG2");
    }

}
