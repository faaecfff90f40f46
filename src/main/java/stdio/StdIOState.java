package stdio;

import android.os.Parcel;
import android.os.Parcelable;
import datasource.DatasourceType;
import device.DeviceState;
import java.util.HashSet;
import app.jammer.ParcelCreator;
import app.util.ParcelUtils;

/**
 * A parcelable snapshot of device status. StdIODevice reads and writes it only while holding this
 * instance's monitor.
 */
final public class StdIOState implements Parcelable
{
    public DeviceState status;
    public DeviceState previousStatus;
    public StdIOError error;
    public ErrorDetail errorMessage;
    public DatasourceType link;

    
    public HashSet<String> clients;
    
    
    
    final public static Parcelable.Creator<StdIOState> CREATOR = new ParcelCreator(29);


        
    public StdIOState()
    {
        this.status = DeviceState.STOPPED;
        this.previousStatus = DeviceState.NOT_AVAILABLE;
        this.error = StdIOError.OK;
        this.errorMessage = ErrorDetail.NONE;
        this.link = null;
        
        this.clients = new HashSet<String>(); 
    }

    
    // Leaves all fields unset; used when copying
    public StdIOState(int marker)
    {
    }

    
    /**
     * Readiness uses previousStatus, the last status updateState recorded. A server link also
     * needs at least one connected client.
     */
    final public boolean isStartedAndReady()
    {
        boolean started = (previousStatus == DeviceState.STARTED);
        
        if (this.link == null || this.link.isServer() == false)
            return started;
        else
            return started && clients.isEmpty() == false;
    }
    
    
    final public StdIOState copy()
    {
        // The marker constructor skips default initialisation, because every field is assigned
        // below.
        StdIOState state = new StdIOState(0);
        
        state.status = this.status;
        state.previousStatus = this.previousStatus;
        state.error = this.error;
        state.errorMessage = this.errorMessage;
        state.link = this.link;
       
        // The set is copied, so later add or remove calls on the original do not alter the copy.
        state.clients = new HashSet<String>(this.clients);
        
        return state;
    }
    
    
    @Override
    final public int describeContents() 
    {
        return 0;
    }
    
    
    /**
     * status is not compared, and clients are compared by count only, not by content.
     */
    @Override
    final public boolean equals(Object other)
    {
        if (other instanceof StdIOState == false)
            return false;

        StdIOState otherState = (StdIOState) other;

        boolean areEquals = this.previousStatus == otherState.previousStatus
                            && this.error == otherState.error
                            && this.errorMessage == otherState.errorMessage
                            && this.link == otherState.link
                            && this.clients.size() == otherState.clients.size();
        
        return areEquals;
    }
    
    
    @Override
    final public String toString()
    {
        String descr = "";
      
        if (error != StdIOError.OK || this.errorMessage != ErrorDetail.NONE)
        {
            descr = previousStatus.name() + "  err=" + error.name() + ", msg=" +  this.errorMessage.name();
        }
        else
            descr += previousStatus.name();

        return descr;
    }

    
    @Override
    final public void writeToParcel(Parcel dest, int flags) 
    {
        // The reading side must read the fields in this same order.
        ParcelUtils.writeValue(dest, status);
        ParcelUtils.writeValue(dest, previousStatus);
        ParcelUtils.writeValue(dest, error);
        ParcelUtils.writeValue(dest, errorMessage);
        ParcelUtils.writeValue(dest, link);
        
        // clients: count followed by each entry
        dest.writeInt(clients.size());
        for (String entry : clients)
            dest.writeString(entry);
    }
}
