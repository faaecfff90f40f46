/*
 * Wraps one image entry from a JSON object. For an "image/jpeg" entry with a non-empty base64
 * "value", it reads the picture's dimensions. It also tracks an "imageLink" that setImageLink
 * keeps in step with the JSON. Callers assign the upload outcome to uploadResult, and
 * getErrorMessage turns it into a user-facing message or null.
 */
package app.model;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Size;

import cloudsync.AuthResult;
import cloudsync.AuthStatus;

import util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import stdio.GoogleDriveUploader;

public final class ImageValue {
    public final boolean jpeg;
    public final Size size;

    public final JSONObject json;
    public final boolean googleDriveUpload;

    public String imageLink;

    public ImageValue(JSONObject json) {
        this.json = json;
        this.googleDriveUpload = json.optBoolean("googleDriveUpload");

        String value = json.optString("value");
        boolean jpeg;

        if (!TextUtils.isEmpty(value) && "image/jpeg".equals(json.optString("type"))) {
            jpeg = true;
        } else {
            jpeg = false;
        }

        this.jpeg = jpeg;
        if (jpeg) {
            Size decodedSize;
            try {
                byte[] bytes = Base64.decode(value, 2);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the bounds, filling outWidth and outHeight without allocating the
                // bitmap. Non-positive bounds mean the bytes could not be decoded and give a null
                // size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                int width = options.outWidth;
                int height = options.outHeight;
                decodedSize = width > 0 && height > 0 ? new Size(options.outWidth, options.outHeight) : null;
            } catch (IllegalArgumentException e) {
                decodedSize = null;
            } catch (IllegalStateException e) {
                decodedSize = null;
            }

            size = decodedSize;
        } else {
            size = null;
        }

        // isNull is true both for a missing key and for a JSON null, so either case leaves
        // imageLink null.
        this.imageLink = !json.isNull("imageLink") ? json.optString("imageLink") : null;
        this.uploadResult = null;
    }

    /**
     * Returns null when no result is set or the upload succeeded. Sign-in, scope, credential and
     * timeout failures get fixed messages. Any other status uses the result's own message, falling
     * back to a generic text when that message is empty.
     */
    public final String getErrorMessage() {
        if (uploadResult != null) {
            switch (uploadResult.status) {
                case NOT_SIGNED_IN:
                    return "Please sign-in with your Google account in the Acme Capture app";
                case MISSING_SCOPES:
                    return "Please enable \"Google Drive Image Upload\" in the Acme Capture app";
                case OAUTH_CREDENTIAL_FAILED:
                    return "Image upload failed: OAuth initialization error";
                case TIMEOUT:
                    return "Image upload failed: Timeout";
                case OK:
                    break;
                default:
                    AuthResult result = uploadResult;
                    String token = GoogleDriveUploader.getUploadFolderId();
                    String ex = result.message;

                    // I/O error messages show the folder label in place of this value
                    if (token != null && ex != null) {
                        // Only I/O errors have the folder id swapped for a quoted label; other
                        // statuses show the message unchanged.
                        if (result.status == AuthStatus.IO_ERROR) {
                            ex = ex.replace(token, "\"Acme Capture Images\"");
                        }
                    }
                    if (!TextUtils.isEmpty(ex)) {
                        return StringUtils.concat("Image upload failed: ", ex);
                    }
                    return "Image upload failed";
            }
        }
        return null;
    }

    public final void setImageLink(String imageLink) throws JSONException {
        this.imageLink = imageLink;
        this.json.put("imageLink", imageLink);
    }

    public AuthResult uploadResult;
}
