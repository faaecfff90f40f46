package dallanix;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.config.AppConfiguration;
import app.logging.Logger;
import app.nfc.settings.ParcelCreator;
import app.scan4.Dispatcher;
import app.util.ParcelUtils;

import com.milerio.android.bluescanner.preferences.activity.host.HostActivity;

import java.util.ArrayList;

/**
 * <p>
 * This class contains the transient state for the WS etup configuration options
 * that can be changed by the Host activity and used to update the application
 * preferences when the activity closes.
 * </p>
 * 
 */
@SuppressWarnings("unused")
public final class HostSettings implements Parcelable
{
    /** Logger for this class */
    private final static Logger LOG = HostActivity.logger;

    public final AppConfiguration m_config = AppConfiguration.getInstance();

    /**
     * The list order defines the spinner positions. INVALID is left out, so it can never be
     * selected.
     */
    public final Dispatcher m_Hosts;
    public HostType hostType;
    public String hostName;
    public int port;
    public String errorMessage;

    /**
     * The <code>HostActivity</code> instance using this state object.
     * <p>
     * The host activity instance allows access to resources.
     */
    public HostActivity m_hostActivity;

    /**
     * Host constructor based.
     */
    public HostSettings()
    {
        // Create Host to TYPE mapping
        Dispatcher hosts = new Dispatcher(7);
        ArrayList hostList = new ArrayList<>();
        hosts.target = hostList;
        hostList.add(HostType.DEFAULT);
        hostList.add(HostType.EUROPE);
        hostList.add(HostType.CUSTOM);
        m_Hosts = hosts;
        
        // Starts as INVALID with no name and port 0 until a host is chosen.
        hostType = HostType.INVALID;
        hostName = null;
        port = 0;
        errorMessage = null;
    }

    /**
     * <p>
     * Set the Host type, name and port. If neither a Host name nor a port is
     * given, the defaults of the type are used.
     * </p>
     * 
     * @param hostType
     *            {@link HostType} instance.
     * @param sHostName
     *            Host Name to be set.
     * @param port
     *            Host port number.
     */
    public final void setHost(HostType hostType, String sHostName, int port)
    {
        this.hostType = hostType;
        boolean bIsValid = !TextUtils.isEmpty(sHostName) || port != 0;
        this.hostName = bIsValid ? sHostName : hostType.getHostName();
        this.port = bIsValid ? port : hostType.getPort();
    }

    // /////////////////////////////////////////////////////////////////////////
    // Parcelable methods
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        // Only type, name, port and error are written, in this order. Whatever reads the parcel
        // must follow the same order. The configuration, host list and activity reference are not
        // written.
        ParcelUtils.writeEnum(parcel, this.hostType);
        parcel.writeString(this.hostName);
        parcel.writeInt(this.port);
        parcel.writeString(this.errorMessage);
    }

    /** Parcel creator */
    public static final Parcelable.Creator<HostSettings> CREATOR = new ParcelCreator(5);
}
