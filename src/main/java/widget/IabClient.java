package widget;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.camera.MiscUtils;
import app.contents.ContentsAdapter;

import com.milerio.android.bluescanner.office.R;

/**
 * Holds the key code spinner of the global scan key dialog: fills it with the known key codes
 * (and the current one, when it is not among them) and reports selections to the listener.
 */
public final class IabClient {

    public final Spinner spinner;
    public final ContentsAdapter adapter;

    public IabClient(Spinner spinner, String currentKeyCode, AdapterView.OnItemSelectedListener listener) {
        final Context context = spinner.getContext();
        final String[] labels = new String[MiscUtils.KEY_CODES.length];
        final String[] values = new String[MiscUtils.KEY_CODES.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = MiscUtils.KEY_CODES[i].getLabel(context);
            values[i] = String.valueOf(MiscUtils.KEY_CODES[i].keyCode);
        }
        labels[0] = context.getString(R.string.keycode_label_NONE_scanKey);
        this.adapter = new ContentsAdapter(context, android.R.layout.simple_spinner_item,
                ContentsAdapter.buildEntries(context, labels, values, currentKeyCode, R.string.keycode_label_OTHER));
        this.adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner = spinner;
        spinner.setAdapter(this.adapter);
        spinner.setOnItemSelectedListener(listener);
    }
}
