/*
 * Immutable pair of resource ids, caption and URL, copied into activity extras.
 */
package app.notification;

public final class LinkDetails {
    public final int linkTextResId;
    public final int linkUrlResId;

    public LinkDetails(int linkTextResId, int linkUrlResId) {
        this.linkTextResId = linkTextResId;
        this.linkUrlResId = linkUrlResId;
    }
}
