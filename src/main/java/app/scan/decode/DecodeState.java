/*
 * Lifecycle states of DecodeHandler. Only RUNNING lets non-start messages through.
 */
package app.scan.decode;

public enum DecodeState
{
	WAITING,
	RUNNING,
	DONE,
	STOPPED
}
