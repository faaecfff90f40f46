/*
 * Builds a scan response message from a scan record, either from the live scan view state or from
 * a saved record. Both constructors copy the record's three timestamps into a TimingInfo and pick
 * a title from string resources. The live constructor also shows a waiting or error body while the
 * record has no response text. The RESPONSE_CUSTOM_DISPLAY preference decides, in the live
 * constructor and again in buildHtml, whether the raw text with its _BEEP_, _VIBRA_ and _CLOSE_
 * tags stripped replaces the titled template. The parcel form keeps only the timing, the raw text
 * and the custom-display flag.
 */
package scanresponse;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.milerio.android.bluescanner.office.R;

import app.common.CreatorFactory;

import app.config.AppConfiguration;
import app.config.ScannerPreferences;
import app.connection.ConnectionInfoMessage;
import app.connection.ConnectionStatus;
import app.camera.ResponseMessageParser;
import app.camera.ResponseState;
import app.db.job.ScanRecord;
import app.scan2.ScanViewState;
import util.NumberUtils;

/**
 * Response message built from the response text of the current scan record.
 */
public final class CustomResponse extends ResponseMessage {

    /*
     * Request Timing
     */
    public TimingInfo timing;

    /*
     * Response text received
     */
    public String rawText;

    /*
     * Is custom display
     */
    public boolean customDisplay;

    // --- Constructor

    public CustomResponse() {}

    /*
     * Builds the message from the current scan view state.
     */
    public CustomResponse(final Context context, final ScanViewState state) {

        super();

        // Timing is created before the null check, so writeToParcel can read it even when there is
        // no record; with a null record the title, body and rawText stay null.
        this.timing = new TimingInfo();

        // the scan record may be null
        final ScanRecord scanRecord = state.getSyncState();
        if (scanRecord != null) {
            this.rawText = scanRecord.response;

            this.customDisplay = false;

            // record the timing
            this.timing.firstMillis = scanRecord.timestampScan;
            this.timing.lastMillis = scanRecord.timestampSent;
            // The received timestamp is stored in elapsedMillis as it is, with no subtraction.
            this.timing.elapsedMillis = scanRecord.timestampReceived;

            // filling title & body
            if (!TextUtils.isEmpty(this.rawText)) {

                // With custom display off, the tag-stripped text is shown under the response
                // title; with it on, title and body stay null and buildHtml renders the raw text
                // instead.
                if (!AppConfiguration.getInstance().prefs.getBoolean(
                        R.bool.bluescanner_preferences_RESPONSE_CUSTOM_DISPLAY,
                        ScannerPreferences.RESPONSE_CUSTOM_DISPLAY)) {

                    this.title = context.getString(R.string.fragment_scan_view__message_wvDeviceMessage_title_response);
                    this.body = parseAndFormat(rawText);

                } else {
                    this.customDisplay = true;
                }

            } else {
                // With no response text yet, a visible view shows the waiting title and an
                // invisible one shows the no-response title with an empty body.
                if (state.isVisible()) {
                    this.title = context.getString(R.string.fragment_scan_view__message_wvDeviceMessage_title_waiting);

                    final ConnectionStatus connectionState = state.cacheState;
                    final ConnectionInfoMessage message = connectionState.getState();
                    // Only an ERROR connection state gets a body; any error paragraph from
                    // buildErrorHtml is placed before the state's description.
                    if (message == ConnectionInfoMessage.ERROR) {

                        final String errorHtml = buildErrorHtml(context, connectionState);
                        if (!TextUtils.isEmpty(errorHtml)) {
                            this.body = (errorHtml + message.getDescription(context));
                        } else {
                            this.body = message.getDescription(context);
                        }
                    }
                    else {
                        // Any other connection state leaves the body empty under the waiting
                        // title.
                        this.body = "";
                    }
                } else {
                    this.title = context.getString(R.string.fragment_scan_view__message_wvDeviceMessage_title_no_response);
                    this.body = "";
                }
            }
        }
    }

    /*
     * Builds the message from a saved scan record, as the history shows it.
     */
    public CustomResponse(final Context context, final ScanRecord scanRecord) {
        // Unlike the live constructor, this one ignores the preference and the connection state,
        // and it reads scanRecord without a null check, so the record must not be null.
        this.timing = new TimingInfo();
        this.rawText = scanRecord.response;
        this.timing.firstMillis = scanRecord.timestampScan;
        this.timing.lastMillis = scanRecord.timestampSent;
        this.timing.elapsedMillis = scanRecord.timestampReceived;
        // A null or empty response counts as unanswered and gets the no-response title with an
        // empty body.
        boolean answered = !TextUtils.isEmpty(this.rawText);
        this.title = context.getString(answered ? R.string.fragment_scan_view__message_wvDeviceMessage_title_response
                : R.string.fragment_scan_view__message_wvDeviceMessage_title_no_response);
        this.body = answered ? parseAndFormat(this.rawText) : "";
    }

    /**
     * The preference is read on every call rather than taken from customDisplay, so changing it
     * after construction changes the output; when it is on, only the tag-stripped rawText is
     * returned, with no title, template or links.
     */
    @Override
    public final String buildHtml(Context context) {

        if (AppConfiguration.getInstance().prefs.getBoolean(
                R.bool.bluescanner_preferences_RESPONSE_CUSTOM_DISPLAY,
                ScannerPreferences.RESPONSE_CUSTOM_DISPLAY)) {

            return parseAndFormat(this.rawText);

        } else {
            return super.buildHtml(context);
        }
    }

