/*
 * Manages input forms from outside the activities: imports a legacy folder of custom forms,
 * reloads custom and uploaded forms from disk, loads forms from picked URIs and locates standard
 * form assets. The legacy import keeps a ProcessState in preferences so it runs only while that
 * state is PENDING. Reload methods refill and sort the list held by a TaggedHolder owned by this
 * manager. loadFormFromUri relies on the static instance, and HTML forms it loads are written into
 * the custom forms directory and added to the reloaded uploaded-forms list.
 */
package com.milerio.android.bluescanner.inputform;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.camera.ExportFormat;
import app.camera.MiscUtils;
import androidx.core.content.ContextCompat;
import app.config.ScannerPreferences;
import app.common.TaggedHolder;
import app.logging.Logger;
import app.prefs.PreferenceStore;
import util.DirectoryCopier;
import app.util.EnumResolver;
import app.util.HtmlAssetResolver;
import util.UriNameResolver;

/**
 * Utility class to manage forms from outside of the activities.
 */
public final class InputFormManager {
    public static final Logger logger = InputForm.logger;
    /**
     * Two filters built with different arguments; files passing the first are loaded through
     * FormFileFormat, files passing the second through HtmlForm.
     */
    public static final FormFileFilter customFormFilter;
    public static final FormFileFilter uploadedFormFilter;
    /**
     * Must be assigned before getInstance or loadFormFromUri with an HTML file is called.
     */
    public static InputFormManager instance;
    public final Context context;
    public final PreferenceStore preferences;
    public final File customFormsDir;
    public final File uploadedFormsDir;
    static {
        customFormFilter = new FormFileFilter(0);
        uploadedFormFilter = new FormFileFilter(1);
        instance = null;
    }
    public InputFormManager(final Context context,
                            final File customFormsDir,
                            final File uploadedFormsDir) {
        // Keeps the application context so the manager does not hold on to an activity passed in.
        this.context = context.getApplicationContext();
        this.preferences = new PreferenceStore(this.context);
        this.customFormsDir = customFormsDir;
        this.uploadedFormsDir = uploadedFormsDir;
    }

    /**
     * Fails fast with a NullPointerException and a clear message instead of returning null when no
     * instance has been assigned.
     */
    public static InputFormManager getInstance() {
        InputFormManager current = instance;
        if (current == null) {
            throw new NullPointerException("Internal Error: InputFormManager instance must be " +
                    "created before use!");
        }
        return current;
    }

