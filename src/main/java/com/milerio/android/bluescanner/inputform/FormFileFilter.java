/*
 * Selects form-related files from a directory listing by a numeric mode. Modes 0 and 1 match the
 * form-format and HTML extensions, and modes 2 and 3 match two fixed name prefixes. Any other mode
 * accepts whatever an ImageCacheEntry can parse. Directories are rejected in the four numbered
 * modes.
 */
package com.milerio.android.bluescanner.inputform;

import app.camera.ImageCacheEntry;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public final class FormFileFilter implements FileFilter {
    /**
     * Chooses the rule: 0 and 1 test extensions, 2 and 3 test name prefixes, and any other value
     * tries a parse.
     */
    public final int filterType;

    public FormFileFilter(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public final boolean accept(File file) {
        boolean valid = true;
        switch (this.filterType) {
            case 0:
                // The name is lowercased with Locale.US before the suffix test, so the result does
                // not depend on the device locale.
                if (file.isDirectory() || !file.getName().toLowerCase(Locale.US).endsWith(FormFileFormat.FILE_FORMAT.getFileExt())) {
                    return false;
                }
                return true;
            case 1:
                if (file.isDirectory() || !file.getName().toLowerCase(Locale.US).endsWith(HtmlForm.FILE_FORMAT.getFileExt())) {
                    return false;
                }
                return true;
            case 2:
                // Prefix tests are case-sensitive, unlike the two extension modes.
                if (file.isDirectory() || !file.getName().startsWith("parcel_DataValue_")) {
                    return false;
                }
                return true;
            case 3:
                if (file.isDirectory() || !file.getName().startsWith("ScanItToOfficeHistory_")) {
                    return false;
                }
                return true;
            default:
                // Accepts any file that can be parsed
                ImageCacheEntry imageCacheEntry = new ImageCacheEntry();
                imageCacheEntry.file = null;
                imageCacheEntry.quality = 0;
                imageCacheEntry.format = null;
                // An exception from parseFile rejects the file; a normal return accepts it.
                try {
                    imageCacheEntry.parseFile(file);
                } catch (Exception unused) {
                    imageCacheEntry = null;
                }
                if (imageCacheEntry == null) {
                    valid = false;
                }
                return valid;
        }
    }
}
