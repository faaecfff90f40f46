package licensing;

import com.milerio.android.TApplication;

import java.util.Locale;

import app.camera.Holder;
import app.common.MultiHandler;
import app.db.job.StringPair;
import validation.License;
import validation.LicenseCallback;
import app.logging.Logger;

/** MOAS implementation of a License */
public final class MoasLicense implements License
{
	/** Application */
	public final TApplication app;
	/** Logging */
	public final Logger logger;
	/** timestamp of expiration date or one of:
	 * -1 -> license key set but not yet validated
	 * -2 -> invalid
	 * -3 -> no license key */
	public long m_nExpirationDate;
	/** Error or status message */
	public String m_tMessage;
	/** current license key */
	public String m_tLicenseKey;
	/** system id of the license */
	public String m_tSystemId;
	/** licensee id of the license */
	public String m_tLicensee;
	/** http client for requesting license */
	public Holder m_clHttpClient;
	/** validator object */
	public PropertyEdit m_clValidator;
	/** The license type */
	public int m_tType;

	/**
	 * The constructor. This class builds a license based on the given key.
	 * @param context The application.
	 * @param logger A Logger.
	 */
	public MoasLicense (TApplication context, Logger logger)
	{
		if (logger != null)
			logger.trace("LIC: MOASLicense");
		
		this.app = context;
		this.logger = logger;
		
		// Starts as invalid (-2). setLicenseKey moves it to -1 when a key is present, or back to
		// -2 when not.
		m_nExpirationDate = -2L;
		m_tMessage = null;
		m_tLicenseKey = null;
		m_tSystemId = null;
		m_tLicensee = null;
		m_clHttpClient = null;
		m_clValidator = null;
		// Type codes set in this class are 77 by default, 70 for the license file, 67 for app
		// config and 84 for activation. getType returns the last one set.
		m_tType = 77;	/* MOAS */
	}


	/**
	 * Releases this License and related data.
	 * After calling this method the license is no longer operational.
	 */
	@Override
	public final void dispose ()
	{
		// Only the HTTP client is dropped. The validator, key and status are kept.
		if (m_clHttpClient != null)
		{
			m_clHttpClient = null;
		}
	}


	/**
	 * Validates the license.
	 * @param callback The callback object, receives the result.
	 * @return False if no license key is set, else True.
	 */
	@Override
	public final boolean validate (LicenseCallback callback)
	{
		// Any positive value is a cached expiration date and is reported without recomputing. A
		// value of 0 is not positive and goes through full validation.
		if (m_nExpirationDate > 0L)	/* positive means valid as expiration date */
		{
			callback.onValidationDone(this, "Cached license", null);
			return true;
		}
		
		// The callback is invoked on every path before returning. This path alone returns false.
		if (m_tLicenseKey == null)
		{
			m_nExpirationDate = -3L;	/* no license key */
			
			if (this.logger != null)
				this.logger.trace("LIC: MOASLicense.validate: licenseKey='null'");
			log("LIC: MOASLicense.validate: expirationDate='%d'", m_nExpirationDate);

			String tMessage = "No license key";
            callback.onValidationDone(this, tMessage, null);
            return false;
		}

		try
		{
			String sSystemId = m_tSystemId;
			String sLicensee = m_tLicensee;
			// Primary device is re-derived from the licensee on each call: a null or empty
			// licensee means primary. This replaces the value loadLicenseKeyFromFile took from the
			// file's device match.
			boolean bIsPrimaryDevice = (sLicensee == null || sLicensee.length() == 0);
			
			if (m_clValidator == null)
				m_clValidator = new PropertyEdit(this.app, logger);
			m_clValidator.setSystemId(sSystemId);
			m_clValidator.licensee = sLicensee;
			m_clValidator.primaryDevice = bIsPrimaryDevice;

			// A negative result marks the key invalid, and the message then ignores m_tMessage.
			m_nExpirationDate = m_clValidator.computeExpirationDate(m_tLicenseKey);
			log("LIC: MOASLicense.validate: licenseKey='%s'", m_tLicenseKey);
			log("LIC: MOASLicense.validate: expirationDate='%d'", m_nExpirationDate);
			log("LIC: MOASLicense.validate: m_sLicensee='%s'", m_tLicensee);

    		String tMessage = (m_nExpirationDate < 0L) 
    				? "Invalid MOAS license key"
    				: (m_tMessage != null) ? m_tMessage : "Valid MOAS license key";

    		// OK
    		callback.onValidationDone(this, tMessage, null);
		}
		catch (Throwable e)
		{
			// Any failure, including unchecked exceptions, is reported through the callback, and
			// the method still returns true.
			m_nExpirationDate = -2L;	/* invalid */
			log("LIC: MOASLicense.validate(Throwable): expirationDate='%d'", m_nExpirationDate);

			callback.onValidationDone(this, "Error while validating the license key", e);
		}
		
		return true;
	}


