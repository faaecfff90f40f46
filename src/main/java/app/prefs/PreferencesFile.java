/*
 * Reads and writes an XML preferences file in which a preferences element stamped with a product
 * id holds setting entries and nested named groups, mirrored in memory by rootGroup. On read,
 * parseElement routes each preferences element by mode either to parsePreferences or to
 * parseProductMatch. parsePreferences fills rootGroup through parseGroup and parsePreference only
 * when the product attribute equals the application's product id, while parseProductMatch only
 * records a match. On write, writeBody stamps the product id and writeGroup serializes rootGroup
 * with sorted keys and indexed child groups. resolveFile needs fileName set first, and reset
 * clears the two match flags.
 */
package app.prefs;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.filesync.XmlFileBase;
import app.filesync.XmlFileException;
import app.logging.Logger;

import com.milerio.android.TApplication;

import feedback.PropertyGroup;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/*
 * Holds all relevant information that have to be written to/ read from the preferences file.
 *
 */
public final class PreferencesFile extends XmlFileBase {

	public static final Logger					LOG									= PreferencesAdmin.log;

	/**
	 * Tag ids registered in defineTags; parsing compares getTagId results against them, and
	 * writing maps them back to element names through idToName.
	 */
	static final int							TAG_PREF_FILE						= 0;
	static final int							TAG_PREFERENCES						= 1;
	static final int							TAG_GROUP							= 2;
	static final int							TAG_PREFERENCE						= 3;

	/**
	 * Used only by resolveFile, for the cache and external files directories.
	 */
	public final TApplication 					context;
	/**
	 * Supplies the product id that writeBody stamps into the file and that preferences elements
	 * must match when read.
	 */
	public final TApplication					application;
	/**
	 * Bare file name; resolveFile searches several directories for it, and a null name leaves file
	 * null.
	 */
	public 
	 	String									fileName;
	public
		File									file;

	/**
	 * Parse target and write source; parsePreferences merges into it without clearing it first.
	 */
	public PropertyGroup						rootGroup							= null;

	/** Message of the last failed read or write, reported by PreferencesAdmin. */
	public String								errorMessage						= null;

	/**
	 * Starts as MODE_INVALID, which parseElement handles like any mode other than MODE_LEGACY and
	 * MODE_OTHERDEVICES.
	 */
	public
		OperationMode							mode;
	/**
	 * Set on a product match by parsePreferences and parseProductMatch; they gate later
	 * preferences elements in parseElement and are cleared by reset.
	 */
	public
		boolean									productFound=false, legacyFound=false;

	@Override
	public final void defineTags() {
		registerTag(TAG_PREF_FILE, "preference_file");
		registerTag(TAG_PREFERENCES, "milerio_preferences");
		registerTag(TAG_GROUP, "group");
		registerTag(TAG_PREFERENCE, "setting");
	}

	/*
	 * C'tor
	 */
	public PreferencesFile(final TApplication application, final TApplication preferenceApplication) {
		super(PreferencesFile.LOG);
		this.context = application;
		this.application = preferenceApplication;
		// Starts with an empty root group, so writeBody can run without a prior parse.
		this.rootGroup = new PropertyGroup();
		this.mode = OperationMode.MODE_INVALID;
	}