    /**
     * Imports legacy custom forms from external storage. On scoped storage, this is not possible.
     */
    public final void importFromExternalStorage() {
        // Every other state (SUCCESS, FAILED, NO_DATA, NOT_POSSIBLE) is final, so the import is
        // attempted only until it reaches one of them.
        if (getImportState() == ProcessState.PENDING) {
            final Context context = this.context;
            final String productNamefolder = ((TApplication) context.getApplicationContext())
                    .getString(R.string.commons_MOAS_product_namefolder);
            File oldFormFolder = new File(Environment.getExternalStorageDirectory(),
                    productNamefolder);
            oldFormFolder = new File(oldFormFolder, "Custom Forms");
            final boolean canTryLegacyImport;
            // From Android 10 on, legacy folders can only be read when the app still runs with
            // legacy external storage; otherwise the import is marked NOT_POSSIBLE for good.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                canTryLegacyImport = Environment.isExternalStorageLegacy();
            } else {
                // on older Android versions, we try to read the storage.
                // Try to import if the directory is readable
                // (not directly possible under scoped storage)
                canTryLegacyImport = true;
            }
            if (!canTryLegacyImport) {
                setImportState(ProcessState.NOT_POSSIBLE);
                return;
            }
            // A missing legacy folder is recorded as NO_DATA, so later calls skip the import.
            if (!oldFormFolder.exists()) {
                setImportState(ProcessState.NO_DATA);
                return;
            }
            // Without read permission the method returns leaving the state PENDING, so a later
            // call after the permission is granted tries again.
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") !=
                    0) {
                return;
            }
            // Copies the whole legacy folder into the custom forms directory; success is recorded
            // only after the copy completes.
            try {
                DirectoryCopier.copy(oldFormFolder, this.customFormsDir);
                setImportState(ProcessState.SUCCESS);
            } catch (IOException e) {
                // On a copy failure the state becomes FAILED and the notified flag is cleared, so
                // the failure can be reported to the user again.
                setImportState(ProcessState.FAILED);
                this.preferences.putBoolean(ScannerPreferences.INPUTFORM_LEGACY_IMPORT_NOTIFIED,
                        false);
            }
        }
    }

    /**
     * Returns a holder whose tertiary list is cleared and refilled with every custom form that
     * loads from customFormsDir, sorted by the holder's primary comparator.
     */
    public final TaggedHolder reloadCustomForms() {
        final TaggedHolder t = new TaggedHolder(this, 14);
        logger.debug("CustomForms.reload()");
        final ArrayList customForms = (ArrayList) t.tertiary;
        customForms.clear();

        // A missing directory or a null listing leaves the list empty rather than failing.
        if (customFormsDir.exists()) {
            final File[] customFormFiles =
                    customFormsDir.listFiles(InputFormManager.customFormFilter);
            if (customFormFiles != null) {
                for (File file : customFormFiles) {
                    try {
                        // A file that throws InputFormException is skipped, so one broken form
                        // does not stop the rest from loading.
                        customForms.add(FormFileFormat.loadFromFile(file));
                    } catch (final InputFormException ignore) {
                        // Ignore forms that fail to load
                    }
                }
            }
        }
        // Sorting runs even on an empty list; the primary field must hold a Comparator or this
        // cast fails.
        Collections.sort(customForms, (java.util.Comparator) t.primary);

        return t;
    }

    /**
     * Reads the stored state name; PENDING is the fallback passed to the parser when no stored
     * name resolves to a ProcessState.
     */
    public final ProcessState getImportState() {
        final String state = preferences.sharedPreferences
                .getString(ScannerPreferences.INPUTFORM_LEGACY_IMPORT_STATE, null);
        return EnumResolver.parseEnum(ProcessState.class, state, ProcessState.PENDING);
    }

    /**
     * Same refill-and-sort pattern as reloadCustomForms, but files are picked by the uploaded-form
     * filter and loaded as HTML forms.
     */
    public final TaggedHolder reloadUploadedForms() {
        final TaggedHolder t = new TaggedHolder(this, 15);
        logger.info("UploadedForms.reload()");
        final ArrayList uploadedForms = (ArrayList) t.tertiary;
        uploadedForms.clear();

        // Lists customFormsDir with the uploaded-form filter, which is also the directory
        // loadFormFromUri writes uploaded HTML forms into.
        if (this.customFormsDir.exists()) {
            final File[] uploadedFormsDirContents =
                this.customFormsDir.listFiles(InputFormManager.uploadedFormFilter);

            if (uploadedFormsDirContents != null) {
                for (final File file : uploadedFormsDirContents) {
                    try {
                        uploadedForms.add(HtmlForm.loadFromFile(file, false));
                    } catch (final InputFormException ignore) {
                        // Ignore forms that fail to load
                    }
                }
            }
        }
        Collections.sort(uploadedForms, (java.util.Comparator) t.primary);
        return t;
    }

    /**
     * Loads a form from the given URI. HTML forms are also stored as uploaded forms.
     */
    public final InputForm loadFormFromUri(final Uri uri, final String mimeType)
            throws InputFormException {
        InputForm form = null;
        final Context context = this.context;
        final String fileName = UriNameResolver.resolveName(context, uri);
        // An empty or unresolved name skips all work and the method returns null without throwing.
        if (!TextUtils.isEmpty(fileName)) {
            // The file name's extension decides the format first; the MIME type is consulted only
            // when the name gives no match, and no match at all raises INVALID_FILE_TYPE.
            ExportFormat exportFormat = ExportFormat.fromFileName(fileName);
            if (exportFormat == null && mimeType != null) {
                exportFormat = ExportFormat.fromMimeType(mimeType);
            }
            if (exportFormat == null) {
                throw new InputFormException(FormError.INVALID_FILE_TYPE, uri, null);
            }
            switch (exportFormat) {
                case STO: {
                    form = FormFileFormat.importFormUri(context, uri);
                    break;
                }
                case HTML: {
                    final String scheme = uri.getScheme();
                    final String htmlName = UriNameResolver.resolveName(context, uri);
                    HtmlForm htmlForm;
                    // Content URIs are read through the content resolver as a stream; file URIs
                    // are loaded from their path; any other scheme is rejected.
                    if ("content".equals(scheme)) {
                        BufferedReader reader = null;
                        try {
                            final InputStream stream = context.getContentResolver()
                                    .openInputStream(uri);
                            reader = new BufferedReader(new InputStreamReader(stream));
                            htmlForm = HtmlForm.parse(reader, true);
                        } catch (final Throwable e) {
                            final Logger formLogger = InputForm.logger;
                            formLogger.info("loadFromContentUri() failed: %s", e.getMessage());
                            formLogger.warn("Couldn't load .html form");
                            throw new InputFormException(FormError.IO_READ_FAILED, uri, e);
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (final IOException ignore) {
                                    // Ignore errors on close
                                }
                            }
                        }
                    } else if ("file".equals(scheme)) {
                        htmlForm = HtmlForm.loadFromFile(new File(uri.getPath()), true);
                    } else {
                        throw new InputFormException(FormError.UNSUPPORTED_URI_SCHEME, scheme);
                    }

                    // A valid form must reference all three form API scripts
                    final HtmlDocument document = htmlForm.htmlDocument;
                    // The form is rejected as INVALID_FILE_FORMAT when it has no document or its
                    // HTML lacks any of the three API script names; the check is a plain substring
                    // search.
                    if (document == null || !document.html.contains("milerio_sto_api.js")
                            || !document.html.contains("milerio_sto_form_api.js")
                            || !document.html.contains("milerio_sto_common_api.js")) {
                        throw new InputFormException(FormError.INVALID_FILE_FORMAT, htmlName);
                    }

                    // Goes through the static instance, so this throws if no instance has been
                    // assigned; the fresh list is where the new form will be added.
                    final TaggedHolder uploadedForms = getInstance().reloadUploadedForms();
                    logger.info("UploadedForms.add(): %s", htmlForm.getTitle());
                    String uploadedFormName;
                    // A name that sanitizing would change is replaced by its sanitized form;
                    // otherwise the original name is kept.
                    if (TextUtils.isEmpty(htmlName)
                            || !htmlName.equals(MiscUtils.sanitizeFileName(htmlName))) {
                        uploadedFormName = MiscUtils.sanitizeFileName(htmlName);
                    } else {
                        uploadedFormName = htmlName;
                    }
                    final String fileExt = HtmlForm.FILE_FORMAT.getFileExt();
                    // Lower-casing first means an upper-case extension still counts as present
                    // when the form extension is lower case; for example, a name ending in .txt
                    // has that extension stripped and the HTML form extension appended.
                    if (!uploadedFormName.toLowerCase(Locale.US).endsWith(fileExt)) {
                        uploadedFormName = MiscUtils.splitExtension(uploadedFormName)[0] + fileExt;
                    }

                    // Files are saved into the owner's customFormsDir, which is the directory
                    // reloadUploadedForms lists.
                    final InputFormManager owner = (InputFormManager) uploadedForms.owner;
                    final File formsDir = owner.customFormsDir;
                    File file = null;
                    if (uploadedFormName != null) {
                        file = new File(formsDir, uploadedFormName);
                    }
                    // A failure to create the directory is only logged; the save below then
                    // reports it as IO_WRITE_FAILED.
                    if (!formsDir.exists() && !formsDir.mkdirs()) {
                        logger.error("Couldn't make dir " + formsDir);
                    }
                    try {
                        htmlForm.saveAs(owner.context, file);
                    } catch (final IOException e) {
                        throw new InputFormException(FormError.IO_WRITE_FAILED, file, e);
                    }
                    // The form is already saved to disk before it is added, so an INSERT_FAILED
                    // leaves the file in place.
                    if (!((ArrayList) uploadedForms.tertiary).add(htmlForm)) {
                        throw new InputFormException(FormError.INSERT_FAILED, htmlName);
                    }
                    form = htmlForm;
                    break;
                }
                default: {
                    throw new InputFormException(FormError.INVALID_FILE_TYPE, uri, null);
                }
            }
        }
        // Null only when no file name could be resolved; every other path either returns a form or
        // throws.
        return form;
    }

    /**
     * Get the file for a standard form.
     *
     * @return The file for a standard form, or <tt>null</tt> for {@link FormType2#NONE}.
     */
    public final File getStandardFormFile(final FormType2 type) {
        // Builds the asset file name from the enum name plus the HTML form extension, e.g.
        // form_bc_qty plus that extension; NONE has no asset.
        final String basicFormFileName = (type != FormType2.NONE) ?
                type.toString() + HtmlForm.FILE_FORMAT.getFileExt() : null;
        if (basicFormFileName != null) {
            final String formsFolder = HtmlAssetResolver.resolvePath(this.context,
                    "webform_external/forms_standard/forms", basicFormFileName);
            // The resolved folder string is concatenated directly with the file name, so it must
            // end with a path separator.
            return new File(formsFolder + basicFormFileName);
        }

        return null;
    }

    /** Imports a picked form file (.sto or .html); a failure is shown as a toast. */
    public final void importForm(final Uri uri) {
        // A null URI, e.g. when the picker was cancelled, is ignored.
        if (uri == null) {
            return;
        }
        try {
            // The returned form is discarded; the call matters for its side effects, such as
            // saving HTML forms into the forms directory.
            loadFormFromUri(uri, this.context.getContentResolver().getType(uri));
        } catch (final InputFormException e) {
            // Failures are shown to the user as a toast and not propagated.
            e.showToast(this.context);
        }
    }

    /**
     * Stores the state as the enum name under the import-state preference, paired with
     * getImportState, which reads it back.
     */
    public final void setImportState(final ProcessState state) {
        this.preferences.putString(state.toString(), ScannerPreferences.INPUTFORM_LEGACY_IMPORT_STATE);
    }
}
