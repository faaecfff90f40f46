package app.wizard;

/**
 * The transport picked on the connection page; a new WizardState starts at NONE.
 */
public enum ConnectionType {
	NONE,
	BLUETOOTH,
	TCP,
	WEB_SOCKETS,
	OFFICE_ADDIN
}
