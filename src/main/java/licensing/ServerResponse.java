package licensing;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Server reply */
public final class ServerResponse implements ServerReply
{
	/** TRUE if the response is an error */
	public final boolean isError;
	/** The description */
	public String description;

	/** Create server response for error. */
    public ServerResponse(String description) {
        // Any occurrence of "OK" clears the error flag, so "TOKEN EXPIRED" is not an error. A null
        // description throws NullPointerException.
        this.isError = !description.contains("OK");
        this.description = description;
    }

	@Override
	public final String toString ()
	{
		return (this.isError ? "ERROR> " : "INFO> ") + description;
	}

	/** Create server response from the reply document. */
	public ServerResponse(XmlPullParser xml) throws IOException, XmlPullParserException {
	    // Reads to the end of the document. With several Description elements the last one wins;
	    // with none, description stays null.
	    while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.getEventType() == XmlPullParser.START_TAG
                && xml.getName().equals("Description")) {
                description = xml.nextText();
            }
	    }
	    // A response built from a document is always an error, whatever its description says.
	    isError = true;
	}
}
