/*
 * Entries of the app's main menu, one constant per menu action.
 */
package app.ui;

public enum MainMenuItem {
    connectTo,
    connectionManager,
    protocol,
    settings,
    subscriptions,
    formEditor,
    formManager,
    demoDialog,
}
