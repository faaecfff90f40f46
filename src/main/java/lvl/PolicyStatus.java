package lvl;

/** The last answer of the licensing service, as the policy keeps it. */
public enum PolicyStatus {
    LICENSED,
    NOT_LICENSED,
    RETRY,
}