	/** Applied the given key. */
	@Override
	public final void setKey (String licenseKey)
	{
		// An empty string still counts as a key and gives status -1. Only null gives -2.
		this.setLicenseKey(licenseKey);
	}


	/**
	 * Gets the expiration date.
	 * @return A Timestamp in milliseconds.
	 */
	@Override
	public final long getValidUntil ()
	{
		return m_nExpirationDate;
	}


	/** Reads the license key from the file.
	 * @param clLicFile reference to the open license file.
	 * @return String with the license key.
	 * The license status becomes -1 if a key was read, else -2.
	 */
	public final String loadLicenseKeyFromFile (LicenseFile clLicFile)
	{
		// The type becomes 70 even when the file holds no key.
		m_tType = 70;	/* MOAS license file */
		
		// Try to get a license key from the file
		String tKey = clLicFile.loadLicense();
		log("LIC: MOASLicense.loadLicenseKeyFromFile: license key ='%s'", tKey);
		if (tKey == null)
			log("LIC: MOASLicense.loadLicenseKeyFromFile: Error='%s'", clLicFile.currentText);

		// add other fields
		String sSystemId = m_tSystemId = clLicFile.deviceId;
		String sLicensee = m_tLicensee = clLicFile.licensee;
		boolean bIsPrimaryDevice = clLicFile.m_bDeviceMatched;
		
		// init the validator object
		if (m_clValidator == null)
			m_clValidator = new PropertyEdit(this.app, logger);
		m_clValidator.setSystemId(sSystemId);
		m_clValidator.licensee = sLicensee;
		m_clValidator.primaryDevice = bIsPrimaryDevice;
		
		// set the license key
		this.setLicenseKey(tKey);
		
		// done
		return m_tLicenseKey;
	}


	/** Reads the license key from the app config.
	 * @param clLicMgr reference to the license manager object
	 * @return String with the license key.
	 * Changes the license kind:
	 * - License_SingleDevice for a single device license
	 * - License_AllDevices for a license for all devices
	 * - Activation if only an activation is available
	 */
	public final String readLicenseKeyFromAppConfig (LicenseManager clLicMgr)
	{
		// util vars
		String tKey;
		
		// get the license data
		final Holder clLicData = clLicMgr.licenseData;
		// The all-devices pair in the second slot takes priority over single-device data in the
		// third slot. Activation is checked only when both are null. The all-devices branch leaves
		// m_tSystemId unchanged, and the single-device branch leaves m_tLicensee unchanged.
		final StringPair clMultipleLicInfo = (StringPair) clLicData.second;
		if (clMultipleLicInfo != null)
		{
			// multiple licenses
			tKey = (clMultipleLicInfo == null) ? null : clMultipleLicInfo.second;
			m_tLicensee = (clMultipleLicInfo == null) ? null : clMultipleLicInfo.first;
			m_tType = 67;	/* MOAS license from app config */
			clLicMgr.kind = LicenseKind.License_AllDevices;
			log("LIC: MOASLicense.readLicenseKeyFromAppConfig: - License for all devices read: licenseKey=%s, sLicensee=%s.", tKey, m_tLicensee);
		}
		else
		{
			final TaggedLog clSingleLicData = (TaggedLog) clLicData.third;
			if (clSingleLicData != null)
			{
				// single license
				tKey = (clSingleLicData == null) ? null : clSingleLicData.prefix;
				m_tSystemId = (clSingleLicData == null) ? null : clSingleLicData.tag;
				m_tType = 67;	/* MOAS license from app config */
				clLicMgr.kind = LicenseKind.License_SingleDevice;
				log("LIC: MOASLicense.readLicenseKeyFromAppConfig: - License for single device read: licenseKey=%s, sSystemId=%s.", tKey, m_tSystemId);
			}
			else
			{
				tKey = null;
				// Without an activation, neither the type nor licenseKind changes, and the key
				// becomes null (status -2).
				if (clLicMgr.hasActivation())
				{
					// activation used
					m_tType = 84;	/* activation */
					clLicMgr.kind = LicenseKind.Activation;
					if (this.logger != null)
						this.logger.trace("LIC: MOASLicense.readLicenseKeyFromAppConfig: - Activation read.");
				}
			}
		}
		
		// set the license info
		this.setLicenseKey(tKey);
		
		// done
		return m_tLicenseKey;
	}


