package app.filesync;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import app.logging.Logger;

/**
 * Base class for accessing XML file.
 */
public abstract class XmlFileBase
{
	/** The logger */
	public final Logger logger;

	/** Uses to read the xml file */
	public FileReader reader;

	/** Uses to write the xml file */
	public FileWriter writer;

	/** The XmlPullParser object is what allows us to parse XML */
	public XmlPullParser parser;

	/** The XmlSerializer object is what allows us to generate XML */
	public XmlSerializer serializer;

	/** Map tag string to tag ID */
	public HashMap nameToId;

	/** Map tag ID to tag string */
	public HashMap idToName;

	/** File format version number */
	public double version;

	/** Current XML text element */
	public String currentText;

	/**
	 * Constructor;
	 *
	 * @param logger	The logger
	 */
	public XmlFileBase(Logger logger)
	{
		this.logger = logger;
		reset();
	}

	/**
	 * The null namespace matches the attribute by name alone. Only an absent attribute yields the
	 * default; an empty value is returned as it is.
	 */
	public static String getAttributeOrDefault(XmlPullParser parser, String name, String defaultValue)
	{
		final String value = parser.getAttributeValue(null, name);
		return value != null ? value : defaultValue;
	}

	/**
	 * Skips all elements within the current element. The method returns when the end-tag of the current element
	 * or the end of the document is reached.
	 *
	 * @param parser	The parser to read the data from.
	 *
	 * @throws XmlFileException
	 */
	public static void skipElement(XmlPullParser parser) throws XmlFileException
	{
		try
		{
			// Call this while on the START_TAG of the element to skip. Nested start tags raise
			// tagCount and end tags lower it. For <a><b/></a>: b gives 1, /b gives 0, and /a gives
			// -1, which stops the loop with the parser on the END_TAG of a.
			int eventType = parser.getEventType();
			int tagCount = 0;
			boolean done = false;

			while (!done && (eventType != XmlPullParser.END_DOCUMENT))
			{
				eventType = parser.next();

				switch (eventType)
				{
				case XmlPullParser.START_TAG:
					tagCount++;
					break;

				case XmlPullParser.END_TAG:
					tagCount--;
					done = (tagCount < 0);
					break;
				}
			}
		}
		catch (XmlPullParserException | IOException e)
		{
			throw new XmlFileException(e.getMessage(), e);
		}
	}

	/**
	 * Adds a new mapping for one tag.
	 *
	 * @param tagId		The tag ID.
	 * @param tagName	The tag name.
	 */
	public final void registerTag(int tagId, String tagName)
	{
		// The maps are null until openForRead or openForWrite creates them, so register tags only
		// from defineTags. A repeated name or ID overwrites the earlier mapping.
		this.nameToId.put(tagName, tagId);
		this.idToName.put(tagId, tagName);
	}

	/**
	 * Checks the root element.
	 *
	 * @throws XmlFileException
	 */
	public final void checkRoot() throws XmlFileException
	{
		// The root tag must be registered with ID 0; writeXml also takes the root name from ID 0.
		if (getTagId(parser) != 0)
		{
			throw new XmlFileException("Invalid file format.");
		}

		logMessage("XMLFileBase.checkRoot: Root found");

		// Check file format version
		try
		{
			// A missing or non-numeric version becomes 0 and is rejected below.
			version = Double.parseDouble(getAttributeOrDefault(parser, "version", "0"));
		}
		catch (NumberFormatException e)
		{
			version = 0;
		}

		// Only the integer part is checked, with no upper limit: "1.9" and "2.0" pass, "0.9"
		// fails.
		final int major = (int) version;

		if (major < 1)
		{
			throw new XmlFileException("Invalid file version (expected: '1.0', provided: '" + this.version + "')");
		}

		logMessage("XMLFileBase.checkRoot: version ok");
	}

	public final void cleanup() throws XmlFileException
	{
		try
		{
			if (reader != null)
			{
				reader.close();
			}

			if (writer != null)
			{
				writer.close();
			}

			logMessage("XMLFileBase.cleanup: file closed'");
		}
		catch (IOException e)
		{
			throw new XmlFileException(e.getMessage(), e);
		}
	}

	/**
	 * Called on every open, right after both maps are recreated. It must register the root element
	 * as ID 0.
	 */
	public abstract void defineTags();

	/**
	 * Returns the tag ID, requested from the parser.
	 *
	 * @param parser	The parser object to read the ID from.
	 *
	 * @return The registered tag ID or -1 if ID is unknown.
	 */
	public final int getTagId(XmlPullParser parser)
	{
		// Lookup uses the local name because the parser is namespace-aware. On non-tag events the
		// name is null, which gives -1 unless null was registered.
		final Integer id = (Integer) this.nameToId.get(parser.getName());

		// Unknown tag ?
		if (id == null)
		{
			return -1;
		}

		return id.intValue();
	}

