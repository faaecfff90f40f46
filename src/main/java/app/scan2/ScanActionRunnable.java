/*
 * Carries out one command for the JsBridge owner, chosen by the action code: 1 starts an NFC read,
 * 2 starts a text recognition scan, 0 gives status feedback, and any other code answers a location
 * request. Both scan branches first store a ScanRequest on the owner's web fragment as
 * pickerAction. They then merge the stored settings with the parsed option string and pass the
 * result to the host's navigator as a Bundle extra under SETTINGS. The inputs are held in final
 * fields, and all work happens in run.
 */
package app.scan2;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.scanview.ScanViewActivity;

import java.util.HashMap;
import java.util.Objects;
import java.util.regex.Pattern;

import app.hardware.ScanButton;
import app.hardware.ViewType;
import app.nfc.settings.NfcSettings;
import app.permissions.PermissionRequester;
import app.ui.FeedbackType;
import app.util.EnumResolver;
import app.util.SettingsParser;
import app.util.SheetDelimiter;
import feedback.SoundPlayer;
import feedback.VibrationHelper;
import ocr.MatchMode;
import ocr.OcrSettings;

public final class ScanActionRunnable implements Runnable {
    public final int action;
    public final JsBridge owner;
    public final String payload;
    public final String data;
    public final FragmentActivity activity;

    /**
     * The second argument is stored in payload and the third in data, while the other constructor
     * takes them in field order, so callers must pick the overload that matches their argument
     * order.
     */
    public ScanActionRunnable(final JsBridge owner, final String sequenceNumber, final String payload, final FragmentActivity activity, final int action) {
        this.action = action;
        this.owner = owner;
        this.payload = sequenceNumber;
        this.data = payload;
        this.activity = activity;
    }

