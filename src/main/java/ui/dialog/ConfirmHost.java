/*
 * Marker subtype of DialogHost; ConfirmDialog acts on clicks only for hosts implementing it.
 */
package ui.dialog;

public interface ConfirmHost extends DialogHost
{
}
