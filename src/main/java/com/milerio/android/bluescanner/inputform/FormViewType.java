/*
 * Two view kinds, FORM and TOOLBAR, carrying no further data.
 */
package com.milerio.android.bluescanner.inputform;

public enum FormViewType {
    FORM,
    TOOLBAR;

    FormViewType() {
    }
}