	@Override
	public final void parseElement(final XmlPullParser parser) throws XmlFileException {

		LOG.info("PreferencesFile.parseRoot: IN");

		try {
			int event = parser.getEventType();
			boolean endDoc = false;

			// Nested elements are consumed whole by the parse or skip calls, so the first END_TAG
			// seen here closes the current element and ends the walk.
			while (!endDoc && (event != XmlPullParser.END_DOCUMENT)) {
				event = parser.next();

				switch (event) {
					case XmlPullParser.START_TAG:
						final int tag = this.getTagId(parser);
						switch (tag) {
							case TAG_PREFERENCES:
								switch(this.mode) {
									// Legacy mode only checks each element for a matching product
									// and never reads its settings; once legacyFound is set, later
									// preferences elements are skipped.
									case MODE_LEGACY:
										if (!this.legacyFound)
											parseProductMatch(parser); // detect whether the file contains an entry for this product.
										else
											this.skipElement(parser);
										break;
									// Parsing continues until one matching entry has filled
									// rootGroup; later elements are then skipped even if they
									// match.
									case MODE_OTHERDEVICES:
										if (!this.productFound) // if there were multiple product entries, we ignore them in this scenario.
											parsePreferences(parser);
										else
											this.skipElement(parser);
										break;
									default:
										// Every preferences element is parsed; each matching one
										// merges into rootGroup, and a later value replaces an
										// earlier one for the same key.
										parsePreferences(parser);
										break;
								}
								break;

							default:
								// Anything but a preferences element at this level, even a group
								// or setting, is skipped.
								this.skipElement(parser);
								break;
						}
						break;

					case XmlPullParser.END_TAG:
						endDoc = true;
						break;
				}
			}
		}
		catch (final XmlPullParserException e) {
			throw new XmlFileException(e.getMessage(), e);
		}
		catch (final IOException e) {
			throw new XmlFileException(e.getMessage(), e);
		}
		LOG.info("PreferencesFile.parseRoot: OUT");
	}

	/**
	 * Parses a preference entry and adds it to the given properties list.
	 * 
	 * @param parser
	 * @param props
	 * @throws XmlFileException
	 */
	public static void parsePreference(final XmlPullParser parser, final Properties props) throws XmlFileException {

		LOG.info("PreferencesFile.parsePreference: IN");

		final String sName = PreferencesFile.getAttributeOrDefault(parser, "name", "");
		// Stays empty when the setting has no text, so a setting with name a and no body stores a
		// mapped to an empty string.
		String sValue = "";

		try {

			boolean end = false;
			int event = parser.getEventType();
			while (!end && (event != XmlPullParser.END_DOCUMENT)) {
				event = parser.next();
				
				switch (event) {
					case XmlPullParser.START_TAG:
						break;

					case XmlPullParser.TEXT:
						// Each TEXT event replaces the previous one, so the last text chunk before
						// the closing tag becomes the value.
						sValue = parser.getText();
						break;

					case XmlPullParser.END_TAG:
						end = true;
						break;
				}
			}
			// A setting without a name attribute is read but not stored; put replaces an earlier
			// value for the same name.
			if (sName.length() > 0)
				props.put(sName, sValue);
		}

		catch (final IOException e) {
			throw new XmlFileException(e.getMessage(), e);
		}
		catch (final XmlPullParserException e) {
			throw new XmlFileException(e.getMessage(), e);
		}

		LOG.info("PreferencesFile.parsePreference: NAME/VALUE='%1$s/%2$s'", sName, sValue);
		LOG.info("PreferencesFile.parsePreference: OUT");
	}

	/**
	 * Writes all registered (shared) preferences to the preferences file.
	 * 
	 * @param serializer
	 * @throws XmlFileException
	 */
	@Override
	public final void writeBody(final XmlSerializer serializer) throws XmlFileException {

		LOG.info("PreferencesFile.writePreferences: IN");

		try {
			final String sPreferences = (String) this.idToName.get(PreferencesFile.TAG_PREFERENCES);
			serializer.startTag(null, sPreferences);
			// parsePreferences compares this attribute on the next read, so a file written for one
			// product id is skipped when read under another.
			serializer.attribute(null, "product", String.valueOf(this.application.getProductId()));
			// The root group is written with recursive false: its settings and children go
			// straight inside the preferences element, matching parseGroup reading rootGroup with
			// hasName false.
			writeGroup(serializer, this.rootGroup, 0, false);
			serializer.endTag(null, sPreferences);
		}
		catch (final IllegalArgumentException e) {
			throw new XmlFileException(e.getMessage(), e);
		}
		catch (final IllegalStateException e) {
			throw new XmlFileException(e.getMessage(), e);
		}
		catch (final IOException e) {
			throw new XmlFileException(e.getMessage(), e);
		}
		LOG.info("PreferencesFile.writePreferences: OUT");
	}

