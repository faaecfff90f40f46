/*
 * Checks FormFileFormat's round trip through a file in a JUnit temporary folder. A new form gets a
 * title, a destination and two fields, is saved, and loadFromFile must give back the same values,
 * the JSON form type and the file it was read from. The second test writes text that is not valid
 * JSON and expects loadFromFile to throw InputFormException with IO_READ_FAILED.
 */
package com.milerio.android.bluescanner.inputform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.milerio.android.bluescanner.inputform.field.FieldType;
import com.milerio.android.bluescanner.inputform.field.InputField;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A custom (.sto) form is saved as JSON and read back with its title, destination and fields. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FormFileFormatTest {

    /**
     * The rule gives each test a new directory and deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedFormLoadsBackWithItsFields() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final FormFileFormat form = FormFileFormat.createNew("Stock");
        form.setDestination("sheet1");
        form.addField(new InputField(context, FieldType.BARCODE));
        form.addField(new InputField(context, FieldType.NUMBER));
        final File file = new File(folder.getRoot(), "stock.sto");
        form.saveAs(context, file);
        // Saving clears the dirty flag set by the edits above.
        assertTrue(!form.isDirty());

        final FormFileFormat loaded = FormFileFormat.loadFromFile(file);
        assertEquals("Stock", loaded.getTitle());
        assertEquals("sheet1", loaded.getDestination());
        assertEquals(FormType.JSON, loaded.getType());
        // Field types come back in the order they were added: BARCODE, then NUMBER.
        assertEquals(Arrays.asList(FieldType.BARCODE, FieldType.NUMBER), loaded.getContentTypes());
        assertEquals(file, loaded.getFile());
    }

    @Test
    public void unreadableFileIsAReadError() throws Exception {
        final File file = folder.newFile("broken.sto");
        try (FileWriter writer = new FileWriter(file)) {
            // An unclosed object, so parsing the file has to fail.
            writer.write("{ not json");
        }
        try {
            FormFileFormat.loadFromFile(file);
            // Reached only if loading did not throw.
            fail();
        } catch (InputFormException e) {
            // A parse failure is reported with the read-failure error type.
            assertEquals(FormError.IO_READ_FAILED, e.errorType);
        }
    }
}
