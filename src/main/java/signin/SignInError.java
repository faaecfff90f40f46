package signin;

/**
 * State of the background check of the sign-in screen.
 */
public enum SignInError {
    STOPPED,
    GOOGLE_ACCESS_TASK_STARTED,
    GOOGLE_FOLDER_TASK_STARTED
}