	/**
	 * Initializes the reading of an existing XML file, using XmlPullParser.
	 *
	 * @param fileName	The file to read from.
	 *
	 * @throws XmlFileException
	 */
	public final void openForRead(String fileName) throws XmlFileException
	{
		logFormat("XMLFileBase.initRead: IN; file ='%s'", fileName);

		// Initialize hashmaps used to map tag IDs to strings and back
		this.nameToId = new HashMap();
		this.idToName = new HashMap();

		// Register the tags that are used by the file
		defineTags();

		// This drops the previous stream references without closing them; call cleanup before
		// opening again.
		reset();

		try
		{
			reader = new FileReader(fileName);
			logMessage("XMLFileBase.initRead: reader created'");
		}
		catch (FileNotFoundException e)
		{
			throw new XmlFileException(e.getMessage(), e);
		}

		try
		{
			// We will use the parser to read the file
			// Get a builder
			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();

			factory.setNamespaceAware(true);
			this.parser = factory.newPullParser();

			// Specify the parser input
			this.parser.setInput(new BufferedReader(reader));

			logMessage("XMLFileBase.initRead: XML reader initialized'");
		}
		catch (XmlPullParserException e)
		{
			throw new XmlFileException(e.getMessage(), e);
		}
	}

	/**
	 * Initializes the writing of an XML file, using XmlSerializer.
	 *
	 * @param fileName	The file to write to.
	 *
	 * @throws XmlFileException
	 */
	public final void openForWrite(String fileName) throws XmlFileException
	{
		logFormat("XMLFileBase.initWrite: IN; file ='%s'", fileName);

		// Initialize hashmaps used to map tag IDs to strings and back
		this.nameToId = new HashMap();
		this.idToName = new HashMap();

		// Register the tags that are used by the file
		defineTags();

		reset();

		try
		{
			writer = new FileWriter(fileName);
			logMessage("XMLFileBase.initWrite: writer created'");
		}
		catch (IOException e)
		{
			throw new XmlFileException(e.getMessage(), e);
		}

		try
		{
			// Get a builder
			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();

			factory.setNamespaceAware(true);
			this.serializer = factory.newSerializer();

			// We will use the serializer to write the file
			// Specify the serializer output
			this.serializer.setOutput(new BufferedWriter(writer));

			logMessage("XMLFileBase.initWrite: XML writer initialized'");
		}
		catch (IOException | XmlPullParserException e)
		{
			throw new XmlFileException(e.getMessage(), e);
		}
	}

	/**
	 * Parses the xml file.
	 *
	 * @throws XmlFileException
	 */
	public final void parseXml() throws XmlFileException
	{
		logMessage("XMLFileBase.parseXml: IN");

		try
		{
			// Every START_TAG reaching this loop is treated as the root. parseElement must
			// therefore consume everything up to the root's end tag, or child tags arrive at
			// checkRoot and are rejected unless they have ID 0.
			int eventType = parser.getEventType();

			// Continue until we reach the end of document
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					checkRoot();
					parseElement(parser);
				}

				eventType = parser.next();
			}
		}
		catch (XmlPullParserException | IOException e)
		{
			throw new XmlFileException(e.getMessage(), e);
		}

		logMessage("XMLFileBase.parseXml: OUT");
	}

	/**
	 * Parses subelements of the <root> element. This method is implemented in derived classes.
	 *
	 * @param parser	The parser to read information from.
	 *
	 * @throws XmlFileException
	 */
	public abstract void parseElement(XmlPullParser parser) throws XmlFileException;

	/**
	 * This runs from the constructor, so an override executes before the subclass's own fields are
	 * initialized.
	 */
	public void reset()
	{
		reader = null;
		writer = null;
		parser = null;
		serializer = null;

		version = 0;
		currentText = "";
	}

	/**
	 * Write elements of the <root> element. This method may be overridden in derived classes.
	 *
	 * @throws XmlFileException
	 */
	public void writeBody(XmlSerializer serializer) throws XmlFileException
	{
	}

	/**
	 * Writes the xml file
	 *
	 * @throws XmlFileException
	 */
	public final void writeXml() throws XmlFileException
	{
		logMessage("XMLFileBase.writeXml: IN");

		try
		{
			String tagName;

			this.serializer.startDocument("UTF-8", null);

			tagName = (String) this.idToName.get(0);
			this.serializer.startTag(null, tagName);

			// Write the version number
			this.serializer.attribute(null, "version", String.valueOf(1.0));

			// Delegate the writing inside the root element to a derived class
			writeBody(this.serializer);

			// End the tag
			this.serializer.endTag(null, tagName);
			this.serializer.endDocument();

			// The flush pushes output through the BufferedWriter; the file itself is closed only
			// by cleanup.
			this.serializer.flush();
		}
		catch (IOException e)
		{
			throw new XmlFileException(e.getMessage(), e);
		}

		logMessage("XMLFileBase.writeXml: OUT");
	}

	public final void logMessage(String str)
	{
		if (this.logger != null)
		{
			this.logger.trace(str);
		}
	}

	public final void logFormat(String format, Object... args)
	{
		if (this.logger != null)
		{
			this.logger.trace(format, args);
		}
	}
}
