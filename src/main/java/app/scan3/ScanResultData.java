/*
 * Parcelable value that pairs a data type with its text value and a character set name. The
 * two-argument constructor sets the charset to UTF-8. writeToParcel writes type, value and charset
 * in that order, and the CREATOR is built from ParcelCreator(2).
 */
package app.scan3;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;

import app.jammer.ParcelCreator;
import app.util.ParcelUtils;

/**
 * This class implements a scanner data format (or type) together with its value and an optional
 * character set. 
 */
public final class ScanResultData implements Parcelable {

    /**
     * WARNING: When modifying this class, you have to update the Parcel.
     */
    public static final Parcelable.Creator<ScanResultData> CREATOR = new ParcelCreator(2);

    public static final String DEFAULT_CHARSET =  StandardCharsets.UTF_8.name();
    
    public ScanResultDataType type;
    public String value;
    public String charset;

    /**
     * Leaves every field null, for code that fills the fields afterwards.
     */
    public ScanResultData()  // Empty constructor
    {
    }
    
    public ScanResultData(ScanResultDataType type, String value) {
        this.type = type;
        this.value = value;
        this.charset = DEFAULT_CHARSET;
    }

    /**
     * Keeps the given charset as is, even null or empty; the UTF-8 substitution happens only when
     * writing the parcel.
     */
    public ScanResultData(ScanResultDataType type, String value, String charset) {
        this.type = type;
        this.value = value;
        this.charset = charset;
    }

    @NonNull
    @Override
    public String toString()
    {

        StringBuilder strSb = new StringBuilder("{");
        
        strSb.append(" format=\"").append(this.type).append('\"');
        strSb.append("value=\"").append(this.value).append('\"');
        strSb.append(", charset=\"").append(this.charset).append('\"');
        strSb.append(" }");
        
        return strSb.toString();        
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel _dest, int _flags)
    {
        ParcelUtils.writeEnum(_dest, this.type);
        _dest.writeString(this.value);
        // A null or empty charset is written as UTF-8, so the written parcel never carries an
        // empty charset even when the field is empty.
        _dest.writeString(!TextUtils.isEmpty(this.charset) ? this.charset : DEFAULT_CHARSET);
    }
}
