/*
 * Reports the second constructor argument as its encoding when it is non-empty, and UTF-8
 * otherwise. The first argument becomes the value.
 */
package app.model;

import android.text.TextUtils;

public final class TextValue extends DataValue {
    public final String text;

    public TextValue(String text, String value) {
        super(text);
        this.text = value;
    }

    @Override
    public final String getEncoding() {
        return TextUtils.isEmpty(this.text) ? super.getEncoding() : this.text;
    }
}
