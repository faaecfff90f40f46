package app.camera;

/* 
 * states of a parsed response message
 */
public enum ResponseState {
	/**
	 * NotInit is the state reset() assigns before any parsing.
	 */
	NotInit, 
	Beep, 
	Vibration, 
	Close
}
