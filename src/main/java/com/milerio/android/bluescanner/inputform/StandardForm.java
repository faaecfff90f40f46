/*
 * A standard form is an HTML form backed by a bundled asset and identified by a FormType2 that
 * comes from the asset file's base name. load either parses an asset into a descriptor or builds
 * the built-in NONE form with a single barcode field and no file. publish copies the asset, with
 * additional styles applied, to a given file and returns its file URI. The type is kept in its own
 * field, so copies and parcel restores must set it explicitly.
 */
package com.milerio.android.bluescanner.inputform;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.milerio.android.bluescanner.inputform.field.FieldType;
import com.milerio.android.bluescanner.office.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.camera.MiscUtils;
import app.logging.Logger;
import app.nfc.settings.ParcelCreator;
import app.util.EnumResolver;
import app.util.FileUtils;

public final class StandardForm extends HtmlForm {
    public static final Parcelable.Creator<StandardForm> CREATOR = new ParcelCreator(11);
    public FormType2 formType;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final InputForm getCopy() {
        // The HtmlForm copy constructor leaves formType unset, so it is copied over here.
        StandardForm copy = new StandardForm(this);
        copy.formType = this.formType;
        return copy;
    }

    /**
     * Returns the form file name used in the config.
     *
     * @return The form file name.
     */
    @Override
    public final String getFileNameForConfig() {
        // Config stores the enum constant name rather than the asset file name.
        return this.formType.toString();
    }

    /**
     * Resets the inherited fields, then reads the rest through HtmlForm's readFromParcel via
     * super, since this class's own override is not used.
     */
    public StandardForm(final Parcel parcel) {
        contentTypes = new ArrayList<>();
        locationRequired = false;
        additionalStylesSupported = false;
        htmlDocument = null;
        super.readFromParcel(parcel);
        final File file = getFile();
        // Recovers the type from the file's base name, e.g. form_bc_qty with the HTML extension
        // gives form_bc_qty; no file or an unknown name gives NONE.
        formType = (file != null) ? EnumResolver.parseEnum(FormType2.class,
                MiscUtils.splitExtension(file.getName())[0], FormType2.NONE) : FormType2.NONE;
    }

    public StandardForm(final FormType2 formType, final File file, final FormDescriptor descriptor) {
        super(file, descriptor);
        setType(FormType.STANDARD);
        this.formType = formType;
    }

    public StandardForm(final HtmlForm form) {
        super(form);
    }

    /**
     * Load a standard form from an asset, or create the built-in form if no file is given.
     */
    public static StandardForm load(final Context context, final File file)
            throws InputFormException {
        StandardForm form;
        if (file != null) {
            try {
                final String name = file.getName();
                // Same base-name rule as the parcel constructor, so a file whose name is no
                // FormType2 constant loads with type NONE.
                final FormType2 formType2 = EnumResolver.parseEnum(FormType2.class,
                        (name != null) ? MiscUtils.splitExtension(name)[0] : null,
                        FormType2.NONE);
                // The asset is read and its info parsed into the descriptor; any IOException
                // becomes IO_READ_FAILED for this file.
                form = new StandardForm(formType2, file, HtmlDocument.fromAsset(context,
                        file.getPath()).parseInfo());
            } catch (final IOException ioe) {
                throw new InputFormException(FormError.IO_READ_FAILED, file, ioe);
            }
        } else {
            // With no file, the built-in form is created: localized NONE title, exactly one
            // BARCODE field, no location and no additional styles.
            final FormDescriptor descriptor = new FormDescriptor();
            descriptor.title = context.getString(R.string.inputform_title_NONE);
            final FieldTypeList fieldTypes = new FieldTypeList();
            fieldTypes.add(FieldType.BARCODE);
            descriptor.fieldTypes = fieldTypes;
            descriptor.locationRequired = false;
            descriptor.additionalStylesSupported = false;
            form = new StandardForm(FormType2.NONE, null, descriptor);
        }

        return form;
    }

    @Override
    public final String publish(Context context, File file) {
        String uri = null;
        // NONE forms or forms without a file are not published and yield null.
        if (this.formType != FormType2.NONE && getFile() != null) {
            try {
                HtmlDocument htmlDoc = HtmlDocument.fromAsset(context, getFile().getPath());
                // Styles are applied to the freshly read asset copy, so the bundled asset itself
                // is left as it is.
                applyAdditionalStyles(htmlDoc);
                FileUtils.writeText(file, htmlDoc.html);
                // Only reached after the text was written, so a returned URI always points to a
                // written file.
                uri = "file://" + file.getAbsolutePath();
                InputForm.logger.info("publish()");
            } catch (IOException e) {
                Logger logger = InputForm.logger;
                logger.info("publish() failed: %s", e.getMessage());
                logger.warn("Couldn't prepare the standard form for use");
                // On failure the user sees a CONVERSION_FAILED toast and the method returns null
                // instead of throwing.
                new InputFormException(FormError.CONVERSION_FAILED, file, e).showToast(context);
            }
        }
        return uri;
    }

    @Override
    public final String toString() {
        final Object[] objects = new Object[3];
        String name;
        // A form without a file, such as the built-in NONE form, shows an empty FILE value.
        if (this.getFile() != null) {
            name = this.getFile().getName();
        } else {
            name = "";
        }
        objects[0] = name;
        objects[1] = getTitle();
        objects[2] = this.contentTypes;
        return String.format("FILE='%s', TITLE='%s', ICONS=%s", objects);
    }

    @Override
    public final void readFromParcel(Parcel parcel) {
        throw null;
    }
}
