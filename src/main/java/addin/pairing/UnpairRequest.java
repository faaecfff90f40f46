/*
 * Builds the JSON body of an unpair request. The body holds the UNPAIR type, the device, the
 * language, a versionCode taken from appKeyPrefix, and an addin object carrying the pairing code
 * as addinId. populate throws IllegalArgumentException for a null pairing code before anything is
 * written to json.
 */
package addin.pairing;

import android.content.Context;

import addins.json.AddinJsonGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public final class UnpairRequest extends AddinJsonGenerator
{
    public final PairingRequest pairingRequest;

    public UnpairRequest(final PairingRequest pairingRequest, final Context context)
    {
        super(context);
        this.pairingRequest = pairingRequest;
    }

    @Override
    public void populate() throws JSONException
    {
        if (pairingRequest.pairingCode == null)
        {
            throw new IllegalArgumentException("Internal Error: Add-in ID may not be NULL");
        }

        json.put("type", RequestType.UNPAIR.name());
        putDevice(device);
        json.put("lang", language);
        json.put("versionCode", appKeyPrefix);

        //
        // Add pairing code.
        //
        final String uuid = pairingRequest.pairingCode;
        final JSONObject addin = new JSONObject();
        addin.put("addinId", uuid);
        json.put("addin", addin);
    }
}
