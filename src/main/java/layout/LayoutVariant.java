/*
 * Reads a variant's constraint set id and pixel bounds from the attributes at the parser's current
 * tag, and then tests sizes against those bounds in matches.
 */
package layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Xml;

import androidx.constraintlayout.widget.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * One &lt;Variant&gt; of a layout state: the constraint set used when the size lies in its region.
 * A bound that is not given does not limit the region.
 */
public final class LayoutVariant {
    public int constraintId = -1;
    public float minWidth = Float.NaN;
    public float maxWidth = Float.NaN;
    public float minHeight = Float.NaN;
    public float maxHeight = Float.NaN;

    public LayoutVariant(Context context, XmlPullParser parser) {
        TypedArray a = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R.styleable.Variant);
        for (int i = 0; i < a.getIndexCount(); i++) {
            int index = a.getIndex(i);
            if (index == R.styleable.Variant_constraints) {
                constraintId = a.getResourceId(index, constraintId);
            } else if (index == R.styleable.Variant_region_widthMoreThan) {
                // getDimension returns pixels, and passing the current NaN as the default keeps
                // the bound unset when the attribute holds no dimension.
                minWidth = a.getDimension(index, minWidth);
            } else if (index == R.styleable.Variant_region_widthLessThan) {
                maxWidth = a.getDimension(index, maxWidth);
            } else if (index == R.styleable.Variant_region_heightMoreThan) {
                minHeight = a.getDimension(index, minHeight);
            } else if (index == R.styleable.Variant_region_heightLessThan) {
                maxHeight = a.getDimension(index, maxHeight);
            }
        }
        // Releases the styled attributes once every value has been copied into fields; they must
        // not be read after this.
        a.recycle();
    }

    /**
     * Both ends of each range count as inside. With minWidth 600 and maxHeight 400, a size of 600
     * by 400 matches, 599 by 100 fails on width, and 800 by 401 fails on height.
     */
    public boolean matches(float width, float height) {
        if (!Float.isNaN(minWidth) && width < minWidth) {
            return false;
        }
        if (!Float.isNaN(minHeight) && height < minHeight) {
            return false;
        }
        if (!Float.isNaN(maxWidth) && width > maxWidth) {
            return false;
        }
        return Float.isNaN(maxHeight) || height <= maxHeight;
    }
}
