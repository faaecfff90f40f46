package com.milerio.android.bluescanner.inputform;

import java.util.ArrayList;

/**
 * The standard forms that come with the app, in the order of {@link FormType2} (grouped by
 * category); a form whose asset cannot be read is left out.
 */
public final class FormModel {

    public final InputFormManager manager;
    public final ArrayList<StandardForm> forms = new ArrayList<>();

    public FormModel(InputFormManager manager) {
        this.manager = manager;
        for (FormType2 type : FormType2.values()) {
            try {
                this.forms.add(StandardForm.load(manager.context, manager.getStandardFormFile(type)));
            } catch (InputFormException e) {
                InputFormManager.logger.info("Standard form not loaded: %s", type);
            }
        }
    }
}
