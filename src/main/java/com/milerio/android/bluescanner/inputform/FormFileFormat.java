/*
 * Holds a custom input form as JSON. Gson writes and reads only the @Expose fields (destination
 * and fields), while the title and file are kept by InputForm. A form comes from createNew,
 * fromJson, loadFromFile or importFormUri; it is then changed through the FormEditor setters and
 * written back to its file by save. Each change that differs from the stored value sets dirty, and
 * a successful save clears it. publish builds an HTML page from form.snip with each field's
 * snippet, applies the extra styles and writes it to the given file. readFromParcel and
 * writeToParcel must keep the same order: base state, destination, fields, dirty.
 */
package com.milerio.android.bluescanner.inputform;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milerio.android.bluescanner.inputform.field.FieldType;
import com.milerio.android.bluescanner.inputform.field.InputField;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.camera.ExportFormat;
import app.nfc.settings.ParcelCreator;
import app.util.FileUtils;

/**
 * A custom input form kept in a .sto file: its title, destination and fields as JSON. It is edited
 * in the form editor and turned into an HTML page from the field snippets when it is shown.
 */
public final class FormFileFormat extends InputForm implements FormEditor {

    /**
     * Returned by getFileFormat.
     */
    public static final ExportFormat FILE_FORMAT = ExportFormat.STO;
    public static final Parcelable.Creator<FormFileFormat> CREATOR = new ParcelCreator(12);

    /** The page that the field snippets are put into. */
    public static final String FORM_TEMPLATE = "form.snip";

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .setPrettyPrinting().create();

    @Expose
    @SerializedName("destination")
    private String destination;

    /**
     * Never null after fromJson, which replaces a missing list with an empty one.
     */
    @Expose
    @SerializedName("fields")
    private ArrayList<InputField> fields = new ArrayList<>();

    private transient boolean dirty;

    public FormFileFormat() {
        super(FormType.JSON, null, null);
    }

    public FormFileFormat(FormFileFormat form) {
        super(form);
        this.destination = form.destination;
        // The list is copied, so adding or removing fields in the copy leaves the original list
        // alone; the InputField objects themselves are shared.
        this.fields = new ArrayList<>(form.fields);
        this.dirty = form.dirty;
    }

    /**
     * readFromParcel sets every field; the fields list built by its initializer is replaced there.
     */
    public FormFileFormat(Parcel parcel) {
        readFromParcel(parcel);
    }

    /** A new empty form with the given title, not yet saved. */
    public static FormFileFormat createNew(String title) throws InputFormException {
        // A null or empty title is rejected before any form is built.
        if (TextUtils.isEmpty(title))
            throw new InputFormException(FormError.INSERT_FAILED, title);
        final FormFileFormat form = new FormFileFormat();
        form.setTitle(title);
        // A new form is dirty because it has not been saved yet.
        form.dirty = true;
        return form;
    }

    public static FormFileFormat fromJson(Reader reader) throws IOException {
        final FormFileFormat form;
        try {
            // Gson gives null for empty input, which is caught just below.
            form = GSON.fromJson(reader, FormFileFormat.class);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
        if (form == null)
            throw new IOException("0 bytes");
        // The type is forced to JSON whatever the base state held.
        form.setType(FormType.JSON);
        // A file without a "fields" key leaves the list null, so it is replaced here.
        if (form.fields == null)
            form.fields = new ArrayList<>();
        return form;
    }

    public static FormFileFormat loadFromFile(File file) throws InputFormException {
        // The reader is closed on every path; I/O and runtime failures alike become IO_READ_FAILED
        // with the file.
        try (Reader reader = new InputStreamReader(new java.io.FileInputStream(file), StandardCharsets.UTF_8)) {
            final FormFileFormat form = fromJson(reader);
            form.setFile(file);
            return form;
        } catch (IOException | RuntimeException e) {
            InputForm.logger.info("loadFromFile() failed: %s", e.getMessage());
            throw new InputFormException(FormError.IO_READ_FAILED, file, e);
        }
    }

    /** Reads a .sto file from a content or file URI and saves it among the custom forms. */
    public static FormFileFormat importFormUri(Context context, Uri uri) throws InputFormException {
        final FormFileFormat form;
        // openInputStream can return null, which is turned into an IOException and so into
        // IO_READ_FAILED.
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            if (stream == null)
                throw new IOException("no stream");
            form = fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            throw new InputFormException(FormError.IO_READ_FAILED, uri, e);
        }
        // The form is read before the directory is made, so an unreadable URI creates nothing on
        // disk.
        final File dir = InputFormManager.getInstance().customFormsDir;
        if (!dir.exists() && !dir.mkdirs())
            throw new InputFormException(FormError.IO_WRITE_FAILED, dir, null);
        final File file = InputForm.generateNewFilePath(dir.getPath(), form);
        try {
            // A failure to write maps to IO_WRITE_FAILED with the chosen file.
            form.saveAs(context, file);
        } catch (IOException e) {
            throw new InputFormException(FormError.IO_WRITE_FAILED, file, e);
        }
        return form;
    }

    public void addField(InputField field) {
        this.fields.add(field);
        this.dirty = true;
    }