    /*
     * Removes the _BEEP_, _VIBRA_ and _CLOSE_ tags (each optionally followed by a single-digit
     * repeat count) from the text, in order of appearance, and returns the remaining text.
     */
    private static String parseAndFormat(String text) {
        // Each pass searches for all three tags from the current position, takes the earliest one,
        // appends the text before it and moves past the tag and its count; a pass that finds no
        // tag appends the rest and ends the loop. For example, reading Hi_BEEP_2 there_CLOSE_ from
        // its start gives Hi there, with a count of 2 for the beep and 1 for the close.
        ResponseMessageParser parser = new ResponseMessageParser();
        parser.text = text;
        parser.reset();
        parser.reset();
        int tagCount;
        do {
            String input = parser.text;
            String tagText = "_CLOSE_";
            if (!TextUtils.isEmpty(input)) {
                parser.beepIndex = input.indexOf("_BEEP_", parser.position);
                parser.vibraIndex = input.indexOf("_VIBRA_", parser.position);
                parser.closeIndex = input.indexOf("_CLOSE_", parser.position);
            }
            // A negative index means that tag does not occur at or after the position.
            int beep = parser.beepIndex;
            boolean hasBeep = beep >= 0;
            int vibra = parser.vibraIndex;
            boolean hasVibra = vibra >= 0;
            int close = parser.closeIndex;
            boolean hasClose = close >= 0;

            // tagCount is the number of distinct tags still ahead, and it selects the comparison
            // branch below.
            tagCount = hasBeep ? 1 : 0;
            if (hasVibra) {
                tagCount++;
            }
            if (hasClose) {
                tagCount++;
            }

            if (tagCount > 0) {
                // pick the tag that appears first
                ResponseState next;
                // With one tag present it is taken directly; with two, the absent tag is left out
                // and the other two are compared.
                if (tagCount == 1) {
                    if (hasBeep) {
                        next = ResponseState.Beep;
                    } else if (hasVibra) {
                        next = ResponseState.Vibration;
                    } else {
                        next = ResponseState.Close;
                    }
                } else if (tagCount == 2) {
                    if (!hasBeep) {
                        next = vibra <= close ? ResponseState.Vibration : ResponseState.Close;
                    } else if (!hasVibra) {
                        next = beep <= close ? ResponseState.Beep : ResponseState.Close;
                    } else if (!hasClose) {
                        next = beep <= vibra ? ResponseState.Beep : ResponseState.Vibration;
                    } else {
                        next = ResponseState.NotInit;
                    }
                } else if (tagCount == 3) {
                    // For example, with beep at 10, vibra at 4 and close at 6: beep is after
                    // vibra, and vibra 4 is before close 6, so Vibration is taken.
                    if (beep <= vibra) {
                        next = beep <= close ? ResponseState.Beep : ResponseState.Close;
                    } else {
                        next = vibra <= close ? ResponseState.Vibration : ResponseState.Close;
                    }
                } else {
                    next = ResponseState.NotInit;
                }

                if (next != ResponseState.NotInit) {
                    // start holds where this pass began, so the text between it and the chosen tag
                    // can be copied before position jumps.
                    int start = parser.position;
                    switch (next) {
                        case Beep:
                            parser.position = parser.beepIndex;
                            tagText = "_BEEP_";
                            break;
                        case Vibration:
                            parser.position = parser.vibraIndex;
                            tagText = "_VIBRA_";
                            break;
                        case Close:
                            // tagText already holds _CLOSE_ from its value at the top of the pass.
                            parser.position = parser.closeIndex;
                            break;
                        default:
                            parser.position = -1;
                            tagText = null;
                            break;
                    }
                    if (tagText != null) {
                        parser.output.append(input.substring(start, parser.position));
                        parser.tag = next;
                        // Moves position past the tag text; for example, a _BEEP_ at 2 leaves it
                        // at 8.
                        int afterTag = tagText.length() + parser.position;
                        parser.position = afterTag;
                        // an optional digit after the tag gives the repeat count
                        if (afterTag < input.length()
                                && (parser.times = NumberUtils.parseInt(input.substring(afterTag, afterTag + 1), 0)) > 0) {
                            // Only a character that parses to a positive number is consumed; a 0
                            // or a non-digit stays in the text, and the count falls back to 1.
                            parser.position++;
                        } else {
                            parser.times = 1;
                        }
                    }
                    // The tag and count are only logged here; the caller gets the text alone.
                    ResponseMessageParser.LOG.debug("### parsed - tag=%s times=%d",
                            new Object[]{parser.tag, parser.times});
                } else {
                    tagCount = 0;
                }
            } else if (!TextUtils.isEmpty(input)) {
                // After the last tag, the remainder from position to the end is kept, so trailing
                // text is not lost.
                parser.output.append(input.substring(parser.position));
            }
        } while (tagCount > 0);
        return parser.output.toString();
    }


    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {

        // Writes only the timing, rawText and the flag, in this order, and not the base title,
        // body or links; a reader must take three longs, a string and a byte in this sequence.
        parcel.writeLong(this.timing.firstMillis);
        parcel.writeLong(this.timing.lastMillis);
        parcel.writeLong(this.timing.elapsedMillis);
        parcel.writeString(this.rawText);
        parcel.writeByte((byte) (customDisplay ? 1 : 0));
    }

    public static final Parcelable.Creator<CustomResponse> CREATOR
            = new CreatorFactory(24);
}
