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
	
	public ResponseState state; 
	public int count, index, firstIndex, secondIndex, thirdIndex;

	public String message;
	public StringBuffer buffer;
	
	/**
	 * The buffer is replaced rather than cleared. The message field is left as it was.
	 */
	public void reset() {
		state = ResponseState.NotInit;
		count = 0;
		index = 0;
		firstIndex = NOT_INIT_INDEX;
		secondIndex = NOT_INIT_INDEX;
		thirdIndex = NOT_INIT_INDEX;
		buffer = new StringBuffer();		
	}
}
