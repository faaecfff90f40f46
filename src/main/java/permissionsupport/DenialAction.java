package permissionsupport;

/** What the permission screen does when a permission is denied (and not for good). */
public enum DenialAction {
    /** Nothing: go on with the next request. */
    NONE,
    /** Explain why the permission is needed and ask again. */
    RATIONALE,
    /** Point to the app's system settings, where the permission can still be granted. */
    DENIAL_UNDO_HINT
}