	/**
	 * Writes the given group to the preferences file.
	 * 
	 * @param serializer
	 * @param group
	 * @param index
	 * @param recursive
	 * @throws XmlFileException
	 */
	public final void writeGroup(final XmlSerializer serializer, final PropertyGroup group, final int index,
		final boolean recursive) throws XmlFileException {

		LOG.info("PreferencesFile.writeGroup: IN");

		try {
			String sGroup = null;

			if (recursive) {
				sGroup = (String) this.idToName.get(PreferencesFile.TAG_GROUP);
				serializer.startTag(null, sGroup);

				if ((group.name == null) || (group.name.length() == 0))
					throw new XmlFileException("A sub group may not have an empty name.");

				serializer.attribute(null, "name", group.name);
				// index is the 1-based position among siblings; parseGroup does not read it and
				// rebuilds order from document order.
				serializer.attribute(null, "index", String.valueOf(index));
			}

			// first write all preferences
			final Properties props = group.properties;
			final String[] sName = props.keySet().toArray(new String[0]);
			// Sorting makes the output independent of Properties hash order, e.g. keys b, a, c are
			// written as a, b, c.
			Arrays.sort(sName); // sort them and write to file!
			
			for (final String sPropName : sName)
				writePreference(serializer, sPropName, props.getProperty(sPropName));

			// then writing all child groups
			for (int i = 0, l = group.children.size(); i < l; i++)
				writeGroup(serializer, group.getChild(i), i + 1, true);
			
			// The root group opened no element, so only child groups are closed here.
			if (recursive)
				serializer.endTag(null, sGroup);
		}
		catch (final IOException e) {
			throw new XmlFileException(e.getMessage(), e);
		}

		LOG.info("PreferencesFile.writeGroup: OUT");
	}

	/**
	 * Writes the given key-value-pair to the preferences file.
	 * 
	 * @param serializer
	 * @param key
	 * @param value
	 * @throws XmlFileException
	 */
	public final void writePreference(final XmlSerializer serializer, final String key, final String value)
		throws XmlFileException {

		LOG.info("PreferencesFile.writePreference: IN");

		try {
			// The key goes in a name attribute and the value as text, the form parsePreference
			// reads back.
			final String sPreference = (String) this.idToName.get(PreferencesFile.TAG_PREFERENCE);
			serializer.startTag(null, sPreference);
			serializer.attribute(null, "name", key);
			serializer.text(value);
			serializer.endTag(null, sPreference);
		}
		catch (final IllegalArgumentException e) {
			throw new XmlFileException(e.getMessage(), e);
		}
		catch (final IllegalStateException e) {
			throw new XmlFileException(e.getMessage(), e);
		}
		catch (final IOException e) {
			throw new XmlFileException(e.getMessage(), e);
		}

		LOG.info("PreferencesFile.writePreference: OUT");
	}

	/**
	 * Deletes the file.
	 */
	public final void deleteFile() {
		// A missing file is ignored; a failed delete is only logged, never thrown.
		if (this.file != null) {
			if (this.file.exists()) {
				if (this.file.delete())
					LOG.trace("PreferencesFile.delete");
				else
				{
					LOG.trace("PreferencesFile.delete failed, File='%s'", file.getAbsolutePath());
					LOG.notice("Couldn't delete preferences file");
				}
			}
		}
	}

	public final void resolveFile() {
		File result = null;
		// Candidates are tried in order: cache directory, app-specific external files directory,
		// then the shared Download folder.
		if (this.fileName != null) {
			result = new File(this.context.getCacheDir(), this.fileName);

			if (!result.exists()) {
				// try with app specific directory:
				final Context ctx = this.context.getApplicationContext();
				final String fName = this.fileName;
				result = new File(ctx.getExternalFilesDir(null), fName);
			}

			if (!result.exists()){
				// Before Android 10 (Q) storage always counts as legacy; from Q on, Environment
				// decides.
				boolean isLegacy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Environment.isExternalStorageLegacy() : true;
				// try with Download directory:
				if (isLegacy){
					String fName = this.fileName;
					File tmp = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download", fName);
					if (tmp.exists()){
						result = tmp;
					}
				}
			}
			
		}
		// With fileName set, file is never null: when no candidate exists it keeps the external
		// files directory path.
		this.file = result;
	}

