/*
 * Marker type that ConfirmDialog stores as its host when attached.
 */
package ui.dialog;

public interface DialogHost
{
}
