/*
 * Holds a license server's successful reply; fetchLicenseFromServer copies its message, systemId
 * and licenseKey into MoasLicense, leaving expiryDate and licensee unused there.
 */
package licensing;

import java.util.Date;

import app.logging.Logger;

/** license reply server response */
public final class LicenseInfo implements ServerReply
{
	public static final Logger logger = LicenseRequestFactory.logger;

	/** The license info */
    public Date expiryDate;
    public String licenseKey;
    public String systemId;
	public String licensee;
	public String message;

	@Override
	public final String toString ()
	{
		// Null fields print as "null" through string concatenation.
		return "{License " + this.licenseKey
				+ " (" + this.systemId
				+ "|" + this.expiryDate
				+ ") to " + licensee + "}";
	}
}
