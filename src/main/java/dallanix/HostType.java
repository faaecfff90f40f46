package dallanix;

import android.app.Activity;

import com.milerio.android.bluescanner.office.R;

/**
 * <p>
 * <code>HostType</code> defines the selectable servers of the computer Host.
 * </p>
 * 
 * 
 */
public enum HostType
{
    /** Reserved for invalid Host types or errors */
    INVALID(0, HostType.SERVER_PORT_INVALID, null),

    /** Default server */
    DEFAULT(R.string.fragment_host_server_type_default, HostType.SERVER_PORT_DEFAULT, "wss://primary-host.example"),

    /** Europe server */
    EUROPE(R.string.fragment_host_server_type_europe, HostType.SERVER_PORT_DEFAULT, "wss://europe-host.example"),

    /** Custom server */
    CUSTOM(R.string.fragment_host_server_type_custom, HostType.SERVER_PORT_DEFAULT, "wss://");

    /**
     * Invalid and default server ports.
     */
    public final static int SERVER_PORT_INVALID = 0;
    /**
     * 443 is the standard TLS port used by wss URLs.
     */
    public final static int SERVER_PORT_DEFAULT = 443;

    private final String m_sHostName;
    private final int m_nPort;
    private final int m_resIdTitle;

    /**
     * <p>
     * Constructor
     * </p>
     * 
     * @param resNameId
     *            name resource identifier
     * @param nPort
     *            server port
     * @param sHostName
     *            server Host name
     */
    private HostType(int resNameId, int nPort, final String sHostName)
    {
        m_resIdTitle = resNameId;
        m_sHostName = sHostName;
        m_nPort = nPort;
    }

    /**
     * <p>
     * Find <code>HostType</code> based on Host name and port.
     * </p>
     * 
     * @param port
     *            Host port number.
     * @param sHostName
     *            string with Host name.
     * @return matching predefined <code>HostType</code> or
     *         <code>CUSTOM</code> if none matches.
     */
    public static HostType findByServer(int port, String sHostName)
    {
        // The receiver is the non-null predefined name, so a null sHostName simply does not match.
        // Both name and port must match. For example, DEFAULT's name with port 8080 gives CUSTOM.
        if ( DEFAULT.m_sHostName.equalsIgnoreCase(sHostName) && DEFAULT.m_nPort == port )
        {
            return DEFAULT;
        }
        if ( EUROPE.m_sHostName.equalsIgnoreCase(sHostName) && EUROPE.m_nPort == port )
        {
            return EUROPE;
        }

        // INVALID is never returned. Any unknown server counts as CUSTOM.
        return CUSTOM;
    }

    /**
     * <p>
     * Get the default Host name URL for this <code>HostType</code> instance.
     * </p>
     * 
     * @return String with Host name.
     */
    public final String getHostName()
    {
        return m_sHostName;
    }
    
    /**
     * <p>
     * Get the default port for this <code>HostType</code> instance.
     * </p>
     * 
     * @return Integer with port.
     */
    public final int getPort()
    {
        return m_nPort;
    }

    /**
     * <p>
     * Get the name/title for this <code>HostType</code> instance.
     * </p>
     * 
     * @param activity
     *            <code>Activity</code> context.
     * @return String with server name.
     */
    public final String getTitle(Activity activity)
    {
        // INVALID has no title resource (0).
        return activity.getString(m_resIdTitle);
    }
}
