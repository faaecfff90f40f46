/*
 * Wraps a JSON array and builds an ImageValue for each entry whose type is "image" or
 * "image/jpeg". Entries that are not objects throw JSONException and are skipped.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImageArrayValue extends DataValue {
    public final JSONArray jsonArray;
    public final ArrayList<ImageValue> images = new ArrayList<ImageValue>();

    public ImageArrayValue(JSONArray jsonArray) {
        this.jsonArray = jsonArray;

        for (int i = 0; i < this.jsonArray.length(); i++) {
            try {
                JSONObject imageJSONObj = this.jsonArray.getJSONObject(i);
                String type = imageJSONObj.optString("type");
                if (type.equals("image") || type.equals("image/jpeg")) {
                    this.images.add(new ImageValue(imageJSONObj));
                }
            } catch (JSONException e) {
            }
        }

    }

    @Override
    public final String getValue() {
        // Serializes the array and turns the "\/" escapes that org.json writes back into plain
        // slashes.
        return this.jsonArray.toString().replace("\\/", "/");
    }
}
