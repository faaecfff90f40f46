package app.config;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;

/**
 * Anchor position and pixel coordinate. Variant 0 wraps the configuration. The assign methods cast
 * widgetManager to OrientationHelper, so they need variant 1 with widgetManager set to one.
 */
final public class AnchorInfo {
  
  // 0: holder created by the configuration, 1: layout anchor
  public final int variant;
  
  public Object widgetManager;
  
  public int position;
  public int coordinate;
  public boolean layoutFromEnd;
  public boolean valid;
  
  public AnchorInfo(AppConfiguration configuration) {
    this.variant = 0;
    this.widgetManager = configuration;
    position = 0;
    coordinate = 0;
  }
  
  /**
   * Leaves widgetManager null, so it must be set before any assign method runs.
   */
  public AnchorInfo() {
    this.variant = 1;
    reset();
  }
  
  public void reset() {
    // A position of -1 and a coordinate of Integer.MIN_VALUE mark an anchor that has not been
    // assigned yet.
    position = -1;
    coordinate = Integer.MIN_VALUE;
    layoutFromEnd = false;
    valid = false;
  }
  
  public void assignCoordinateFromPadding() {
    coordinate = layoutFromEnd ? ((OrientationHelper) widgetManager).getEndAfterPadding() : ((OrientationHelper) widgetManager).getStartAfterPadding();
  }
  
  public void assignFromView(int pos, View child) {
    if (layoutFromEnd) {
      coordinate = ((OrientationHelper) widgetManager).getDecoratedEnd(child) + ((OrientationHelper) widgetManager).getTotalSpaceChange();
    } else {
      coordinate = ((OrientationHelper) widgetManager).getDecoratedStart(child);
    }
    position = pos;
  }
  
  
  public void assignFromViewKeepVisible(int pos, View child) {
    
    final OrientationHelper helper = (OrientationHelper) widgetManager;
    
    // Make sure no gap is created between the end of the list and the child coordinate.
    final int availableSpace = helper.getTotalSpaceChange();
    
    // A non-negative total space change takes the plain path. The clamping below only runs when it is
    // negative.
    if (availableSpace >= 0) {
      assignFromView(pos, child);
      return;
    }
    position = pos;
    
    if (layoutFromEnd) {
      // Calculate space beyond the end
      final int spaceAfter = helper.getEndAfterPadding() - availableSpace - helper.getDecoratedEnd(child);
      coordinate = helper.getEndAfterPadding() - spaceAfter;
      
      if (spaceAfter > 0) {
        final int childSize = helper.getDecoratedMeasurement(child);
        final int startAfterPadding = helper.getStartAfterPadding();
        // The start term is clamped, so a child starting inside the start padding counts as
        // starting at the padding.
        final int spaceBefore = coordinate - childSize
            - (Math.min(helper.getDecoratedStart(child) - startAfterPadding, 0) + startAfterPadding);
        
        if (spaceBefore < 0) {
          // There really isn't any extra space; cap it off
          coordinate += Math.min(spaceAfter, -spaceBefore);
        }
      }
    } else {
      // Calculate space beyond the start
      final int spaceBefore = helper.getDecoratedStart(child);
      final int spaceAfter = spaceBefore - helper.getStartAfterPadding();
      coordinate = spaceBefore;
      
      if (spaceAfter > 0) {
        final int childEnd = helper.getDecoratedMeasurement(child) + spaceBefore;
        final int endMargin = helper.getEndAfterPadding() - availableSpace - helper.getDecoratedEnd(child);
        final int spaceBottom = helper.getEndAfterPadding() - Math.min(0, endMargin) - childEnd;
        
        if (spaceBottom < 0) {
          // There really isn't any extra space; cap it off
          coordinate -= Math.min(spaceAfter, -spaceBottom);
        }
      }
    }
  }
  
  @Override
  public String toString() {
    // Only the layout-anchor variant prints its fields. Variant 0 uses Object.toString.
    switch (variant) {
      case 1:
        return "AnchorInfo{"
            + "mPosition=" + position
            + ", mCoordinate=" + coordinate
            + ", mLayoutFromEnd=" + layoutFromEnd
            + ", mValid=" + valid
            + "}";
      default:
        return super.toString();
    }
  }
}
