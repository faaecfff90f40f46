package licensing;

/** License exception for license server errors */
public final class LicenseException extends Exception
{
	/** possibly more details */
	public String m_tDetails;
	

	/** Constructor for server exception.
	 * @param sDescription Exception description.
	 * @param sDetails More details. */
	public LicenseException (String sDescription, String sDetails)
	{
		// fetchLicenseFromServer uses this form, passing the server's description as details.
		super(sDescription);
		
		// Only this constructor sets m_tDetails; the other two leave it null.
		m_tDetails = sDetails;
	}

	
	/** Constructor.
	 * @param msg Exception description. */
	public LicenseException (String msg)
	{
		super(msg);
	}
	
	
	/** Constructor.
	 * @param detailMessage Exception description. */
	public LicenseException (String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
}
