/*
 * Drives InputFormsActivity and InputFormEditorActivity under Robolectric. Each test builds the
 * list and waits until its adapter holds a snapshot. It then acts through menu items, list clicks
 * and faked activity results, and checks what ends up in AppConfiguration or in the custom forms
 * directory. The file of the created FormFileFormat carries state from the list step to the editor
 * step, and the editor test reloads that file after destroying the editor. The import tests serve
 * an asset HTML form as the picked document through the shadow content resolver.
 */
package com.milerio.android.bluescanner.inputform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.milerio.android.bluescanner.office.R;
import com.milerio.android.bluescanner.inputform.FormFileFormat;
import com.milerio.android.bluescanner.inputform.HtmlForm;
import com.milerio.android.bluescanner.inputform.InputFormManager;
import com.milerio.android.bluescanner.inputform.InputForm;
import com.milerio.android.bluescanner.inputform.StandardForm;
import com.milerio.android.bluescanner.inputform.field.FieldType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.config.AppConfiguration;
import app.config.LockConfig;

/** The form list lists and selects forms, creates a custom form; the editor saves its edits. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InputFormsActivityTest {

    /**
     * Polls up to 500 times at 10 ms (about 5 s) for the adapter's snapshot, idling the main
     * looper each round so work posted to it can run. On timeout it returns without failing, so
     * the caller's later assertions report the problem.
     */
    private static void waitForForms(InputFormsActivity list) throws InterruptedException {
        for (int i = 0; i < 500 && list.listAdapter.snapshot == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void listSelectsAStandardFormAndCreatesACustomOne() throws Exception {
        InputFormsActivity list = Robolectric.buildActivity(InputFormsActivity.class).setup().get();
        waitForForms(list);
        // Starts at -1 so the loop stops at the first StandardForm. The assertion below needs an
        // index above 0, so the standard form must follow the first row.
        int standard = -1;
        for (int i = 0; i < list.listAdapter.getCount() && standard < 0; i++) {
            if (list.listAdapter.getForm(i) instanceof StandardForm) {
                standard = i;
            }
        }
        assertTrue("no standard form listed", standard > 0);
        // The row is clicked with position and id both equal to its index, and must then be the
        // input form that the AppConfiguration singleton returns.
        list.listView.performItemClick(null, standard, standard);
        assertEquals(list.listAdapter.getForm(standard), AppConfiguration.getInstance().getInputForm());

        // The Create item starts the editor and makes a new FormFileFormat the current form, with
        // its file already on disk. The started intent is reused below to build the editor.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_inputforms_itCreate));
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(InputFormEditorActivity.class.getName(), editor.getComponent().getClassName());
        InputForm created = AppConfiguration.getInstance().getInputForm();
        assertTrue(created instanceof FormFileFormat);
        assertTrue(created.getFile().isFile());

        // The editor shows the new form; fields are added by type; its edits are saved when it is left.
        ActivityController<InputFormEditorActivity> controller =
                Robolectric.buildActivity(InputFormEditorActivity.class, editor).setup();
        InputFormEditorActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.activity_inputform_editor__edDestination)).setText("Sheet2");
        activity.findViewById(R.id.activity_inputform_editor__list_btAdd).performClick();
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Looks up the position of FieldType.NUMBER in the type dialog; the last match wins, and
        // it stays -1 if absent.
        int number = -1;
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (types.getAdapter().getItem(i) == FieldType.NUMBER) {
                number = i;
            }
        }
        types.performItemClick(null, number, number);
        // Pausing, stopping and destroying the editor is the step before the reload, and the
        // reload must show the NUMBER field added after the BARCODE field the new form starts
        // with.
        controller.pause().stop().destroy();
        FormFileFormat saved = FormFileFormat.loadFromFile(created.getFile());
        assertEquals("Sheet2", saved.getDestination());
        assertEquals(Arrays.asList(FieldType.BARCODE, FieldType.NUMBER), saved.getContentTypes());
    }

    @Test
    public void importedHtmlFormIsListedAmongTheUploadedForms() throws Exception {
        InputFormsActivity list = Robolectric.buildActivity(InputFormsActivity.class).setup().get();
        waitForForms(list);
        // A form of the web form runtime, picked as a document.
        Uri picked = Uri.parse("content://documents/stock_count.html");
        // The asset stream stays open until after receiveResult, because the resolver serves it to
        // the import during that call.
        try (InputStream form = list.getAssets().open("webform_external/forms_standard/forms/form_bc_qty.html")) {
            shadowOf(list.getContentResolver()).registerInputStream(picked, form);
            list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_inputforms_itImport));
            Intent picker = shadowOf(list).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        }
        // The imported file is named after the last segment of the picked URI, inside the custom
        // forms directory.
        File uploaded = new File(InputFormManager.getInstance().customFormsDir, "stock_count.html");
        assertTrue(uploaded.isFile());

        // Clearing the snapshot and calling onResume forces a fresh load, which waitForForms
        // awaits, so the new file can appear in the list.
        list.listAdapter.snapshot = null;
        list.onResume();
        waitForForms(list);
        boolean listed = false;
        for (int i = 0; i < list.listAdapter.getCount(); i++) {
            InputForm form = list.listAdapter.getForm(i);
            listed |= form instanceof HtmlForm && uploaded.equals(form.getFile());
        }
        assertTrue(listed);
    }

    @Test
    public void importedHtmlFormWithoutATitleIsSaved() throws Exception {
        InputFormsActivity list = Robolectric.buildActivity(InputFormsActivity.class).setup().get();
        waitForForms(list);
        Uri picked = Uri.parse("content://documents/untitled.html");
        try (InputStream form = list.getAssets().open("webform_external/forms_standard/forms/form_bc_qty.html")) {
            // A greedy regex strips the title element from the UTF-8 text; the import must still
            // write untitled.html, named from the URI.
            String html = new String(form.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<title>.*</title>", "");
            shadowOf(list.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)));
        }
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_inputforms_itImport));
        Intent picker = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(new File(InputFormManager.getInstance().customFormsDir, "untitled.html").isFile());
    }

    @Test
    public void creatingAFormFromTheMenuAsksForTheFormEditorPassword() throws Exception {
        // Stores the encoded "1234" under the lock key, so a form-editor password exists before
        // the list is built.
        LockConfig lock = AppConfiguration.getInstance().lockConfig;
        lock.prefs.putString(lock.encode("1234"), lock.key);
        InputFormsActivity list = Robolectric.buildActivity(InputFormsActivity.class).setup().get();
        waitForForms(list);
        // Drops intents started during setup, so the null check below sees only what the Create
        // item starts.
        shadowOf(list).clearNextStartedActivities();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_inputforms_itCreate));
        // Idles the looper so the password dialog fragment is attached before it is looked up by
        // its tag.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertNotNull(list.getFragmentManager().findFragmentByTag("config_password_dialog"));
    }
}
