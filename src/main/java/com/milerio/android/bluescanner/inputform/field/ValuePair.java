/*
 * A plain pair of strings that Gson reads and writes under the JSON keys value1 and value2, and
 * that Java serialization can also store.
 */
package com.milerio.android.bluescanner.inputform.field;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValuePair implements Serializable {

    @SerializedName("value1")
    @Expose
    public String value1;

    @SerializedName("value2")
    @Expose
    public String value2;

    /**
     * Either value may be null; neither is checked.
     */
    public ValuePair(final String value1, final String value2) {
        super();
        this.value1 = value1;
        this.value2 = value2;
    }

}
