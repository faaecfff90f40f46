package com.milerio.android.bluescanner.inputform;

import app.common.TaggedHolder;

public final class FormSnapshot {
    public final FormModel model;
    public final TaggedHolder primarySource;
    public final TaggedHolder secondarySource;

    /**
     * Every construction reloads both form lists from the manager, the uploaded forms before the
     * custom ones.
     */
    public FormSnapshot(InputFormManager inputFormManager) {
        this.model = new FormModel(inputFormManager);
        this.primarySource = inputFormManager.reloadUploadedForms();
        this.secondarySource = inputFormManager.reloadCustomForms();
    }
}
