package jammer;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfiguration;

/**
 * State of the demo nag screen: its wait time in ms and how much of it has passed.
 */
public final class DemoJammerState implements Parcelable {
    /** The wait time in ms. */
    public int max = 7000;
    /** Elapsed wait time in ms. */
    public int progress = 0;
    /** The progress when the current countdown started. */
    public int startProgress = 0;
    public final AppConfiguration configuration = AppConfiguration.getInstance();

    public DemoJammerState() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(max);
        dest.writeInt(progress);
    }

    public static final Creator<DemoJammerState> CREATOR = new Creator<DemoJammerState>() {
        @Override
        public DemoJammerState createFromParcel(Parcel in) {
            DemoJammerState state = new DemoJammerState();
            state.max = in.readInt();
            state.progress = in.readInt();
            // a recreated screen counts down only the rest
            state.startProgress = state.progress;
            return state;
        }

        @Override
        public DemoJammerState[] newArray(int size) {
            return new DemoJammerState[size];
        }
    };
}