    public ScanActionRunnable(final JsBridge owner, final String payload, final FragmentActivity activity, final String sequenceNumber, final int action) {
        this.action = action;
        this.owner = owner;
        this.payload = payload;
        this.data = sequenceNumber;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The default branch is written above case 0, but Java still matches case 0 by value, so
        // only codes other than 0, 1 and 2 reach the location branch.
        switch (action) {
            // NFC read: pickerAction is set before the host check, so it stays set even when no
            // host is attached and no scan starts.
            case 1: {
                // capture
                owner.webFragment.pickerAction = new ScanRequest(ScanKind.NFC, payload);

                // start scan
                final NfcSettings nfcSettings = NfcSettings.load(activity);
                // Values are compared with a literal that includes double quotes, so a flag turns
                // on only for the quoted string "true", six characters with the quotes; a bare
                // true or anything else turns it off, and absent keys keep the stored setting.
                final HashMap<String, String> settings = SettingsParser.parse(data);
                if (settings.containsKey("readSerialNumber")) {
                    nfcSettings.tagIdReadEnabled =
                            Objects.equals(settings.get("readSerialNumber"), "\"true\"");
                }
                if (settings.containsKey("readNDEFData")) {
                    nfcSettings.ndefReadEnabled =
                            Objects.equals(settings.get("readNDEFData"), "\"true\"");
                    // Any readNDEFData key, even one that turns NDEF reading off, marks NDEF
                    // reading as prioritized.
                    nfcSettings.ndefReadPrioritized = true;
                }
                final Bundle extras = new Bundle();
                extras.putParcelable("SETTINGS", nfcSettings);
                final ScanViewActivity viewActivity = (ScanViewActivity) owner.webFragment.host;
                // Without a ScanViewActivity host the settings are built but no scan starts.
                if (viewActivity != null) {
                    viewActivity.navigator.startScan(ViewType.FORM_VIEW, ScanButton.NfcReaderButton, extras);
                }
                break;
            }
            // Text recognition scan: same capture-then-start order as the NFC branch, with OCR
            // settings.
            case 2: {
                // capture
                owner.webFragment.pickerAction = new ScanRequest(ScanKind.OCR, payload);

                // start scan
                final OcrSettings ocrSettings = OcrSettings.load(activity);
                final HashMap<String, String> settings = SettingsParser.parse(data);
                // A missing separator always resets the line separator to a newline instead of
                // keeping the stored value; a present one is converted by SheetDelimiter.
                ocrSettings.lineSeparator =
                        settings.containsKey("separator") ? SheetDelimiter.parseDelimiter(settings.get("separator")) : "\n";
                if (settings.containsKey("textSearchRegexPattern")) {
                    // The pattern arrives Base64 encoded and is compiled with MULTILINE so ^ and $
                    // match at each line break; a bad Base64 string and a bad regex both surface
                    // as IllegalArgumentException, which PatternSyntaxException extends.
                    try {
                        ocrSettings.pattern =
                                Pattern.compile(
                                        new String(Base64.decode(settings.get("textSearchRegexPattern"), Base64.NO_WRAP)),
                                        Pattern.MULTILINE
                                );
                    } catch (final IllegalArgumentException ignored) {
                        Toast.makeText(
                                activity,
                                R.string.commons_regex_invalid_therefore_disabled,
                                Toast.LENGTH_LONG
                        )
                                .show();
                        // Forcing the flag off lets the match-mode step below choose NONE, but
                        // that step runs only when textSearchMatchPerElement is also present; the
                        // pattern keeps its loaded value.
                        settings.put("textSearchEnabled", "\"false\"");
                    }
                }
                if (settings.containsKey("textSearchRegexTemplate")) {
                    ocrSettings.replacement =
                            new String(Base64.decode(settings.get("textSearchRegexTemplate"), Base64.NO_WRAP));
                }
                // Match mode changes only when both keys exist: with search on, a quoted "false"
                // per-element flag gives GLOBAL and any other value gives PER_ELEMENT, and any
                // search value other than quoted "true" gives NONE.
                if (settings.containsKey("textSearchEnabled") && settings.containsKey("textSearchMatchPerElement")) {
                    if (Objects.equals(settings.get("textSearchEnabled"), "\"true\"")) {
                        ocrSettings.matchMode =
                                Objects.equals(settings.get("textSearchMatchPerElement"), "\"false\"") ?
                                        MatchMode.GLOBAL : MatchMode.PER_ELEMENT;
                    } else {
                        ocrSettings.matchMode = MatchMode.NONE;
                    }
                }
                final Bundle extras = new Bundle();
                extras.putParcelable("SETTINGS", ocrSettings);
                final ScanViewActivity viewActivity = (ScanViewActivity) owner.webFragment.host;
                if (viewActivity != null) {
                    viewActivity.navigator.startScan(ViewType.FORM_VIEW, ScanButton.TextScannerButton, extras);
                }
                break;
            }
            // Location request: here payload holds the option string, and data is passed through
            // unchanged to the location calls.
            default: {

                final HashMap<String, String> settings = SettingsParser.parse(payload);
                boolean userInteraction = false;
                if (settings.containsKey("isUserInteraction")) {
                    userInteraction = Objects.equals(settings.get("isUserInteraction"), "\"true\"");
                }
                // With permission granted the last known location is requested for data; otherwise
                // a null location is sent at once, and the permission dialog appears only when
                // isUserInteraction is quoted "true".
                if (owner.webFragment.locationGranted) {
                    owner.webFragment.locationManager.requestLastLocation(data);
                } else {
                    owner.webFragment.sendLocationUpdate(data, null);
                    if (userInteraction) {
                        final PermissionRequester permissionRequester = new PermissionRequester();
                        permissionRequester.add(LocationTracker2.permissionRequest);

                        // request permission
                        permissionRequester.request(activity);
                    }
                }
                break;
            }
            // Feedback: payload names a FeedbackType case-insensitively, so "VIBRATE" resolves to
            // vibrate, while unknown names resolve to null and skip the effect; nothing happens at
            // all without a ScanViewActivity host.
            case 0: {
                final ScanViewActivity scanView = (ScanViewActivity) owner.webFragment.host;
                if (scanView != null) {
                    final FeedbackType feedbackType = EnumResolver.enumIgnoreCase(FeedbackType.class, payload, null);
                    if (feedbackType != null)
                    switch (feedbackType) {
                        case vibrate:
                            scanView.statusController.vibrator.vibrate();
                            break;
                        case successSound:
                            SoundPlayer.playShortTone();
                            break;
                        case failureSound:
                            SoundPlayer.playAlertTone();
                            break;
                        case success:
                            scanView.statusController.showSuccess();
                            break;
                        case warning:
                            scanView.statusController.showWarning();
                            break;
                        case error:
                            scanView.statusController.showError();
                            break;
                        default:
                            break;
                    }
                    // A non-empty data string is shown as a long toast even when the feedback name
                    // was unknown.
                    if (!TextUtils.isEmpty(data)) {
                        // show user information
                        final Toast toast = Toast.makeText(
                                activity,
                                data,
                                Toast.LENGTH_LONG
                        );
                        toast.show();
                    }
                }
                break;
            }
        }
    }
}
