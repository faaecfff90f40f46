package datasource;

import android.bluetooth.BluetoothDevice;

import app.common.TaggedHolder;
import bluetooth.BluetoothException;
import bluetooth.BluetoothAdapterApi;
import platform.PlatformCharacteristics;
import device2.IoFailureException;
import device2.StateException;
import pairing.PairingState;
import services.BluetoothProviderImpl;
import transport.BluetoothProvider;
import transport.TransportInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bluetooth client datasource. It connects lazily in open and keeps the resolved device and
 * its streams until close. A null device means disconnected.
 */
public final class BluetoothClient extends BaseDatasource
{
    public final BluetoothClientSettings settings;
    public final BluetoothProvider bluetoothProvider;

    public TaggedHolder device;
    public InputStream inputStream;
    public OutputStream outputStream;

    public static final DatasourceType TYPE = DatasourceType.BLUETOOTH_CLIENT;

    @Override
    public final DatasourceType getType()
    {
        return TYPE;
    }

    public BluetoothClient(BluetoothClientSettings settings)
    {
        super();
        this.settings = settings;
        // The provider is looked up once here. Later methods cast it to BluetoothProviderImpl, so
        // any other provider type throws ClassCastException.
        bluetoothProvider = PlatformCharacteristics.getInstance().serviceRegistry
                                  .getBluetoothProvider();
        device = null;
        inputStream = null;
        outputStream = null;
    }

    @Override
    public final TransportInfo getStatus()
    {
        // retrieve status from current bluetooth factory
        TransportInfo status = bluetoothProvider.getStatus();
        // Device and pairing checks only refine a READY status. Any other provider status is
        // returned unchanged.
        if (status == TransportInfo.READY)
        {
            try
            {
                // check whether the configured device can be resolved
                if (resolveDevice() == null)
                {
                    // not found (i.e. not configured)
                    status = TransportInfo.BT_DEVICE_NOT_FOUND;
                }
                else
                {
                    // determine the paired state depending on the kind of device handle
                    TaggedHolder device = resolveDevice();
                    boolean paired = true;
                    // Handles with any other tag count as paired. Tag 21 holds an Android
                    // BluetoothDevice in secondary.
                    switch (device.tag)
                    {
                        case 18:
                            paired = ((PairingState) device.tertiary).isPaired();
                            break;
                        case 21:
                            // use android API instead
                            paired = ((BluetoothDevice) device.secondary).getBondState() == BluetoothDevice.BOND_BONDED;
                            break;
                    }
                    // check paired status
                    if (!paired)
                    {
                        // not paired
                        status = TransportInfo.BT_DEVICE_NOT_PAIRED;
                    }
                }
            }
            catch (BluetoothException ex)
            {
                // A failure to resolve the device is reported the same as an unconfigured device.
                status = TransportInfo.BT_DEVICE_NOT_FOUND;
            }
        }
        // return resulting status
        return status;
    }

    /**
     * msecs is not used. The connection is only opened when no device is held. If resolveDevice
     * returns null, connect fails and is wrapped as IoFailureException.
     */
    @Override
    public final void open(int msecs) throws IoFailureException
    {
        // ensure that the connection is initiated and running
        // (nothing to do if already running)
        if (device == null)
        {
            try
            {
                device = resolveDevice();
                // connect
                device.connect();
                // set up streams
                inputStream = device.getInputStream();
                outputStream = device.getOutputStream();
            }
            catch (Exception ex)
            {
                // All three fields are reset so the next call retries from scratch and a half-set
                // device never counts as connected.
                device = null;
                inputStream = null;
                outputStream = null;
                throw new IoFailureException(ex);
            }
        }
    }

    @Override
    public final void write(byte[] buffer) throws IoFailureException
    {
        if (outputStream == null)
        {
            // Using the client before open has connected is a state error, not an I/O
            // failure.
            throw new StateException(1);
        }
        try
        {
            outputStream.write(buffer);
        }
        catch (IOException ioex)
        {
            throw IoFailureException.fromIOException(ioex);
        }
        catch (Throwable ioex)
        {
            throw new IoFailureException(ioex);
        }
    }

    @Override
    public final int read(byte[] buffer) throws IoFailureException
    {
        if (inputStream == null)
        {
            throw new StateException(1);
        }
        try
        {
            // The stream's count is returned unchanged, including -1 at end of stream.
            return inputStream.read(buffer);
        }
        catch (IOException ioex)
        {
            throw IoFailureException.fromIOException(ioex);
        }
        catch (Throwable ioex)
        {
            throw new IoFailureException(ioex);
        }
    }

    @Override
    public final void close() throws IoFailureException
    {
        // ensure disconnected state
        // (nothing to do if already disconnected)
        if (device != null)
        {
            // try to close all handles in sequence
            // only an exception from closing the device is thrown
            Exception savedException = null;
            // Stream close failures are only logged, so the device itself still gets closed. Only
            // a device close failure reaches the caller.
            try
            {
                inputStream.close();
            }
            catch (Exception ex)
            {
                LOG.logThrowable("BluetoothClient$socketIn.close() failed", ex, new Object[0]);
            }
            try
            {
                outputStream.close();
            }
            catch (Exception ex)
            {
                LOG.logThrowable("BluetoothClient$socketOut.close() failed", ex, new Object[0]);
            }
            try
            {
                device.close();
            }
            catch (Exception ex)
            {
                savedException = ex;
            }
            // clean up
            device = null;
            inputStream = null;
            outputStream = null;
            // throw resulting exception, if any
            if (savedException != null)
            {
                // The fields are already cleared, so after this exception the client counts as
                // disconnected and the next open reconnects.
                throw new IoFailureException(savedException);
            }
        }
    }

    /**
     * Returns the connected device if there is one, otherwise a fresh handle from the factory.
     * Returns null when the provider has no factory.
     */
    public final TaggedHolder resolveDevice() throws BluetoothException
    {
        if (device != null)
        {
            return device;
        }
        String key = settings.address;
        boolean forceInsecure = settings.insecure;
        BluetoothAdapterApi factory = ((BluetoothProviderImpl) bluetoothProvider).factory;
        if (factory != null)
        {
            return factory.createRemoteDevice(key, forceInsecure);
        }
        else
        {
            return null;
        }
    }
}
