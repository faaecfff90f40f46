package device;

/* states for the DataWriter.waitState */
public enum WaitState {
    SEND,
    WAIT,
    /**
     * Set while the writer is sending, so its next wait is skipped.
     */
    SKIP_WAIT;
}
