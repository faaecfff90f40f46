/*
 * Host kinds a wizard setup can target; WizardState starts at NOT_INIT.
 */
package app.wizard;

public enum HostType {
	NOT_INIT,
	LOCAL,
	PC
}