    /** The title, the field types and whether a location field needs the position. */
    public FormDescriptor createMetaData() {
        final FormDescriptor descriptor = new FormDescriptor();
        descriptor.title = getTitle();
        descriptor.fieldTypes = getContentTypes();
        descriptor.locationRequired = needsLocation();
        descriptor.additionalStylesSupported = isAdditionalStylesSupported();
        return descriptor;
    }

    /** The HTML page of this form (shown or exported): the form template with the snippet of each field. */
    public String generateHtmlCode(Context context, boolean forExport) throws IOException {
        final HtmlDocument page = HtmlDocument.fromAsset(context, InputForm.genAssetsSnippetPath(FORM_TEMPLATE));
        final ArrayList<CharSequence> controls = new ArrayList<>();
        // index counts every field, including those whose snippet is null, so names follow list
        // positions: if the second field gives no snippet, the third is still "field2".
        int index = 0;
        for (InputField field : this.fields) {
            final String snippet = field.buildSnippet(context, "field" + index++);
            if (snippet != null)
                controls.add(snippet);
        }
        // Both values are HTML-encoded; a null destination is written as "" through
        // getDestination.
        page.replaceText("%TITLE%", TextUtils.htmlEncode(getTitle()));
        page.replaceText("%DESTINATION%", TextUtils.htmlEncode(getDestination()));
        page.replaceWithList("%CONTROLS%", controls);
        return page.html;
    }

    // ---- InputForm

    @Override
    public List getContentTypes() {
        // Types are kept in order of first appearance without duplicates: fields of types A, B, A
        // give [A, B].
        final ArrayList<FieldType> types = new ArrayList<>();
        for (InputField field : this.fields) {
            if (!types.contains(field.getType()))
                types.add(field.getType());
        }
        return types;
    }

    @Override
    public InputForm getCopy() {
        return new FormFileFormat(this);
    }

    @Override
    public ExportFormat getFileFormat() {
        return FILE_FORMAT;
    }

    @Override
    public boolean isAdditionalStylesSupported() {
        return true;
    }

    @Override
    public boolean needsLocation() {
        // Rebuilt from the fields on each call.
        return getContentTypes().contains(FieldType.LOCATION);
    }

    @Override
    public String publish(Context context, File file) {
        try {
            // The page is built for display (forExport false). The result is a file URI, or null
            // after a toast when building or writing fails.
            final HtmlForm htmlForm = new HtmlForm(file, createMetaData());
            final HtmlDocument document = new HtmlDocument(generateHtmlCode(context, false));
            htmlForm.applyAdditionalStyles(document);
            FileUtils.writeFile(file, document.html);
            return "file://" + file.getAbsolutePath();
        } catch (IOException e) {
            InputForm.logger.info("publish() failed: %s", e.getMessage());
            new InputFormException(FormError.CONVERSION_FAILED, file, e).showToast(context);
            return null;
        }
    }

    @Override
    public void save(Context context) throws IOException {
        final File file = getFile();
        // save needs a file; forms from createNew or importFormUri get one through
        // selfCheckAndUpdateFields or saveAs.
        if (file == null)
            throw new IOException("no file");
        final File dir = file.getParentFile();
        if (dir != null && !dir.exists())
            dir.mkdirs();
        FileUtils.writeFile(file, GSON.toJson(this));
        // Cleared only after writeFile returned without an exception.
        this.dirty = false;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // The reads must follow the order of writeToParcel.
        super.readFromParcel(parcel);
        this.destination = parcel.readString();
        this.fields = new ArrayList<>();
        parcel.readTypedList(this.fields, InputField.CREATOR);
        this.dirty = parcel.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.destination);
        parcel.writeTypedList(this.fields);
        // One byte: 1 for true, 0 for false.
        parcel.writeByte(this.dirty ? (byte) 1 : 0);
    }

    // ---- FormEditor

    @Override
    public String getDestination() {
        // A null destination is read as "".
        return this.destination == null ? "" : this.destination;
    }

    @Override
    public List getFields() {
        // The live list is returned, so changes made through it do not set dirty.
        return this.fields;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    /** Normalizes the fields (names, supported properties); marks the form changed when one changed. */
    @Override
    public void selfCheckAndUpdateFields(Context context, boolean force) {
        // Every field is normalized, even after one has already reported a change.
        for (InputField field : this.fields) {
            if (field.normalize(context))
                this.dirty = true;
        }
        // With force, a form without a file gets a new path in the custom forms directory and is
        // marked for saving.
        if (force && getFile() == null) {
            final File dir = InputFormManager.getInstance().customFormsDir;
            setFile(InputForm.generateNewFilePath(dir.getPath(), this));
            this.dirty = true;
        }
    }

    @Override
    public void setDestination(String destination) {
        // TextUtils.equals handles null, so setting the same value, or null over null, leaves
        // dirty unchanged.
        if (!TextUtils.equals(destination, this.destination)) {
            this.destination = destination;
            this.dirty = true;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setFields(List list) {
        // The list is copied, so later changes to the caller's list do not reach the form.
        this.fields = new ArrayList<>(list);
        this.dirty = true;
    }

    @Override
    public void setTitle(String title) {
        // The compare must come before super.setTitle; after it, the titles would always be equal.
        if (!TextUtils.equals(title, getTitle()))
            this.dirty = true;
        super.setTitle(title);
    }
}
