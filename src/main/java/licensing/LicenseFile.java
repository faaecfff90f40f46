package licensing;

import com.milerio.android.TApplication;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.filesync.ExternalXmlFileBase;
import app.filesync.SyncState;
import app.filesync.XmlFileBase;
import app.filesync.XmlFileException;
import app.logging.Logger;
import util.DirectoryCopier;

/** Class for loading license codes from license file */
public final class LicenseFile extends ExternalXmlFileBase
{
	/** Tag id of 'license_file' */
	private static final int XMLTAG_LICENSEFILE = 0;
	/** Tag id of 'milerio_license_list' */
	private static final int XMLTAG_TECITLICENSELIST = 1;
	/** Tag id of 'license' */
	private static final int XMLTAG_LICENSE = 2;

	/** Application context */
	public final TApplication app;
	/** Current load mode */
	public LicenseMode m_eMode;
	/** TRUE if license found */
	public boolean m_bLicenseFound;
	/** Device identifier */
    public String deviceId;
	/** TRUE if the device id of the license is known */
	public boolean m_bDeviceMatched;
	/** TRUE if product entry found */
	public boolean m_bProductFound;
	/** License hash */
	public String m_tLicenseHash;
	/** base directory */
	public String m_sBaseDir;
	/** licensee id */
    public String licensee;

	/** Constructor.
	 *
	 * @param clApplication application context.
	 * @param sBaseDir base directory to load license file.
	 */
	public LicenseFile (TApplication clApplication, String sBaseDir, Logger oLogger)
	{
		super(clApplication, sBaseDir, "state_license.pref", oLogger);

		app = clApplication;
		m_sBaseDir = sBaseDir;
	}

	/** Defines all tags.
	 *  Must be implemented by inherited classes. */
	@Override
	public final void defineTags ()
	{
		registerTag(XMLTAG_LICENSEFILE, "license_file");
		registerTag(XMLTAG_TECITLICENSELIST, "milerio_license_list");
		registerTag(XMLTAG_LICENSE, "license");
	}

	/** Parses the root element.
	 * Once a license (or product entry) is found, further license lists are skipped.
	 * 
	 * @param xpParser The xml pull parser.
	 * 
	 * @throws XmlFileException XmlFileException
	 */
	@Override
	public final void parseElement (XmlPullParser xpParser) throws XmlFileException
	{
		// m_eMode must be set before loading, because a switch on a null enum throws
		// NullPointerException. MODE_INVALID parses lists with parseLicenses.
		logMessage("LIC: MOASLicenseFile.parseRoot: IN");
		
		try
		{
			int result = xpParser.getEventType();
			boolean bAbort = false;
			while (!bAbort && (result != XmlPullParser.END_DOCUMENT))
			{
				// The parser is advanced first, so the root start tag it sits on is not examined
				// as a child.
				result = xpParser.next();
				switch(result)
				{
				// Start tag
				case XmlPullParser.START_TAG:
					{
						// Get tag id
						int nTag = getTagId(xpParser);
						// Check tags
						switch (nTag)
						{
						// Once the flag for the current mode is set, this case falls through to
						// default and the whole list is skipped. The break below runs only after
						// parsing.
						case XMLTAG_TECITLICENSELIST:
							boolean bIgnoreLicenses = false;

							switch (m_eMode)
							{
							case MODE_FINDPRODUCT:
								{
									bIgnoreLicenses = m_bProductFound;
									break;
								}
							case MODE_GETLICENSE:
								{
									bIgnoreLicenses = m_bLicenseFound;
									break;
								}
							default:
								{
									break;
								}
							}
							if (!bIgnoreLicenses)
							{
								switch (m_eMode)
								{
								case MODE_FINDPRODUCT:
									{
										parseLicensesForProduct(xpParser);
										break;
									}
								default:
									{
										parseLicenses(xpParser);
										break;
									}
								}
								logMessage("LIC: MOASLicenseFile.parseRoot: tag 'licenses' found");
								break;
							}
						default:
							{
								// skip unknown tag
								XmlFileBase.skipElement(xpParser);
								logMessage("LIC: MOASLicenseFile.parseRoot: other tag found");
								break;
							}
						}
					}
					break;
					// End tag
				case XmlPullParser.END_TAG:
					// Children are fully consumed by the parse or skip calls, so this END_TAG
					// closes the root element.
					bAbort = true;
					break;
				}
			}
		}
		catch(XmlPullParserException xppEx)
		{
			throw new XmlFileException(xppEx.getMessage(), xppEx);
		}
		catch (IOException ioEx)
		{
			throw new XmlFileException(ioEx.getMessage(), ioEx);
		}
		
		
		logMessage("LIC: MOASLicenseFile.parseRoot: OUT");
	}

	
	/** Resets the class.
	 *   */
	@Override
	public final void reset ()
	{
		// Parsing only sets these flags to true, so without clearing them a later load would skip
		// every list.
		m_bLicenseFound = false;
		// This resets to true, not false, so a load that finds no license still reports a matched
		// device. deviceId is not cleared here and keeps its last value.
		m_bDeviceMatched = true;
		m_bProductFound = false;
		m_tLicenseHash = null;
        licensee = null;
		
		super.reset();
	}
	
	
	/** Synchronizes the xml file.
	 * The external file is copied to the internal one if it contains the product.
	 * @throws IOException 
	 */
	@Override
	public final SyncState computeSyncState () throws IOException
	{
		boolean bSynced = false;
		
		File sExternalFile = externalFile;
		String sFilename = (sExternalFile == null) ? null : sExternalFile.getAbsolutePath();

		logMessage("LIC: MOASLicenseFile.findProduct: IN");

		try
		{
			// Find-product mode checks only product and kind, so a matching list counts even if it
			// holds no usable license.
			m_eMode = LicenseMode.MODE_FINDPRODUCT;
			loadFile(sFilename);
			if (m_bProductFound)
			{
				bSynced = true;
			}
			logFormat("LIC: MOASLicenseFile.findProduct: bProductFound='%b'", m_bProductFound);
		}
		catch(XmlFileException xfEx)
		{
			// Unlike ActivationFile, the parse error is stored but not logged.
			currentText = xfEx.getMessage();
		}
		
		logMessage("LIC: MOASLicenseFile.findProduct: OUT");

		SyncState result;
		if (bSynced)
		{
			DirectoryCopier.copy(this.externalFile, this.internalFile);
			logMessage("LIC: XMLFileBaseExt.synchronizeFile: file synchronized.");
			result = SyncState.Synchronized;
		}
		else
		{
			logMessage("LIC: MOASLicenseFile.synchronizeFile: license file NOT synchronized.");
			result = SyncState.NotSynchronized;
		}
		
		return result;
	}
	

