/*
 * Tracks the connection state shown to the user and recomputes it from the device's last reported
 * status, the registry connections and the sheet connections. recordError, enable and refresh
 * adjust the error counter or the registry's includeOffline flag, then call updateState while
 * holding this object's lock. updateState picks one ConnectionInfoMessage by ranking states
 * through their enum order. Only when something changed does it post a task to the attached
 * HistoryEnvironment's handler. Instances travel as a Parcelable, and copyFrom takes a snapshot
 * without the listener.
 */
package app.connection;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.dispatch2.TaskRunner;
import app.jammer.ParcelCreator;
import app.util.ParcelUtils;

import android.os.Parcel;
import android.os.Parcelable;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.office.connections.ConnectionManager;
import com.milerio.android.bluescanner.office.connections.ConnectionRegistry;
import com.milerio.android.bluescanner.office.connections.SheetConnection;
import com.milerio.android.bluescanner.office.connections.SheetConnection2;

import device.DeviceState;

import java.util.ArrayList;

import stdio.StdIOState;

public final class ConnectionStatus implements Parcelable
{
    /**
     * Android rebuilds instances from a Parcel through this public static CREATOR field.
     */
    public static final Parcelable.Creator<ConnectionStatus> CREATOR = new ParcelCreator(7);
    public ConnectionInfoMessage state;
    public boolean connected;
    public StdIOState lastStatus;
    public StdIOState lastError;
    /**
     * Upper bound for errorCount, read from preferences in the no-argument constructor.
     */
    public int maxErrors;
    /**
     * Runs from 1 up to maxErrors and then wraps back to 1 (see recordError).
     */
    public int errorCount;
    /**
     * When false, updateState yields ERROR regardless of any connection.
     */
    public boolean enabled;
    /**
     * Receives change notifications; while it is null, state changes happen silently.
     */
    public HistoryEnvironment listener;

    public ConnectionStatus()
    {
        this.state = ConnectionInfoMessage.INITIALIZING;
        this.connected = false;
        this.lastStatus = null;
        this.lastError = new StdIOState();

        final AppConfiguration appCfg = AppConfiguration.getInstance();
        // Passes ScannerPreferences.SEND_ERRORS_MAX as the default value for the preference keyed
        // by this integer resource.
        this.maxErrors = appCfg.prefs.getInt(R.integer.bluescanner_preferences_SEND_ERRORS_MAX,
                ScannerPreferences.SEND_ERRORS_MAX);
        this.errorCount = 0;
        this.enabled = false;
        this.listener = null;
    }

    /**
     * Creates an instance with all fields left at their defaults.
     */
    public ConnectionStatus(final int i)
    {
    }

