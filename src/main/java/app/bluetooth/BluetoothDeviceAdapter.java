/*
 * Backs a list view of Bluetooth devices, keeping each address at most once. add and clear keep
 * the address map and the ArrayAdapter's own list in step, so the map answers whether a device is
 * already shown. getView fills a row with the device name, address and a label for its major
 * device class. loadPairedDevices reads the bonded devices of the default adapter and passes each
 * one through add, so devices already in the list are not repeated.
 */
package app.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import services.BluetoothProviderImpl;

import platform.PlatformCharacteristics;

import discovery.BluetoothDeviceInfo;

import services.ScanServiceHolder;

import app.util.NullSafeEquality;

/**
 * An ArrayAdapter that display Bluetooth devices.
 *
 */
public final class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDeviceInfo>
{
    // CONSTRUCTORS /////////////////////////////////////////////////

    /**
     * Constructor
     *
     * @param context
     *            A valid context.
     * @param layoutResourceId
     *            The id of the layout used to display items in the associated list view.
     */
    public BluetoothDeviceAdapter(final Context context, final int layoutResourceId)
    {
        super(context, layoutResourceId);
    }

    // OVERRIDE SUPERCLASS //////////////////////////////////////////

    /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#add(java.lang.Object)
     */
    @Override
    public void add(final BluetoothDeviceInfo device)
    {
        // Lookup is by address only, so a second device with the same address is dropped even if
        // its name or class differs, and the first data seen wins. A null device throws
        // NullPointerException here. A null address is a valid HashMap key, so only the first
        // device without an address is kept.
        if(this.deviceMap.get(device.address) == null)
        {
            this.deviceMap.put(device.address, device);

            // The map entry is made before the list entry so the two stay in step.
            super.add(device);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#clear()
     */
    @Override
    public void clear()
    {
        // The map must be cleared as well. Otherwise a device added again after a clear would be
        // found in the map and never reach the list.
        this.deviceMap.clear();

        super.clear();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        // Get current item to display

        final BluetoothDeviceInfo item = this.getItem(position);

        // The placeholder is written into the item itself, so the adapter's data keeps "Unknown"
        // after this row is drawn.
        if(NullSafeEquality.isNullOrEmpty(item.name))
        {
            item.name = "Unknown";
        }

        // Get view to display

        View view = convertView;

        // convertView is a recycled row, and a new one is inflated only when none is given. Each
        // of the three text fields is overwritten below, so no old row content survives reuse.
        if(view == null)
        {
            // The cast needs the constructor's context to be an Activity; any other Context fails
            // here with ClassCastException.
            final Activity activity = (Activity)this.getContext();

            final LayoutInflater inflater = activity.getLayoutInflater();

            // attachToRoot is false because the list view adds the row itself; parent is passed
            // only for layout parameters.
            view = inflater.inflate(R.layout.bluetooth_devices_list_item, parent, false);
        }

        // Display name of device

        ((TextView)view.findViewById(R.id.bluetooth_devices_list_item_name)).setText(item.name);

        // Display address of device

        ((TextView)view.findViewById(R.id.bluetooth_devices_list_item_address)).setText(item.address);

        // Display class of device

        final TextView classTv = view.findViewById(R.id.bluetooth_devices_list_item_class);

        final Context context = this.getContext();

        // Bits 8 to 12 of the class value hold the major device class of the Bluetooth
        // class-of-device field. For example, 0x020C shifted right by 8 is 0x02, and 0x02 & 31 is
        // 2, which selects the phone label. The mask keeps the result in 0..31, so the byte cast
        // does not change it.
        final String classLabel; switch((byte)((item.deviceClass >> 8) & 31))
        {
            case 0x00:
                classLabel = context.getString(R.string.bluetooth_device_class_misc);
                break;
            case 0x01:
                classLabel = context.getString(R.string.bluetooth_device_class_computer);
                break;
            case 0x02:
                classLabel = context.getString(R.string.bluetooth_device_class_phone);
                break;
            case 0x03:
                classLabel = context.getString(R.string.bluetooth_device_class_networking);
                break;
            case 0x04:
                classLabel = context.getString(R.string.bluetooth_device_class_audio_video);
                break;
            case 0x05:
                classLabel = context.getString(R.string.bluetooth_device_class_peripheral);
                break;
            case 0x06:
                classLabel = context.getString(R.string.bluetooth_device_class_imaging);
                break;
            case 0x07:
                classLabel = context.getString(R.string.bluetooth_device_class_wearable);
                break;
            case 0x08:
                classLabel = context.getString(R.string.bluetooth_device_class_toy);
                break;
            case 0x09:
                classLabel = context.getString(R.string.bluetooth_device_class_health);
                break;
            // Values 10 to 31 all fall here.
            default:
                classLabel = context.getString(R.string.bluetooth_device_class_uncategorized);
        }

        classTv.setText(classLabel);

        // Return display view

        return view;
    }
    // PUBLIC METHODS ///////////////////////////////////////////////

    /**
     * Load paired devices in this ArrayAdapter.
     */
    public void loadPairedDevices()
    {
        // Make sure the Bluetooth service has been created

        if(ScanServiceHolder.service == null)
        {
            // The shared service is filled lazily, once, so later callers find it already set.
            ScanServiceHolder.service = PlatformCharacteristics.getInstance().serviceRegistry.getBluetoothProvider();
        }

        // Get list of paired devices

        final List<BluetoothDeviceInfo> pairedDevices = new ArrayList<BluetoothDeviceInfo>();

        // This is null on hardware without Bluetooth; the list then stays unchanged apart from the
        // log line.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if(bluetoothAdapter != null)
        {
            // Devices read before a SecurityException are kept in pairedDevices and are still
            // added below.
            try
            {
                for(final BluetoothDevice bluetoothDevice : bluetoothAdapter.getBondedDevices())
                {
                    final String address = bluetoothDevice.getAddress();
                    final String name = bluetoothDevice.getName();
                    final int deviceClass = bluetoothDevice.getBluetoothClass().getDeviceClass();

                    final BluetoothDeviceInfo device = new BluetoothDeviceInfo();
                    device.address = address;
                    device.name = name;
                    device.deviceClass = deviceClass;

                    pairedDevices.add(device);
                }
            }
            catch(final SecurityException e)
            {
                // Missing Bluetooth permission: no paired devices are listed
            }
        }

        // The count is logged even when it is zero.
        BluetoothProviderImpl.log.info(" List<BluetoothDeviceInfo> pairedDevices size: " + pairedDevices.size());

        // Add paired devices to list

        if(pairedDevices.size() > 0)
        {
            for(final BluetoothDeviceInfo device : pairedDevices)
            {
                // Going through this.add rather than super.add applies the address check, so
                // paired devices already in the list are skipped.
                this.add(device);
            }
        }
    }

    // ATTRIBUTES ///////////////////////////////////////////////////

    public HashMap<String, BluetoothDeviceInfo> deviceMap = new HashMap<>();
}