	/**
	 * Returns the license key.
	 * 
	 * @return The license key or NULL if none was found. On a parse error the internal error string is set to the description of the error.
	 */
	public final String loadLicense ()
	{
		String sResult = null;

		String sFilename = m_sBaseDir;

		logMessage("LIC: MOASLicenseFile.loadLicense: IN");

		try
		{
			// Load state file
			m_eMode = LicenseMode.MODE_GETLICENSE;
			loadFile(sFilename);
			// Returns null both on a parse error and when no license matches. Only the error case
			// updates currentText.
			if (m_bLicenseFound)
			{
				sResult = m_tLicenseHash;
				logFormat("LIC: MOASLicenseFile.loadLicense: key='%s'", sResult);
			}
		}
		catch(XmlFileException xfEx)
		{
			currentText = xfEx.getMessage();
		}
		
		logMessage("LIC: MOASLicenseFile.loadLicense: OUT");
		
		return sResult;
	}

	/** Parse a license node.
	 * @param xpParser Parser.
	 * @throws XmlFileException 
	 */
	public final void parseLicense (XmlPullParser xpParser) throws XmlFileException
	{
		logMessage("LIC: MOASLicenseFile.parseLicense: IN");

		// Missing device_id and licensee_id attributes both become empty strings.
		String tDevice = XmlFileBase.getAttributeOrDefault(xpParser, "device_id", "");
		logFormat("LIC: MOASLicenseFile.parseLicense: device='%s'", tDevice);
		final String tSystemid = app.getDeviceIdentifier();
		logFormat("LIC: MOASLicenseFile.parseLicense: systemid='%s'", tSystemid);
		String tLicensee = xpParser.getAttributeValue(null, "licensee_id");
		if (tLicensee == null)
			tLicensee = "";
		logFormat("LIC: MOASLicenseFile.parseLicense: licensee='%s'", tLicensee);
		boolean bFound = app.isKnownIdentifier(tDevice);
		boolean bEmptyLicensee = tLicensee.equals("");
		// A license is accepted for a known device or for any non-empty licensee. For example, an
		// unknown device with licensee_id="L1" still qualifies.
		if (bFound || !bEmptyLicensee)
		{
			String tLicenseHash = xpParser.getAttributeValue(null, "hash");
			if (tLicenseHash == null)
			{
				tLicenseHash = "";
			}
			logFormat("LIC: MOASLicenseFile.parseLicense: hash='%s'", tLicenseHash);
			// An empty or missing hash is not a license, so later license tags are still tried.
			if (tLicenseHash.length() > 0)
			{
				logMessage("LIC: MOASLicenseFile.parseLicense: license found");
				m_bLicenseFound = true;
				m_tLicenseHash = tLicenseHash;
				this.deviceId = tDevice;
				// False here means the license was accepted through the licensee alone.
				m_bDeviceMatched = bFound;
                licensee = tLicensee;
			}
		}
		XmlFileBase.skipElement(xpParser);

		logMessage("LIC: MOASLicenseFile.parseLicense: OUT");
	}

