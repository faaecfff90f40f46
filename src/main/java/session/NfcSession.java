package session;

/**
 * Target of NfcStateReceiver kind 1: a receiver that reacts to its broadcast as a whole, without
 * reading the intent (the role AppCompat's night-mode receiver plays in the served library, which
 * registers its own receiver; the app itself creates no kind 1 receiver).
 */
public interface NfcSession {

    /** Called for every broadcast the receiver gets. */
    void handleBroadcast();
}
