/*
 * Shows the scan counters layout in a popup sized to its content, binding viewData to a
 * ScanCounterView built on the inflated view.
 */
package app.scan2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import app.connection.GrowableArray;
import app.scan.ScanCounterView;

import com.milerio.android.bluescanner.office.R;

//////////////////////////////////////////////////////////////////////////////
public final class CountersPopup extends PopupWindow {

  // +++ Members +++
  public final ScanCounterView counters;


  public CountersPopup(FragmentActivity activity, GrowableArray viewData) {
    // The null parent drops the layout root's own params, so the WRAP_CONTENT sizes here apply;
    // the final true makes the popup focusable.
    super(LayoutInflater.from(activity).inflate(R.layout.include_scan_view_counters, null), ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, true);

    this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Built from getContentView, so it relies on super having set the content view first.
    this.counters = new ScanCounterView(this.getContentView());

    ScanCounterView.bindCounters(this.counters, viewData);
  }

}