    /**
     * Copies every status field under this object's lock and takes lastError through copy(). The
     * listener is set to null, so a snapshot never posts notifications.
     */
    public synchronized void copyFrom(final ConnectionStatus other)
    {
        this.state = other.state;
        this.connected = other.connected;
        this.lastStatus = other.lastStatus;
        this.lastError = other.lastError.copy();
        this.maxErrors = other.maxErrors;
        this.errorCount = other.errorCount;
        this.enabled = other.enabled;
        this.listener = null;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public synchronized ConnectionInfoMessage getState()
    {
        return this.state;
    }

    /**
     * True once errorCount reaches maxErrors; with maxErrors 0 it is true before any error is
     * recorded.
     */
    public synchronized boolean isErrorLimitReached()
    {
        return this.errorCount >= this.maxErrors;
    }

    /**
     * Returns to INITIALIZING with no connection, status or error count; maxErrors and enabled
     * keep their values. The listener is notified every time, even if nothing changed.
     */
    public synchronized void reset()
    {
        this.state = ConnectionInfoMessage.INITIALIZING;
        this.connected = false;
        this.lastStatus = null;
        this.lastError = new StdIOState();
        this.errorCount = 0;

        final HistoryEnvironment listener = this.listener;
        if (listener != null) listener.handler.post(new TaskRunner(21, listener));
    }

    public synchronized void resetErrorCount()
    {
        this.errorCount = 0;
    }

    /**
     * Not synchronized itself; recordError, enable and refresh call it while holding the lock.
     */
    public void updateState()
    {
        // Starting from the current state means paths that assign nothing, such as an enabled
        // status with a null lastStatus, leave the state unchanged.
        ConnectionInfoMessage stateNew = this.state;
        ConnectionInfoMessage stateForDevice;
        StdIOState lastErrorNew = null;
        boolean connectedNew;

        if (this.enabled)
        {
            if (this.lastStatus != null)
            {
                // The device side stays UNAVAILABLE unless the device has started, or it reports
                // an error after the error limit is reached.
                stateForDevice = ConnectionInfoMessage.UNAVAILABLE;
                if (this.lastStatus.previousStatus == DeviceState.STARTED)
                {
                    // A started device offers a fresh StdIOState as the error to store.
                    lastErrorNew = new StdIOState();
                    final ConnectionRegistry registry = ConnectionManager.getInstance().connectionRegistry;
                    final ArrayList<SheetConnection2> connections;
                    // The registry is locked only while the copy is taken, so the loop below runs
                    // without holding that lock.
                    synchronized (registry)
                    {
                        connections = registry.copyConnections(false);
                    }
                    if (!connections.isEmpty())
                    {
                        // With at least one connection the ranking starts at ERROR and only rises:
                        // any Online connection lifts it to READY; Invalid, Offline, Paused or
                        // Disconnected lift it to NO_PEER_CONNECTED. For example, one Paused and
                        // one Online connection give READY in either order.
                        stateForDevice = ConnectionInfoMessage.ERROR;
                        for (final SheetConnection2 connection : connections)
                        {
                            switch (connection.getConnectionState())
                            {
                                case Online:
                                    if (stateForDevice.ordinal() < ConnectionInfoMessage.READY.ordinal())
                                    {
                                        stateForDevice = ConnectionInfoMessage.READY;
                                    }
                                    break;
                                case Invalid:
                                case Offline:
                                case Paused:
                                case Disconnected:
                                    if (stateForDevice.ordinal() < ConnectionInfoMessage.NO_PEER_CONNECTED.ordinal())
                                    {
                                        stateForDevice = ConnectionInfoMessage.NO_PEER_CONNECTED;
                                    }
                                    break;
                            }
                        }
                    }
                }
                else
                {
                    // An errored device counts as ERROR only once errorCount has reached
                    // maxErrors, and then lastStatus becomes the error to store; before that the
                    // device side stays UNAVAILABLE.
                    if (this.lastStatus.previousStatus == DeviceState.ERROR && this.isErrorLimitReached())
                    {
                        lastErrorNew = this.lastStatus;
                        stateForDevice = ConnectionInfoMessage.ERROR;
                    }
                }
                ConnectionInfoMessage stateForSheets = ConnectionInfoMessage.UNAVAILABLE;

                final ArrayList<SheetConnection> sheetConnections =
                        ConnectionManager.getInstance().sheetsManager.getConnectionCopies();
                if (!sheetConnections.isEmpty())
                {
                    // Sheet connections are ranked the same way: Connected lifts the state to
                    // READY, and Disconnected or Connected_HasError lift it to NO_PEER_CONNECTED.
                    stateForSheets = ConnectionInfoMessage.ERROR;
                    for (final SheetConnection connection : sheetConnections)
                    {
                        switch (connection.getConnectionState())
                        {
                            case Connected:
                                if (stateForSheets.ordinal() < ConnectionInfoMessage.READY.ordinal())
                                {
                                    stateForSheets = ConnectionInfoMessage.READY;
                                }
                                break;

                            case Disconnected:
                            case Connected_HasError:
                                if (stateForSheets.ordinal() < ConnectionInfoMessage.NO_PEER_CONNECTED.ordinal())
                                {
                                    stateForSheets = ConnectionInfoMessage.NO_PEER_CONNECTED;
                                }
                        }
                    }
                }

                // An UNAVAILABLE side gives way to the other side. Only when both are UNAVAILABLE
                // does the device status decide: STARTED gives NO_PEER_CONNECTED, ERROR gives
                // ERROR, and anything else keeps the current state.
                if (stateForDevice == ConnectionInfoMessage.UNAVAILABLE ||
                    stateForSheets == ConnectionInfoMessage.UNAVAILABLE)
                {
                    if (stateForDevice == ConnectionInfoMessage.UNAVAILABLE)
                    {
                        if (stateForSheets != ConnectionInfoMessage.UNAVAILABLE)
                        {
                            stateNew = stateForSheets;
                        }
                        else
                        {
                            if (this.lastStatus.previousStatus == DeviceState.STARTED)
                            {
                                stateNew = ConnectionInfoMessage.NO_PEER_CONNECTED;
                            }
                            else if (this.lastStatus.previousStatus == DeviceState.ERROR)
                            {
                                stateNew = ConnectionInfoMessage.ERROR;
                            }
                        }
                    }
                    else
                    {
                        stateNew = stateForDevice;
                    }
                }
                else
                {
                    // When both sides are known, the higher-ranked state wins; for example, device
                    // ERROR and sheets READY give READY.
                    if (stateForDevice.ordinal() < stateForSheets.ordinal())
                    {
                        stateNew = stateForSheets;
                    }
                    else
                    {
                        stateNew = stateForDevice;
                    }
                }
            }
        }
        else
        {
            // A disabled status reports ERROR.
            stateNew = ConnectionInfoMessage.ERROR;
        }

        // connected is recomputed only when the new state is READY; otherwise the previous value
        // is kept.
        connectedNew = this.connected;
        if (stateNew == ConnectionInfoMessage.READY)
        {
            final ConnectionManager connectionManager = ConnectionManager.getInstance();
            // With any sheet connection, connected also needs the registry's includeOffline flag,
            // which recordError clears and enable sets; without sheets, encryption alone decides.
            if (connectionManager.sheetsManager.size() > 0)
                connectedNew = connectionManager.connectionRegistry.hasEncryptionEnabled() &&
                               connectionManager.connectionRegistry.includeOffline;
            else connectedNew = connectionManager.connectionRegistry.hasEncryptionEnabled();
        }

        // Notifies only on a real change: a different state, a different connected flag, or a new
        // error unequal to the stored one.
        if (this.state != stateNew || this.connected != connectedNew ||
            (lastErrorNew != null && !lastErrorNew.equals(this.lastError)))
        {
            this.state = stateNew;
            this.connected = connectedNew;
            if (lastErrorNew != null)
            {
                this.lastError = lastErrorNew;
            }

            // Reading the listener once into a local keeps the null check and the post on the same
            // reference.
            final HistoryEnvironment listener = this.listener;
            if (listener != null) listener.handler.post(new TaskRunner(21, listener));
        }
    }

    /**
     * Counts one more error and wraps past maxErrors back to 1. With maxErrors 3 the count goes 1,
     * 2, 3, 1, so isErrorLimitReached holds only on every third error. Clearing includeOffline
     * makes a READY state with sheet connections report not connected.
     */
    public synchronized void recordError()
    {
        this.errorCount++;
        if (this.errorCount > this.maxErrors) this.errorCount = 1;
        ConnectionManager.getInstance().connectionRegistry.includeOffline = false;

        updateState();
    }

    /**
     * Clears the error count and sets includeOffline again before the state is recomputed.
     */
    public synchronized void enable()
    {
        this.errorCount = 0;
        ConnectionManager.getInstance().connectionRegistry.includeOffline = true;

        updateState();
    }

    /**
     * Recomputes the state under the lock without changing counters or flags.
     */
    public synchronized void refresh()
    {
        updateState();
    }

    @Override
    public String toString()
    {
        return this.state.name() + "  (last error " + this.lastError + ")";
    }

    /**
     * Writes state, connected as 1 or 0, lastStatus, lastError, maxErrors and errorCount in that
     * order; a reader of the parcel must consume the values in that same order.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        ParcelUtils.writeEnum(dest, this.state);
        dest.writeInt(this.connected ? 1 : 0);
        dest.writeParcelable(this.lastStatus, flags);
        dest.writeParcelable(this.lastError, flags);
        dest.writeInt(this.maxErrors);
        dest.writeInt(this.errorCount);
    }
}
