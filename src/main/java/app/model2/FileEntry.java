/*
 * Describes one file or folder by title, path and MIME type. currentPath is static, so one value
 * is shared by every entry.
 */
package app.model2;

public final class FileEntry {
   public static String currentPath;
   public final String title;
   public final String path;
   public final String mimeType;
   public final boolean folder;

   public FileEntry(String title, String path, String mimeType, boolean folder) {
      this.title = title;
      this.path = path;
      this.mimeType = mimeType;
      this.folder = folder;
   }
}
