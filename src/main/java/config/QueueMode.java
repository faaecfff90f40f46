package config;

/**
 * What a bounded packet buffer does with a packet that arrives while it is full: GROW keeps every
 * packet, DISCARD drops the new one, REPLACE drops the oldest.
 */
public enum QueueMode {
    GROW,
    DISCARD,
    REPLACE
}
