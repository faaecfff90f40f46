/*
 * Loads each standard form's HTML from the app's assets through HtmlDocument.fromAsset and checks
 * what parseInfo extracts: a non-empty title, at least one field type and no UNKNOWN field. The
 * asset path is built from each FormType2 value's toString, skipping NONE and the Debug category.
 * The page must also reference the three shared API scripts. A second test checks the
 * locationRequired flag on one form that needs the location and one that does not.
 */
package com.milerio.android.bluescanner.inputform;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.milerio.android.bluescanner.inputform.field.FieldType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The standard forms that ship with the app load as forms of the web form runtime. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StandardFormAssetsTest {

    @Test
    public void everyListedStandardFormParses() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // Because the path ends in type + ".html", each listed value's string form must match a
        // file name in that asset folder.
        for (FormType2 type : FormType2.values()) {
            if (type == FormType2.NONE || type.getCategory() == FormCategory.Debug)
                continue;
            final HtmlDocument document = HtmlDocument.fromAsset(context,
                    "webform_external/forms_standard/forms/" + type + ".html");
            final FormDescriptor info = document.parseInfo();
            // The type name serves as the failure message, so a failing run names the form at
            // fault.
            assertFalse(type.toString(), info.title.isEmpty());
            assertFalse(type.toString(), info.fieldTypes.isEmpty());
            assertFalse(type.toString(), info.fieldTypes.contains(FieldType.UNKNOWN));
            // the check the manager applies to uploaded forms
            assertTrue(document.html.contains("milerio_sto_api.js")
                    && document.html.contains("milerio_sto_form_api.js")
                    && document.html.contains("milerio_sto_common_api.js"));
        }
    }

    @Test
    public void locationFormsNeedTheLocation() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // form_more must report that it needs the location, and form_bc_qty must report that it
        // does not.
        assertTrue(HtmlDocument.fromAsset(context, "webform_external/forms_standard/forms/form_more.html")
                .parseInfo().locationRequired);
        assertFalse(HtmlDocument.fromAsset(context, "webform_external/forms_standard/forms/form_bc_qty.html")
                .parseInfo().locationRequired);
    }
}
