/*
 * Names the two points the wizard can be started from: app start or adding a connection.
 */
package app.wizard;

public enum WizardEntry {

	AppStart,
	AddConnection
}
