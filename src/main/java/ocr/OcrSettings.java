/*
 * Holds the OCR scanner's settings and carries them between components as a Parcelable. load reads
 * each value from the default SharedPreferences, with resource defaults as fallback, and sets the
 * match mode, pattern and replacement so that no matching happens. writeToParcel writes the fields
 * in a fixed order, and the ParcelCreator in CREATOR has to read them back in that same order.
 */
package ocr;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import java.util.Objects;
import java.util.regex.Pattern;

import android.preference.PreferenceManager;

import mlkit.camera.ParcelCreator;
import mlkit.camera.Resolution;
import mlkit.camera.ResolutionSource;

import app.util.EnumResolver;
import app.util.ParcelUtils;

public final class OcrSettings implements Parcelable {


    /**
     * Android looks up this CREATOR field by name to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<OcrSettings> CREATOR = new ParcelCreator(4);
    public RecognitionScript script;
    public String scriptPrefix;
    public String scriptSuffix;
    public int orientation;
    public Resolution targetResolution;
    public boolean torchAtStart;
    public String lineSeparator;
    public MatchMode matchMode;
    public Pattern pattern;
    public String replacement;

    public static OcrSettings load(FragmentActivity fragmentActivity) {

        OcrSettings ocrSettings = new OcrSettings();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragmentActivity);
        // TEXT_RECOGNITION_LATIN is passed to EnumResolver as the fallback for the stored script
        // name.
        ocrSettings.script = (RecognitionScript) EnumResolver.parseEnum(RecognitionScript.class, sharedPreferences.getString("mlkitocr_script_model", fragmentActivity.getResources().getString(com.milerio.android.bluescanner.office.R.string.mlkitocr_default_script_model)), RecognitionScript.TEXT_RECOGNITION_LATIN);
        ocrSettings.scriptPrefix = sharedPreferences.getString("mlkitocr_data_prefix", fragmentActivity.getResources().getString(com.milerio.android.bluescanner.office.R.string.mlkitocr_default_data_prefix));
        ocrSettings.scriptSuffix =
                sharedPreferences.getString("mlkitocr_data_suffix", fragmentActivity.getResources().getString(com.milerio.android.bluescanner.office.R.string.mlkitocr_default_data_suffix));
        String s = sharedPreferences.getString("mlkitocr_orientation", fragmentActivity.getResources().getString(com.milerio.android.bluescanner.office.R.string.mlkitocr_default_orientation));
        // Orientation is stored as a string and parsed here, so a null value throws
        // NullPointerException and a non-numeric one throws NumberFormatException from load.
        Objects.requireNonNull(s);
        ocrSettings.orientation = Integer.parseInt(s);
        ocrSettings.targetResolution =
                Resolution.fromName(sharedPreferences.getString("mlkitocr_target_resolution", fragmentActivity.getResources().getString(com.milerio.android.bluescanner.office.R.string.mlkitocr_default_target_resolution)), ResolutionSource.CAPTURE_RESULT);
        ocrSettings.torchAtStart = sharedPreferences.getBoolean("mlkitocr_torch_at_start", fragmentActivity.getResources().getBoolean(com.milerio.android.bluescanner.office.R.bool.mlkitocr_default_torch_at_start));
        ocrSettings.lineSeparator = sharedPreferences.getString("mlkitocr_line_separator", fragmentActivity.getResources().getString(com.milerio.android.bluescanner.office.R.string.mlkitocr_default_line_separator));
        // Matching starts off: mode NONE, no pattern, and replacement "$0", which in Java regex
        // replacement syntax stands for the whole match, so matched text would pass through
        // unchanged.
        ocrSettings.matchMode = MatchMode.NONE;
        ocrSettings.pattern = null;
        ocrSettings.replacement = "$0";
        return ocrSettings;
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeEnum(parcel, this.script);
        parcel.writeString(this.scriptPrefix);
        parcel.writeString(this.scriptSuffix);
        parcel.writeInt(this.orientation);
        parcel.writeParcelable(this.targetResolution, i);
        // The boolean is written as one byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (this.torchAtStart ? 1 : 0));
        parcel.writeString(this.lineSeparator);
        // The pattern is written before matchMode, even though the fields are declared the other
        // way round; the reading side must follow this order.
        parcel.writeSerializable(this.pattern);
        ParcelUtils.writeEnum(parcel, this.matchMode);
        parcel.writeString(this.replacement);
    }
}
