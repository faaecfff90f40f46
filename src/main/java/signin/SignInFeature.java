package signin;

/**
 * What the Google account is asked to grant: the Sheets connection or the Drive image upload.
 */
public enum SignInFeature {
    SHEET_CONNECTION,
    IMAGE_UPLOAD
}