	@Override
	public final void reset() {
		this.productFound=false;
		this.legacyFound=false;
		super.reset();
	}

	/* internal functions to parse the Preferences file */
	/**
	 * Parses the given group from the preferences file.
	 * 
	 * @param parser
	 * @param group
	 * @param hasName if true, then the group must have a name.
	 * @throws XmlFileException
	 */
	public final void parseGroup(final XmlPullParser parser, final PropertyGroup group, final boolean hasName) throws XmlFileException {

		LOG.info("PreferencesFile.parseGroup: IN");

		try {
			if (hasName) {
				// hasName is true only for nested groups; the root element carries no name.
				group.name = PreferencesFile.getAttributeOrDefault(parser, "name", "");
				if (group.name.length() == 0)
					throw new XmlFileException("Empty group name not allowed!");
			}

			boolean end = false;
			int event = parser.getEventType();
			while (!end && (event != XmlPullParser.END_DOCUMENT)) {
				event = parser.next();
				
				switch (event) {
					case XmlPullParser.START_TAG:
						final int tag = this.getTagId(parser);
						// Settings go into this group's properties; nested groups are parsed
						// recursively and appended in document order.
						if (tag == PreferencesFile.TAG_PREFERENCE)
							PreferencesFile.parsePreference(parser, group.properties);
						else if (tag == PreferencesFile.TAG_GROUP) {
							final PropertyGroup child = new PropertyGroup();
							parseGroup(parser, child, true);
							group.children.add(child);
						}
						else
							this.skipElement(parser);
						break;

					case XmlPullParser.END_TAG:
						end = true;
						break;
				}
			}
		}
		catch (final XmlPullParserException e) {
			throw new XmlFileException(e.getMessage(), e);
		}
		catch (final IOException e) {
			throw new XmlFileException(e.getMessage(), e);
		}

		LOG.info("PreferencesFile.parseGroup: OUT");
	}

	/**
	 * Parses a valid preferences element.
	 * 
	 * @param parser
	 * @throws XmlFileException
	 */
	public final void parsePreferences(final XmlPullParser parser) throws XmlFileException {

		LOG.info("PreferencesFile.parsePreferences: IN");

		int product = 0;
		try {
			// A missing product attribute defaults to "0", and a non-numeric one also becomes 0;
			// product="12" matches only an application whose product id is 12.
			product = Integer.parseInt(PreferencesFile.getAttributeOrDefault(parser, "product", "0"));
		}
		catch (final NumberFormatException e) {
			product = 0; // ignore invalid product ids
		}
		final boolean valid = (product == this.application.getProductId());
		if (valid) {
			this.parseGroup(parser, this.rootGroup, false);
			// Set only after a matching entry has been parsed, so non-matching elements leave
			// parseElement's other-devices gate open.
			this.productFound = true;
		} else
			this.skipElement(parser);
		
		LOG.info("PreferencesFile.parsePreferences: OUT");
	}

	/**
	 * Locates the matching entry.
	 * 
	 * @param parser
	 * @throws XmlFileException
	 */
	public final void parseProductMatch(final XmlPullParser parser) throws XmlFileException {
		int product = 0;
		try {
			product = Integer.parseInt(PreferencesFile.getAttributeOrDefault(parser, "product", "0"));
		}
		catch (final NumberFormatException e) {
			product = 0; // ignore invalid product ids
		}
		// Unlike parsePreferences, a match reads no settings; the element is skipped either way
		// and only legacyFound records the result.
		final boolean valid = (product == this.application.getProductId());
		if (valid)
		{
			this.legacyFound = true;
		}
		this.skipElement(parser);
	}
}
