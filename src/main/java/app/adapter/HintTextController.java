/*
 * Shows a hint in either a portrait or a landscape TextView, chosen by the current view rotation.
 * The setters write the text into both views and record whether a hint is shown, and
 * setOrientation records the rotation. Each of them ends with updateHintVisibility, which derives
 * visibility and turn from those two fields alone. Either view may be absent from the layout, and
 * then the other one is used for every rotation.
 */
package app.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.mlkitcommon.activity.CameraXScannerActivity;

public final class HintTextController {
  public final TextView hintView;
  public final TextView landscapeHintView;

  public boolean hintVisible;
  public int orientation;

  static {
      TypedValue.applyDimension(
              TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().getDisplayMetrics());
  }

  public HintTextController(final CameraXScannerActivity activity) {
    hintView = activity.findViewById(R.id.mlkit_tvHint);
    landscapeHintView = activity.findViewById(R.id.mlkit_tvHint_land);
    // -1 means no rotation is known yet; updateHintVisibility treats it as portrait with no turn.
    orientation = -1;
  }

  public final void setHintResId(int resId) {
    // Resource id 0 means no hint and hides both views, while the previous text stays in them.
    hintVisible = (resId != 0);
    if (hintVisible) {
      if (hintView != null) {
        hintView.setText(resId);
      }
      if (landscapeHintView != null) {
        landscapeHintView.setText(resId);
      }
    }
    updateHintVisibility();
  }

  public final void setHintText(String text) {
    // Null or empty text hides the hint, in the same way as id 0.
    hintVisible = !TextUtils.isEmpty(text);
    if (hintVisible) {
      if (hintView != null) {
        hintView.setText(text);
      }
      if (landscapeHintView != null) {
        landscapeHintView.setText(text);
      }
    }
    updateHintVisibility();
  }

  public final void setHint(int resId) {
    setHintResId(resId);
  }

  public final void showMessage(String text) {
    setHintText(text);
  }

  public final void showMessage(int resId) {
    setHintResId(resId);
  }

  /** The view rotation in degrees (0, 90, 180, 270) picks the hint view and its turn. */
  public final void setOrientation(int degrees) {
    orientation = degrees;
    updateHintVisibility();
  }

  public final void updateHintVisibility() {
    if (hintVisible) {
      // Rotations 90 and 270 count as landscape. At 270 the landscape view is turned 180 degrees
      // relative to its turn at 90.
      if (orientation == 90 || orientation == 270) {
        // Landscape view
        if (hintView != null && landscapeHintView != null) {
          hintView.setVisibility(View.GONE);
          landscapeHintView.setVisibility(View.VISIBLE);
        } else if (hintView != null) {
          hintView.setVisibility(View.VISIBLE);
        } else if (landscapeHintView != null) {
          landscapeHintView.setVisibility(View.VISIBLE);
        }
        if (landscapeHintView != null) {
          if (orientation == 270) {
            landscapeHintView.setRotation(180f);
          } else {
            landscapeHintView.setRotation(0f);
          }
        }
      } else {
        // Portrait view
        if (hintView != null && landscapeHintView != null) {
          hintView.setVisibility(View.VISIBLE);
          landscapeHintView.setVisibility(View.GONE);
        } else if (hintView != null) {
          hintView.setVisibility(View.VISIBLE);
        } else if (landscapeHintView != null) {
          landscapeHintView.setVisibility(View.VISIBLE);
        }
        // Any other value, including -1, counts as portrait, and only 180 turns the portrait view
        // upside down.
        if (hintView != null) {
          if (orientation == 180) {
            hintView.setRotation(180f);
          } else {
            hintView.setRotation(0f);
          }
        }
      }
    } else {
      // GONE rather than INVISIBLE, so hidden hints take no layout space.
      if (hintView != null) {
        hintView.setVisibility(View.GONE);
      }
      if (landscapeHintView != null) {
        landscapeHintView.setVisibility(View.GONE);
      }
    }
  }
}
