/*
 * Contract for forms whose title, destination and field list can be edited; InputForm.getEditor
 * returns the form itself when it implements this interface.
 */
package com.milerio.android.bluescanner.inputform;

import android.content.Context;

import java.util.List;

public interface FormEditor {
    String getDestination();

    List getFields();

    String getTitle();

    boolean isDirty();

    void selfCheckAndUpdateFields(Context context, boolean force);

    void setDestination(String str);

    void setFields(List list);

    void setTitle(String str);
}
