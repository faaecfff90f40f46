/*
 * Captures the three form sets from an InputFormManager at construction: the standard forms
 * wrapped in a FormModel, plus freshly reloaded uploaded and custom forms.
 */
package com.milerio.android.bluescanner.inputform;

import app.common.TaggedHolder;

public final class FormSnapshot {
    public final FormModel standardForms;
    public final TaggedHolder uploadedForms;
    public final TaggedHolder customForms;

    public FormSnapshot(InputFormManager inputFormManager) {
        this.standardForms = new FormModel(inputFormManager);
        this.uploadedForms = inputFormManager.reloadUploadedForms();
        this.customForms = inputFormManager.reloadCustomForms();
    }
}
