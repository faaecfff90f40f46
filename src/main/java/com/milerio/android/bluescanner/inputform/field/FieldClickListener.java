/*
 * Handles clicks in one of two modes fixed by the constructor. Mode 0 lets a form field pick from
 * a string template: it finds the field's text among the template values, shows a single-choice
 * dialog and lets a SpinnerPopup write the choice back. Mode 1 looks up a public method with the
 * given name that takes a View, on the view's context or its base contexts, caches it on the first
 * click and invokes it reflectively.
 */
package com.milerio.android.bluescanner.inputform.field;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.milerio.android.bluescanner.inputform.activity.InputFormEditorActivity;
import com.milerio.android.bluescanner.office.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import templates.KeyCodeLabel;

public final class FieldClickListener implements View.OnClickListener {
    /**
     * Decides how the untyped fields below are read: 0 for the template picker, 1 for the named
     * method.
     */
    public final int mode;
    public final KeyEvent.Callback host;
    /**
     * Mode 0 holds the clicked PropertyFieldHolder. Mode 1 holds null until the first click stores
     * the context that declares the method.
     */
    public Object field;
    /**
     * Mode 0 holds the InputField that receives the choice. Mode 1 holds the method name.
     */
    public final Object extra;
    /**
     * Mode 0 holds the FieldKey being edited. Mode 1 holds the cached Method, which stays null
     * until it is resolved, so the lookup runs once.
     */
    public Object handler;

    public FieldClickListener(final PropertyFieldHolder field, final InputFormEditorActivity handler, final InputField extra, final FieldKey field2) {
        super();
        this.mode = 0;
        this.field = field;
        this.host = handler;
        this.extra = extra;
        this.handler = field2;
    }

    public FieldClickListener(final View host, final String extra) {
        super();
        this.mode = 1;
        this.host = host;
        this.extra = extra;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            default: {
                if ((Method)this.handler == null) {
                    final View hostView = (View)this.host;
                    Context context = hostView.getContext();
                    // Walks down through ContextWrapper base contexts. A context that is not a
                    // wrapper ends the walk, and the exception then names the method and, when the
                    // view has an id, the view's id entry.
                    while (true) {
                        final String id = (String)this.extra;
                        if (context == null) {
                            final int id2 = hostView.getId();
                            final String s = (id2 == -1) ? "" : (" with id '" + hostView.getContext().getResources().getResourceEntryName(id2) + "'");
                            throw new IllegalStateException(new StringBuilder().append("Could not find method ").append(id).append("(View) in a parent or ancestor Context for android:onClick attribute defined on view ").append(hostView.getClass()).append(s).toString());
                        }
                        try {
                            // Restricted contexts are skipped without a lookup.
                            if (!context.isRestricted()) {
                                final Method method = context.getClass().getMethod(id, View.class);
                                if (method != null) {
                                    this.handler = method;
                                    this.field = context;
                                    break;
                                }
                            }
                        }
                        catch (final NoSuchMethodException ex) {
                            // not declared on this context, try its base context
                        }
                        if (!(context instanceof ContextWrapper)) {
                            context = null;
                        }
                        else {
                            context = ((ContextWrapper)context).getBaseContext();
                        }
                    }
                }
                // An exception thrown by the handler itself arrives wrapped in
                // InvocationTargetException and is rethrown unchecked with it as the cause.
                try {
                    ((Method)this.handler).invoke((Context)this.field, view);
                }
                catch (final IllegalAccessException ex2) {
                    throw new IllegalStateException("Could not execute non-public method for android:onClick", ex2);
                }
                catch (final InvocationTargetException ex3) {
                    throw new IllegalStateException("Could not execute method for android:onClick", ex3);
                }
                break;
            }
            case 0: {
                final PropertyFieldHolder m = (PropertyFieldHolder)this.field;
                final FormField descriptor = m.descriptor;
                // The descriptor must be a FieldValue carrying a template, or the cast and the
                // resource lookups below fail.
                final KeyCodeLabel template = ((FieldValue)descriptor).template;
                // Only String (1) and DoubleString (5) fields open the dialog; other data types
                // ignore the click.
                switch (DataTypeSwitchMap.map$com$milerio$android$bluescanner$inputform$field$ValueType[descriptor.property.getDataType().ordinal()]) {
                    case 1:
                    case 5: {
                        final InputFormEditorActivity inputFormEditorActivity = (InputFormEditorActivity)this.host;
                        final String[] stringArray = inputFormEditorActivity.getResources().getStringArray(template.labelsRes);
                        final String[] stringArray2 = inputFormEditorActivity.getResources().getStringArray(template.valuesRes);
                        String[] stringArray3 = null;
                        if (template instanceof RegexTemplateSpec) {
                            stringArray3 = inputFormEditorActivity.getResources().getStringArray(R.array.commons_predefined_regexs_templates);
                        }
                        final String string = ((EditText)m.value).getText().toString();
                        // Finds the first value equal to the text. When none matches, n stays -1
                        // and no row is checked. E.g. values {"a","b","c"} with text "b" give n =
                        // 1.
                        int i = 0;
                        int n = -1;
                        while (i < stringArray2.length && n == -1) {
                            if (stringArray2[i].equals(string)) {
                                n = i;
                            }
                            ++i;
                        }
                        // Labels and values are parallel arrays: the rows show labels, and the
                        // popup writes the value at the tapped row.
                        new AlertDialog.Builder(inputFormEditorActivity).setSingleChoiceItems(stringArray, n, new SpinnerPopup(this, stringArray2, stringArray3, template, string)).show();
                        break;
                    }
                }
                break;
            }
        }
    }
}
