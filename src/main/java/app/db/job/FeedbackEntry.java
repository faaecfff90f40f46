/*
 * Holds one feedback record and moves it through an Android Parcel: its id, the id of the data row
 * it belongs to, an add-in id and name pair, type, data, code, source and receive time.
 * writeToParcel and readFromParcel use the same field order, so a change to one must be made to
 * the other.
 */
package app.db.job;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.CreatorFactory;

import java.util.Locale;

public class FeedbackEntry implements Parcelable {

    public long id;

    public long dataId;

    public StringPair addinInfo;

    public String type;

    public String data;

    public String code;

    public String source;

    public long timestampReceived;

    /**
     * Starts both ids at -1, the receive time at 0 and every text field at null. addinInfo holds
     * an empty StringPair, so it is not null after this constructor.
     */
    public FeedbackEntry() {
        id = -1;
        dataId = -1;
        addinInfo = new StringPair();
        addinInfo.first = null;
        addinInfo.second = null;
        type = null;
        data = null;
        code = null;
        source = null;
        timestampReceived = 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two longs, the add-in pair,
     * type, data, code, source, then the receive time. type and data go through their setters, so
     * an override of those setters sees parcel values.
     */
    public void readFromParcel(Parcel in) {

        id = in.readLong();
        dataId = in.readLong();

        addinInfo = new StringPair();
        addinInfo.first = in.readString();
        addinInfo.second = in.readString();

        setType(in.readString());
        setData(in.readString());
        code = in.readString();
        source = in.readString();
        timestampReceived = in.readLong();
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.getDefault(), "_ID = %d\n", id));
        sb.append(String.format(Locale.getDefault(), "_ID_DATA = %d\n", dataId));
        sb.append(String.format(Locale.getDefault(), "TIMESTAMP_RECEIVED = %1$tF %1$tH:%1$tM:%1$tS.%1$tN\n", timestampReceived));
        sb.append("ADDIN_ID = ").append(addinInfo.first).append("\n");
        sb.append("ADDIN_NAME = ").append(addinInfo.second).append("\n");
        sb.append("TYPE = ").append(type).append("\n");
        sb.append("DATA = ").append(data).append("\n");
        sb.append("CODE = ").append(code).append("\n");
        sb.append("SOURCE = ").append(source).append("\n");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(dataId);

        StringPair addinInfo = this.addinInfo;
        dest.writeString(addinInfo.first);
        dest.writeString(addinInfo.second);

        dest.writeString(type);

        dest.writeString(data);
        dest.writeString(code);
        dest.writeString(source);

        dest.writeLong(timestampReceived);
    }

    // Leaves every field at its Java default.
    public FeedbackEntry(int marker) {}

    /**
     * Parcelable needs a public static CREATOR field; this one is built by CreatorFactory.
     */
    public static final Creator<FeedbackEntry> CREATOR = new CreatorFactory(6);
}
