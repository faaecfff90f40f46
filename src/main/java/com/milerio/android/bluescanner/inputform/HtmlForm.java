/*
 * Form backed by an HTML file; its icons, location flag, style support and title come from
 * HtmlDocument.parseInfo. loadFromFile passes a reader to parse, which builds the form and
 * optionally keeps the document for save. publish rereads the file, injects stylesheets chosen by
 * the configuration and writes the result to a target file. The descriptor fields are transient
 * and travel through writeToParcel and readFromParcel in matching order.
 */
package com.milerio.android.bluescanner.inputform;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.milerio.android.bluescanner.inputform.field.FieldType;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.camera.ExportFormat;
import app.config.AppConfiguration;
import app.nfc.settings.ParcelCreator;
import app.util.FileUtils;

public class HtmlForm extends InputForm {
    public static final ExportFormat FILE_FORMAT = ExportFormat.HTML;
    public static final Parcelable.Creator<HtmlForm> CREATOR = new ParcelCreator(10);
    /**
     * Gson skips these transient fields; htmlDocument is also never parceled, so it is null after
     * a copy or unparcel.
     */
    public transient boolean additionalStylesSupported;
    public transient List contentTypes;
    public transient HtmlDocument htmlDocument;
    public transient boolean locationRequired;

    /**
     * The copy keeps the descriptor data and shares the same contentTypes list but drops
     * htmlDocument, so save on the copy needs a document set first.
     */
    public HtmlForm(HtmlForm htmlForm) {
        super(htmlForm);
        this.contentTypes = htmlForm.contentTypes;
        this.locationRequired = htmlForm.locationRequired;
        this.additionalStylesSupported = htmlForm.additionalStylesSupported;
        this.htmlDocument = null;
    }

