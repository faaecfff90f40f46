/*
 * Deletes cached image files from one directory: each file that passes the form file filter is
 * parsed as an ImageCacheEntry, and only files whose names parse are deleted.
 */
package app.camera;

import android.content.Context;
import android.graphics.Bitmap;

import com.milerio.android.bluescanner.inputform.FormFileFilter;

import java.io.File;

public final class ImageCache {

	public static ImageCache instance;

	public static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG;
	
	public final File directory;
	public final Context context;
	
	public ImageCache(Context context, File directory) {
		this.context = (context != null) ? context.getApplicationContext() : null;
		this.directory = directory;
	}
	
	public void deleteAll() {
		FormFileFilter fileFilter = new FormFileFilter(4);
		File[] objs = directory.listFiles(fileFilter);
		ImageCacheEntry[] result = null;
		if(objs != null) {
			int size = 0;
			result = new ImageCacheEntry[objs.length];
			for(File file: objs) {
				ImageCacheEntry obj = new ImageCacheEntry();
				try {
					obj.parseFile(file);
				} catch(Exception e) {
					// Any parse failure, including a name with too few underscore fields, leaves a
					// null slot, so the second loop skips that file and it stays on disk.
					obj = null;
				}
				result[size] = obj;
				size++;
			}
		}
		
		if(result != null) {
			for(ImageCacheEntry entry: result) {
				if(entry == null) {
					continue;
				}
				File fs = new File(entry.file.getAbsolutePath());
				fs.delete();
			}
		}
	}
	
}
