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

/** Class for loading activation codes from activation file */
public final class ActivationFile extends ExternalXmlFileBase
{
	/** Tag id of 'activation_file' */
	private static final int XMLTAG_ACTIVATIONFILE = 0;
	/** Tag id of 'milerio_activation' */
	private static final int XMLTAG_TECITACTIVATION = 1;

	/** Application context */
	public final TApplication m_clApplication;
	/** Current load mode */
	public ActivationMode m_eMode;
	/** TRUE if activation found */
	public boolean m_bActivationFound;
	/** TRUE if product entry found */
	public boolean m_bProductFound;
	/** Base directory */
	public String m_sBaseDir;
	/** Current activation found */
	public String m_sActivationCode;

	/** Constructor.
	 *
	 * @param clApplication application context.
	 * @param sBaseDir base directory to load the xml file.
	 */
	public ActivationFile (TApplication clApplication, String sBaseDir, Logger oLogger)
	{
		super(clApplication, sBaseDir, "state_activation.pref", oLogger);

		m_clApplication = clApplication;
		m_sBaseDir = sBaseDir;
	}

	/** Defines all tags.
	 *  Must be implemented by inherited classes. */
	@Override
	public final void defineTags ()
	{
		registerTag(XMLTAG_ACTIVATIONFILE, "activation_file");
		registerTag(XMLTAG_TECITACTIVATION, "milerio_activation");
	}