    /**
     * keepDocument must be true if save will be called later. Any failure, including an empty
     * file, is wrapped as IO_READ_FAILED naming the file.
     */
    public static HtmlForm loadFromFile(File file, boolean keepDocument) throws InputFormException {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            HtmlForm parse = parse(bufferedReader, keepDocument);
            // parse builds the form with no file, so the file is attached here.
            parse.setFile(file);
            return parse;
        } catch (Throwable th) {
            InputForm.logger.info("loadFromFile() failed: %s", th.getMessage());
            InputForm.logger.warn("Couldn't load .html form");
            throw new InputFormException(FormError.IO_READ_FAILED, file, th);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException unused) {
                }
            }
        }
    }

    /**
     * Reads the whole input in 1024-char chunks; empty input throws EOFException("0 bytes")
     * instead of yielding a form.
     */
    public static HtmlForm parse(BufferedReader bufferedReader, boolean keepDocument) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[1024];
        while (true) {
            int read = bufferedReader.read(buffer);
            if (read == -1) {
                break;
            }
            sb.append(buffer, 0, read);
        }
        HtmlDocument document = new HtmlDocument(sb.toString());
        if (!document.html.isEmpty()) {
            FormDescriptor parseInfo = document.parseInfo();
            HtmlForm htmlForm = new HtmlForm(null, parseInfo);
            if (keepDocument) {
                htmlForm.htmlDocument = document;
            }
            return htmlForm;
        }
        throw new EOFException("0 bytes");
    }

    // Replaces the block between the additional-styles markers with the stylesheets selected by the configuration
    public final void applyAdditionalStyles(HtmlDocument document) {
        AppConfiguration appConfiguration = AppConfiguration.getInstance();
        // Does nothing unless parseInfo found the markers; the replacement keeps both markers, so
        // the method can run again on the same text.
        if (this.additionalStylesSupported) {
            ArrayList arrayList = new ArrayList();
            arrayList.add("<!-- %BEGIN_ADDITIONAL_STYLES% -->");
            if (appConfiguration.isLeftHandedStyleEnabled()) {
                arrayList.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"../style/milerio_sto_leftHanded.css\"/>");
            }
            if (appConfiguration.getInputFormType() == FormViewType.TOOLBAR) {
                arrayList.add("<link rel=\"stylesheet\" type=\"text/css\" href=\"../style/milerio_sto_hideSendButton.css\"/>");
            }
            arrayList.add("<!-- %END_ADDITIONAL_STYLES% -->");
            // The greedy [\s\S]* spans from the first begin marker to the last end marker; with no
            // option enabled the region shrinks to the two markers on separate lines.
            document.html = document.html.replaceAll("(<!-- %BEGIN_ADDITIONAL_STYLES% -->)[\\s\\S]*(<!-- %END_ADDITIONAL_STYLES% -->)", HtmlDocument.joinIndented(arrayList));
        }
    }

    @Override
    public final List getContentTypes() {
        return this.contentTypes;
    }

    @Override
    public InputForm getCopy() {
        return new HtmlForm(this);
    }

    @Override
    public final ExportFormat getFileFormat() {
        return FILE_FORMAT;
    }

    @Override
    public final boolean isAdditionalStylesSupported() {
        return this.additionalStylesSupported;
    }

    @Override
    public final boolean needsLocation() {
        return this.locationRequired;
    }

    @Override
    public String publish(Context context, File file) {
        try {
            // Starts from the file on disk, not htmlDocument, so unsaved edits are not published.
            HtmlDocument document = new HtmlDocument(FileUtils.readFile(getFile()));
            applyAdditionalStyles(document);
            FileUtils.writeFile(file, document.html);
            String path = "file://" + file.getAbsolutePath();
            InputForm.logger.info("publish()");
            return path;
        } catch (IOException e) {
            InputForm.logger.info("publish() failed: %s", e.getMessage());
            InputForm.logger.warn("Couldn't prepare the .html form for use");
            new InputFormException(FormError.CONVERSION_FAILED, file, e).showToast(context);
            return null;
        }
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // Maps each ordinal written by writeToParcel back to a FieldType, so FieldType order must
        // stay the same between write and read.
        this.contentTypes = new ArrayList();
        ArrayList arrayList = new ArrayList();
        parcel.readList(arrayList, (ClassLoader) null);
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            this.contentTypes.add(FieldType.values()[((Integer) it.next()).intValue()]);
        }
        // Two bytes in the order writeToParcel wrote them; nonzero means true.
        this.locationRequired = parcel.readByte() != 0;
        this.additionalStylesSupported = parcel.readByte() != 0;
        this.htmlDocument = null;
    }

    @Override
    public final void save(Context context) throws IOException {
        // Needs htmlDocument, which only parse sets when keepDocument is true; empty text is
        // refused with IOException instead of blanking the file.
        String str = this.htmlDocument.html;
        if (TextUtils.isEmpty(str)) {
            throw new IOException("0 bytes");
        }
        FileUtils.writeFile(getFile(), str);
    }

    @Override
    public String toString() {
        Object[] formatArgs = new Object[3];
        String str = "";
        if (getFile() != null) {
            str = getFile().getName();
        }
        formatArgs[0] = str;
        formatArgs[1] = getTitle();
        formatArgs[2] = this.contentTypes;
        return String.format("FILE='%s', TITLE='%s', ICONS=%s", formatArgs);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        ArrayList arrayList = new ArrayList();
        // Stores ordinals as Integers; contentTypes must be non-null here.
        for (FieldType fieldType : (List<FieldType>) this.contentTypes) {
            arrayList.add(Integer.valueOf(fieldType.ordinal()));
        }
        parcel.writeList(arrayList);
        parcel.writeByte(this.locationRequired ? (byte) 1 : 0);
        parcel.writeByte(this.additionalStylesSupported ? (byte) 1 : 0);
    }

    /**
     * file may be null, as when called from parse; the type is fixed to HTML.
     */
    public HtmlForm(File file, FormDescriptor formDescriptor) {
        super(FormType.HTML, file, formDescriptor.title);
        this.contentTypes = formDescriptor.fieldTypes;
        this.locationRequired = formDescriptor.locationRequired;
        this.additionalStylesSupported = formDescriptor.additionalStylesSupported;
        this.htmlDocument = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public HtmlForm() {
    }
}
