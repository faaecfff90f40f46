/*
 * Template type that FieldClickListener treats specially, also loading predefined regular
 * expressions per choice.
 */
package com.milerio.android.bluescanner.inputform.field;

import templates.KeyCodeLabel;

public final class RegexTemplateSpec extends KeyCodeLabel {
    public RegexTemplateSpec(final int labelsRes, final int valuesRes, final int keyCodesRes) {
        super(labelsRes, valuesRes, keyCodesRes);
    }
}