	/** Parses the root element.
	 * Once an activation (or product entry) is found, further activation tags are skipped.
	 * 
	 * @param xpParser The xml pull parser.
	 * 
	 * @throws XmlFileException XmlFileException
	 */
	@Override
	public final void parseElement (XmlPullParser xpParser) throws XmlFileException
	{
		// m_eMode must be set before the file is loaded, because a switch on a null enum throws
		// NullPointerException. MODE_INVALID ignores nothing and parses with parseActivation, the
		// same as MODE_GETACTIVATIONCODE.
		logMessage("LIC: MOASActivationFile.parseRoot: IN");
		
		try
		{
			int result = xpParser.getEventType();
			boolean bAbort = false;
			while (!bAbort && (result != XmlPullParser.END_DOCUMENT))
			{
				// The parser is advanced before the first check, so the event it sits on when
				// called, the root start tag, is never treated as a child.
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
						// Once the flag for the current mode is set, bIgnoreActivation stays true
						// and this case falls through to default, which skips the element. The
						// break below runs only when the tag was parsed.
						case XMLTAG_TECITACTIVATION:
							boolean bIgnoreActivation = false;

							switch (m_eMode)
							{
							case MODE_FINDPRODUCT:
								{
									bIgnoreActivation = m_bProductFound;
									break;
								}
							case MODE_GETACTIVATIONCODE:
								{
									bIgnoreActivation = m_bActivationFound;
									break;
								}
							default:
								{
									break;
								}
							}
							if (!bIgnoreActivation)
							{
								switch (m_eMode)
								{
								case MODE_FINDPRODUCT:
									{
										parseActivationForProduct(xpParser);
										break;
									}
								default:
									{
										parseActivation(xpParser);
										break;
									}
								}
								logMessage("LIC: MOASActivationFile.parseRoot: tag 'activation' found");
								break;
							}
						default:
							{
								// skip unknown tag
								XmlFileBase.skipElement(xpParser);
								logMessage("LIC: MOASActivationFile.parseRoot: other tag found");
								break;
							}
						}
					}
					break;
					// End tag
				case XmlPullParser.END_TAG:
					// Children are fully consumed by the parse or skip calls, so the first END_TAG
					// seen here closes the root element.
					bAbort = true;
					break;
				}
			}
		}
		catch(XmlPullParserException xppEx)
		{
			// Parser and I/O failures both leave as XmlFileException, so callers catch a single
			// type.
			throw new XmlFileException(xppEx.getMessage(), xppEx);
		}
		catch (IOException ioEx)
		{
			throw new XmlFileException(ioEx.getMessage(), ioEx);
		}
		
		
		logMessage("LIC: MOASActivationFile.parseRoot: OUT");
	}

	
	
	
	
	/** Resets the class.
	 *   */
	@Override
	public final void reset ()
	{
		// Parsing only ever sets these flags to true, so they must be cleared here or a later load
		// would skip every entry as already found.
		m_bActivationFound = false;
		m_bProductFound = false;
		m_sActivationCode = null;
		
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

		logMessage("LIC: MOASActivationFile.findProduct: IN");

		try
		{
			// Find-product mode checks only product and kind, so the file is copied even when its
			// matching entry has an empty key.
			m_eMode = ActivationMode.MODE_FINDPRODUCT;
			loadFile(sFilename);
			if (m_bProductFound)
			{
				bSynced = true;
			}
			logFormat("LIC: MOASActivationFile.findProduct: bProductFound='%b'", m_bProductFound);
		}
		catch(XmlFileException xfEx)
		{
			// A parse error keeps its message in currentText and ends as NotSynchronized. An
			// IOException from the copy below propagates to the caller.
			currentText = xfEx.getMessage();
			logMessage("LIC: " + currentText);
		}
		
		logMessage("LIC: MOASActivationFile.findProduct: OUT");

		SyncState result;
		if (bSynced)
		{
			DirectoryCopier.copy(this.externalFile, this.internalFile);
			logMessage("LIC: XMLFileBaseExt.synchronizeFile: file synchronized.");
			result = SyncState.Synchronized;
		}
		else
		{
			logMessage("LIC: MOASActivationFile.synchronizeFile: activation file NOT synchronized.");
			result = SyncState.NotSynchronized;
		}
		
		return result;
	}
	
	
	
	
	
	/**
	 * Returns the activation code.
	 * 
	 * @return The activation code or NULL if none was found. On a parse error the internal error string is set to the description of the error.
	 */
	public final String loadActivationCode ()
	{
		logMessage("LIC: MOASActivationFile.loadActivationCode: IN");

		try
		{
			m_eMode = ActivationMode.MODE_GETACTIVATIONCODE;
			loadFile(m_sBaseDir);
		}
		catch(XmlFileException xfEx)
		{
			currentText = xfEx.getMessage();
		}

		logMessage("LIC: MOASActivationFile.loadActivationCode: OUT");

		return m_bActivationFound ? m_sActivationCode : null;
	}

	/** Parse an activation node.
	 * @param xpParser Parser.
	 * @throws XmlFileException 
	 */
	public final void parseActivation (XmlPullParser xpParser) throws XmlFileException
	{
		logMessage("LIC: MOASActivationFile.parseActivation: IN");
		
		// Get the product
		int nProducts = 0;
		try
		{
			// A missing or non-numeric product attribute leaves 0, which matches only an
			// application whose product id is 0.
			nProducts = Integer.parseInt(XmlFileBase.getAttributeOrDefault(xpParser, "product", "0"));
		}
		catch(NumberFormatException nfEx)
		{
		}
		logFormat("LIC: MOASActivationFile.parseActivationForProduct: product=%d", nProducts);
		// Get the kinds
		int nKind = 1;
		try
		{
			// A non-numeric kind also falls back to 1, so kind="x" is treated as kind 1 and can
			// match.
			nKind = Integer.parseInt(XmlFileBase.getAttributeOrDefault(xpParser, "kind", "1"));
		}
		catch(NumberFormatException nfEx)
		{
		}
		logFormat("LIC: MOASActivationFile.parseActivation: nKind=%d", nKind);
		if (nProducts == m_clApplication.getProductId()
				&& nKind == 1)
		{
			String sCode = XmlFileBase.getAttributeOrDefault(xpParser, "key", "");
			logFormat("LIC: MOASActivationFile.parseActivation: code='%s'", sCode);
			// An empty key does not count as found, so later activation tags are still examined.
			if (sCode.length() > 0)
			{
				logMessage("LIC: MOASActivationFile.parseActivation: activation found");
				m_bActivationFound = true;
				m_sActivationCode = sCode;
			}
		}
		// The rest of the element is consumed here so that the caller's next END_TAG is its
		// parent's closing tag.
		XmlFileBase.skipElement(xpParser);
		
		logMessage("LIC: MOASActivationFile.parseActivation: OUT");
	}
	
	
	
	
	
	/** Parse an activation node.
	 * @param xpParser Parser.
	 * @throws XmlFileException 
	 */
	public final void parseActivationForProduct (XmlPullParser xpParser) throws XmlFileException
	{
		logMessage("LIC: MOASActivationFile.parseActivationForProduct: IN");
		
		// Get the product
		int nProducts = 0;
		try
		{
			nProducts = Integer.parseInt(XmlFileBase.getAttributeOrDefault(xpParser, "product", "0"));
		}
		catch(NumberFormatException nfEx)
		{
		}
		logFormat("LIC: MOASActivationFile.parseActivationForProduct: product=%d", nProducts);
		// Get the kinds
		int nKind = 1;
		try
		{
			nKind = Integer.parseInt(XmlFileBase.getAttributeOrDefault(xpParser, "kind", "1"));
		}
		catch(NumberFormatException nfEx)
		{
		}
		logFormat("LIC: MOASActivationFile.parseLicenses: nKind=%d", nKind);
		if (nProducts == m_clApplication.getProductId() 
			&& nKind == 1)
		{
			// Unlike parseActivation, the key is not read. A matching product and kind are enough,
			// even with no key.
			m_bProductFound = true;
			logMessage("LIC: MOASActivationFile.parseActivationForProduct: product found");
		}
		XmlFileBase.skipElement(xpParser);
		
		logMessage("LIC: MOASActivationFile.parseActivationForProduct: OUT");
	}
}
