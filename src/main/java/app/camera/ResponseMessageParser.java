package app.camera;

import app.logging.Logger;
import app.logging.LoggerProvider;

/*
 * holds the parsing state of a response message
 */
public final class ResponseMessageParser {
	
	public final static Logger LOG = LoggerProvider.getLogger("Acme ResponseMessageParser");	
	
	/**
	 * Marks an index that has not been set yet. reset() puts all three here.
	 */
	static final int NOT_INIT_INDEX = -1;
	
	/** The tag found last and how often it repeats. */
	public ResponseState tag; 
	public int times, position, beepIndex, vibraIndex, closeIndex;

	/** The text to parse and the text without the tags. */
	public String text;
	public StringBuffer output;
	
	/**
	 * The buffer is replaced rather than cleared. The text field is left as it was.
	 */
	public void reset() {
		tag = ResponseState.NotInit;
		times = 0;
		position = 0;
		beepIndex = NOT_INIT_INDEX;
		vibraIndex = NOT_INIT_INDEX;
		closeIndex = NOT_INIT_INDEX;
		output = new StringBuffer();		
	}
}