	/** Parse a licenses node.
	 * @param xpParser Parser.
	 * @throws XmlFileException 
	 */
	public final void parseLicenses (XmlPullParser xpParser) throws XmlFileException
	{
		logMessage("LIC: MOASLicenseFile.parseLicenses: IN");
		try
		{
			// Get the product
			int nProducts = 0;
			try
			{
				// A missing or non-numeric product gives 0, and a non-numeric kind below gives 1.
				nProducts = Integer.parseInt(XmlFileBase.getAttributeOrDefault(xpParser, "product", "0"));
			}
			catch(NumberFormatException nfEx)
			{
			}
			logFormat("LIC: MOASLicenseFile.parseLicensesForProduct: product=%d", nProducts);
			// Get the kinds
			int nKind = 1;
			try
			{
				nKind = Integer.parseInt(XmlFileBase.getAttributeOrDefault(xpParser, "kind", "1"));
			}
			catch(NumberFormatException nfEx)
			{
			}
			logFormat("LIC: MOASLicenseFile.parseLicenses: nKind=%d", nKind);
			// A list for another product, or of a kind other than 1, is skipped whole and its
			// licenses are not read.
			if (nProducts == app.getProductId()
					&& nKind == 1)
			{
				int nResult = xpParser.getEventType();
				boolean bAbort = false;
				while (!bAbort && (nResult != XmlPullParser.END_DOCUMENT))
				{
					// The parser is advanced first, so the list's own start tag is not examined as
					// a child.
					nResult = xpParser.next();
					switch(nResult)
					{
					// Start tag
					case XmlPullParser.START_TAG:
						{
							// Get tag id
							int nTag = getTagId(xpParser);
							// Check tags
							switch(nTag)
							{
							case XMLTAG_LICENSE:
								// After the first license is found, later license tags fall
								// through to default and are skipped.
								if (!m_bLicenseFound)
								{
									parseLicense(xpParser);
									logMessage("LIC: MOASLicenseFile.parseLicenses: tag 'license' found");
									break;
								}
							default:
								// skip unknown tag
								XmlFileBase.skipElement(xpParser);
								logMessage("LIC: MOASLicenseFile.parseLicenses: other tag found");
								break;
							}
						}
						break;
						// End tag
					case XmlPullParser.END_TAG:
						// Children are consumed whole, so this END_TAG closes the list element.
						bAbort = true;
						break;
					}
				}
			}
			else
			{
				XmlFileBase.skipElement(xpParser);
			}
		}
		catch(XmlPullParserException xppEx)
		{
			throw new XmlFileException(xppEx.getMessage(), xppEx);
		}
		catch (IOException ioEx)
		{
			throw new XmlFileException(ioEx.getMessage(), ioEx);
		}
		
		logMessage("LIC: MOASLicenseFile.parseLicenses: OUT");
	}

	/** Parse a licenses node.
	 * @param xpParser Parser.
	 * @throws XmlFileException 
	 */
	public final void parseLicensesForProduct (XmlPullParser xpParser) throws XmlFileException
	{
		logMessage("LIC: MOASLicenseFile.parseLicensesForProduct: IN");
		
		// Get the product
		int nProducts = 0;
		try
		{
			nProducts = Integer.parseInt(XmlFileBase.getAttributeOrDefault(xpParser, "product", "0"));
		}
		catch(NumberFormatException nfEx)
		{
		}
		logFormat("LIC: MOASLicenseFile.parseLicensesForProduct: product=%d", nProducts);
		// Get the kinds
		int nKind = 1;
		try
		{
			nKind = Integer.parseInt(XmlFileBase.getAttributeOrDefault(xpParser, "kind", "1"));
		}
		catch(NumberFormatException nfEx)
		{
		}
		logFormat("LIC: MOASLicenseFile.parseLicenses: nKind=%d", nKind);
		if (nProducts == app.getProductId() 
			&& nKind == 1)
		{
			// Only product and kind are checked, so the list may hold no matching license.
			m_bProductFound = true;
			logMessage("LIC: MOASLicenseFile.parseLicensesForProduct: product found");
		}
		XmlFileBase.skipElement(xpParser);
		
		logMessage("LIC: MOASLicenseFile.parseLicensesForProduct: OUT");
	}
}
