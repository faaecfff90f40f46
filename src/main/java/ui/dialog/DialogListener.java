package ui.dialog;

/**
 * Receiver of a {@link BaseDialog}'s events; the host activity implements it or one of its
 * sub-interfaces.
 */
public interface DialogListener
{
}
