/*
 * Base for file-backed forms: holds type, file and title, defines equality on type and file, and
 * handles naming, renaming, deleting, saving and sharing on top of the subclass hooks save,
 * publish and getFileFormat. Gson sees only the title; type and file travel through the Parcel
 * methods, which subclasses extend by calling super first. Editing is opt-in: a subclass
 * implementing FormEditor is returned by getEditor and is checked and saved before sharing.
 */
package com.milerio.android.bluescanner.inputform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.camera.ExportFormat;
import app.camera.MiscUtils;
import app.capture.SaveAsParams;
import app.logging.Logger;
import app.logging.LoggerProvider;
import app.util.ParcelUtils;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

import feedback.SaveAsDialogListener;
import util.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class InputForm implements Parcelable {
    static final String ASSETS_URL_PREFIX = "file:///android_asset/";
    static final String URL_PREFIX = "file:///";
    static final Logger logger = LoggerProvider.getLogger("InputForm");
    private transient FormType m_eType = null;
    private transient File m_file = null;
    /**
     * Only the title is serialized by Gson, under "title"; getTitle maps null to empty.
     */
    @Expose
    @SerializedName("title")
    private String m_sTitle = null;

    public InputForm() {
    }

    /**
     * Prefixes the snippets asset folder; null passes through as null.
     */
    public static String genAssetsSnippetPath(String str) {
        return str != null ? "webform_external/snippets/".concat(str) : str;
    }

    public static File generateNewFilePath(String str, InputForm inputForm) {
        File file = new File(str, inputForm.autoGenerateFileName());
        if (file.exists()) {
            String parent = file.getParent();
            String[] splitExtension = MiscUtils.splitExtension(file.getName());
            int counter = 1;
            do {
                counter++;
                file = new File(parent, splitExtension[0] + String.format(" (%d)", new Object[]{Integer.valueOf(counter)}) + splitExtension[1]);
            } while (file.exists());
        }
        logger.info("InputForm.generateNewFilePath(): " + file.getName());
        return file;
    }

    public String autoGenerateFileName() {
        // An empty title falls back to "untitled"; the extension from getFileFormat is added
        // before sanitizing.
        String fileName = MiscUtils.sanitizeFileName(new StringBuilder().append(!TextUtils.isEmpty(getTitle()) ? getTitle() : "untitled").append(getFileFormat().getFileExt()).toString());
        logger.info(StringUtils.concat("InputForm.autoGenerateFileName(): ", fileName));
        return fileName;
    }

    /**
     * Needs a non-null file. The current file may itself hold the generated name, which pushes a
     * counter into the result, so both names are compared after MiscUtils.stripCopySuffix; returns
     * false when no rename was needed or the rename failed.
     */
    public boolean autoRenameFile(Context context) {
        logger.info("InputForm.autoRenameFile()");
        File file = getFile();
        String stripCopySuffix = MiscUtils.stripCopySuffix(file.getName());
        File generateNewFilePath = generateNewFilePath(file.getParent(), this);
        return !MiscUtils.stripCopySuffix(generateNewFilePath.getName()).equals(stripCopySuffix) ? renameFile(context, generateNewFilePath) : false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns false when there is no file or it no longer exists, otherwise the result of
     * File.delete; the form keeps its file reference either way.
     */
    public boolean deleteFile(Context context) {
        boolean deleted;
        File file = getFile();
        if (file == null || !file.exists()) {
            deleted = false;
        } else {
            logger.info("InputForm.deleteFile(): " + file.getName());
            deleted = file.delete();
        }
        return deleted;
    }

    @Override
    public boolean equals(Object obj) {
        // Any InputForm subclass can compare equal: title and concrete class are ignored, and only
        // type and file count, matching hashCode.
        if (obj == null || !InputForm.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        InputForm inputForm = (InputForm) obj;
        if (this.m_eType != inputForm.m_eType) {
            return false;
        }
        File file = this.m_file;
        File otherFile = inputForm.m_file;
        if (file == null) {
            if (otherFile != null) {
                return false;
            }
        } else if (!file.equals(otherFile)) {
            return false;
        }
        return true;
    }

    public abstract List getContentTypes();

    public abstract InputForm getCopy();

    public FormEditor getEditor() {
        if (this instanceof FormEditor) {
            return (FormEditor) this;
        }
        return null;
    }

    public File getFile() {
        return this.m_file;
    }

    public abstract ExportFormat getFileFormat();

    public long getFileLastModified() {
        File file = this.m_file;
        return file != null ? file.lastModified() : 0;
    }

    /**
     * Requires a file to be set.
     */
    public String getFileNameForConfig() {
        return this.m_file.getName();
    }

    public String getTitle() {
        String str = this.m_sTitle;
        return str == null ? "" : str;
    }

    public FormType getType() {
        return this.m_eType;
    }

    @Override
    public int hashCode() {
        // Requires a non-null type.
        int ordinal = this.m_eType.ordinal();
        File file = this.m_file;
        return (ordinal * 53) + (file != null ? file.hashCode() : 0);
    }

    public abstract boolean isAdditionalStylesSupported();

    public boolean isCustom() {
        return this.m_eType != FormType.STANDARD;
    }

    public boolean isEditable() {
        return getEditor() != null;
    }

    public abstract boolean needsLocation();

    public abstract String publish(Context context, File file);

    /**
     * Reads type, file and title in the order writeToParcel writes them; subclasses read their own
     * fields after calling this.
     */
    public void readFromParcel(Parcel parcel) {
        this.m_eType = ParcelUtils.readEnum(parcel, FormType.class);
        this.m_file = (File) parcel.readSerializable();
        this.m_sTitle = parcel.readString();
    }

    public boolean renameFile(Context context, File file) {
        File currentFile = getFile();
        boolean renamed = false;
        if (currentFile != null && currentFile.exists()) {
            logger.info(StringUtils.concatAll("InputForm.renameFile(): ", currentFile.getName(), " --> ", file.getName()));
            // The reference switches only after File.renameTo succeeds, so a failed rename leaves
            // the form on the old file.
            renamed = currentFile.renameTo(file);
            if (renamed) {
                this.m_file = file;
            }
        }
        return renamed;
    }

    public abstract void save(Context context) throws IOException;

    /**
     * Points the form at the new file before saving and keeps it there even if save throws.
     */
    public void saveAs(Context context, File file) throws IOException {
        setFile(file);
        save(context);
    }

    public void setFile(File file) {
        this.m_file = file;
    }

    public void setTitle(String str) {
        this.m_sTitle = str;
    }

    public void setType(FormType formType) {
        this.m_eType = formType;
    }

    public void share(Context context) {
        ExportFormat fileFormat = getFileFormat();
        if (this.m_file != null && fileFormat != null) {
            FormEditor editor = getEditor();
            if (editor != null) {
                // A forced self-check runs first, then a dirty editor form is saved; a failing
                // save is ignored and the file on disk is shared as it is.
                editor.selfCheckAndUpdateFields(context, true);
                if (editor.isDirty()) {
                    try {
                        save(context);
                    } catch (IOException unused) {
                    }
                }
            }
            SaveAsParams saveAsParams = new SaveAsParams(this.m_file, fileFormat.getMimeType(), this.m_file.getName());
            String string = context.getString(R.string.commons_shareFile_intent_title);
            Logger appLogger = TApplication.log;
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            int labelRes = applicationInfo.labelRes;
            // Uses the app's label resource when one is set, otherwise the literal
            // nonLocalizedLabel.
            String extraText = context.getString(R.string.shareFile_intent_extraText_inputform, new Object[]{labelRes == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(labelRes)});
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            // SaveAsDialogListener handles each share choice with the file, its MIME type and the
            // texts built above.
            builder.setItems(R.array.commons_shareFile_entries, new SaveAsDialogListener(context, saveAsParams, string, extraText));
            builder.show();
        }
    }

    public void trySave(Context context) {
        try {
            save(context);
        } catch (IOException unused) {
        }
    }

    /**
     * True for every custom type, and for a standard form once it has a file.
     */
    public boolean usesWebView() {
        return this.m_eType != FormType.STANDARD || this.m_file != null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelUtils.writeEnum(parcel, this.m_eType);
        parcel.writeSerializable(this.m_file);
        parcel.writeString(this.m_sTitle);
    }

    public InputForm(FormType formType, File file, String str) {
        this.m_eType = formType;
        this.m_file = file;
        this.m_sTitle = str;
    }

    public InputForm(InputForm inputForm) {
        this.m_eType = inputForm.m_eType;
        this.m_file = inputForm.m_file;
        this.m_sTitle = inputForm.m_sTitle;
    }
}