	/** Get the license info from the given url and activation code.
	 * @param tUrl The server url.
	 * @param tActivationCode The activation code for the MOAS license server.
	 * @param tCountry country.
	 * @param tCity city.
	 * @return The received license key.
	 * @throws LicenseException If the request can't be built or the server rejects it.
	 */
	public final String fetchLicenseFromServer (String tUrl, String tActivationCode, String tCountry, String tCity)
			throws LicenseException
	{
		// create http client object
		if (m_clHttpClient == null)
			m_clHttpClient = new Holder(this.app);
		
		// build the message
        MultiHandler clRequest = ((LicenseRequestFactory)m_clHttpClient.third)
        	.createLicenseRequest(tActivationCode, tCountry, tCity);

		// call the server and receive the reply
		ServerReply clReply = m_clHttpClient.download(tUrl, clRequest);
		// Any ServerResponse reply is a rejection here, and its isError flag is not consulted.
		// Every other reply is cast to LicenseInfo.
		if (clReply instanceof ServerResponse)
		{
			final ServerResponse clResponse = (ServerResponse)clReply;
			throw new LicenseException("Request rejected by server", clResponse.description);
		}

		// get the license
		LicenseInfo clLicReply = (LicenseInfo)clReply;
		this.m_tMessage = clLicReply.message;
		m_tSystemId = clLicReply.systemId;
		// The received key leaves the status at -1, so validate must run before the license counts
		// as valid.
		this.setLicenseKey(clLicReply.licenseKey);
		return m_tLicenseKey;
	}


	/** Returns the type. */
	@Override
	public final int getType ()
	{
		return m_tType;
	}


	/**
	 * Set the license data and and go to the unlicensed/expired state.
	 * @param licenseKey The license key string.
	 */
	public final void setLicenseKey (String licenseKey)
	{
		// set the license key
		m_tLicenseKey = licenseKey;
		
		// set the unlicensed/expired state
		m_nExpirationDate = (licenseKey == null) ? -2L : -1L;
		
		// log values
		log("LIC: MOASLicense.set: licenseKey='%s'", m_tLicenseKey);
		log("LIC: MOASLicense.set: expirationDate='%d'", m_nExpirationDate);
	}


	/** Logs a message in the given format.
	 * @param format see {@link String#format}
	 * @param args see {@link String#format}
	 */
	public final void log (String format, Object... args)
	{
		if (this.logger != null)
			this.logger.trace(format, args);
	}

	
	/** Returns the text info. */
	@Override
	public final String toString ()
	{
		// Both a key and a positive date are required. Date and key are joined without a
		// separator, e.g. 1700000000000 and "K1" give "MOAS{1700000000000K1}".
		if (m_nExpirationDate > 0L && m_tLicenseKey != null)
			return String.format(Locale.US, "MOAS{%d%s}", m_nExpirationDate, m_tLicenseKey);

		return "MOAS{invalid, " + m_tLicenseKey + "}";
	}
}
