package app.inputform.forms;

/**
 * Defines a set of actions which may be applied to an input form.
 *
 */
public enum FormAction {

    /**
     * EDIT and DELETE are paired with a form position when a password prompt defers them.
     */
    NEW, EDIT, DELETE;
}
