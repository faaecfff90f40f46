package listeners;

import android.view.View;
import android.widget.AdapterView;

import com.milerio.android.bluescanner.preference.GlobalScanKeyPreference;

/**
 * Item selection listener; kind 3 applies the selection of the global scan key spinner to its
 * preference.
 */
public final class SelectionListener implements AdapterView.OnItemSelectedListener {

    public final int kind;
    public final Object target;

    public SelectionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (this.kind == 3)
            GlobalScanKeyPreference.applySelection((GlobalScanKeyPreference) this.target, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
