/*
 * Maps the permissions the app may request to their platform permission group names, in a static
 * table filled once when the class loads. Several permissions share one group, and a permission
 * that is not listed gets null from the map. The class only holds the table and cannot be
 * instantiated.
 */
package permissionsupport;

import android.Manifest;

import java.util.HashMap;

/**
 * The permission group of the permissions the app asks for. From Android 10 the system no longer
 * tells a permission's group, so the denial hint looks it up here.
 */
public final class PermissionGroups {

    /**
     * Keys are permission names and values are group names as plain strings.
     */
    public static final HashMap<String, String> groupByPermission = new HashMap<>();

    static {
        groupByPermission.put(Manifest.permission.CAMERA, "android.permission-group.CAMERA");
        // Fine and coarse location share the LOCATION group, so either one leads to the same
        // group.
        groupByPermission.put(Manifest.permission.ACCESS_FINE_LOCATION, "android.permission-group.LOCATION");
        groupByPermission.put(Manifest.permission.ACCESS_COARSE_LOCATION, "android.permission-group.LOCATION");
        // Both storage permissions map to the STORAGE group.
        groupByPermission.put(Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission-group.STORAGE");
        groupByPermission.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission-group.STORAGE");
        groupByPermission.put(Manifest.permission.READ_CONTACTS, "android.permission-group.CONTACTS");
        // GET_ACCOUNTS is filed under the CONTACTS group here.
        groupByPermission.put(Manifest.permission.GET_ACCOUNTS, "android.permission-group.CONTACTS");
        groupByPermission.put(Manifest.permission.READ_PHONE_STATE, "android.permission-group.PHONE");
        groupByPermission.put(Manifest.permission.CALL_PHONE, "android.permission-group.PHONE");
        groupByPermission.put(Manifest.permission.SEND_SMS, "android.permission-group.SMS");
        groupByPermission.put(Manifest.permission.RECORD_AUDIO, "android.permission-group.MICROPHONE");
        // Both Bluetooth permissions share the NEARBY_DEVICES group.
        groupByPermission.put(Manifest.permission.BLUETOOTH_CONNECT, "android.permission-group.NEARBY_DEVICES");
        groupByPermission.put(Manifest.permission.BLUETOOTH_SCAN, "android.permission-group.NEARBY_DEVICES");
    }

    private PermissionGroups() {
    }
}
