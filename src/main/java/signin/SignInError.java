package signin;

/**
 * State of the background checks of the sign-in screen: the Drive access check and the image
 * upload folder lookup, and how they ended.
 */
public enum SignInError {
    STOPPED,
    GOOGLE_ACCESS_TASK_STARTED,
    GOOGLE_ACCESS_GRANTED,
    GOOGLE_ACCESS_DENIED,
    GOOGLE_NETWORK_ISSUE,
    GOOGLE_FOLDER_TASK_STARTED,
    GOOGLE_FOLDER_FOUND,
    GOOGLE_FOLDER_ERROR
}
