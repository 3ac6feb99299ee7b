/*
 * Builds directory paths under external storage for this application, each ending in a separator.
 */
package sk.galsato.esocrm.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import sk.galsato.esocrm.R;

public class FileUtil {

	public static String getEsoCrmExDir(Context ctx) {
		return new StringBuffer().append(Environment.getExternalStorageDirectory())
				.append(File.separator)
				.append("Android").append(File.separator)
				.append("data").append(File.separator)
				.append(ctx.getString(R.string.applicationId)).append(File.separator)
				.toString();
	}

	public static String getImageGalleryDir(Context ctx, String table) {
		StringBuffer path = new StringBuffer();

		// From Android 10 (API 29) the app-specific Pictures directory is used; earlier versions
		// use <root>/Android/data/<applicationId>/files, so table OBJ gives .../files/OBJ/.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			path.append(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
		} else {
			path.append(FileUtil.getEsoCrmExDir(ctx)).append("files");
		}

		return path.append(File.separator)
				.append(table)
				.append(File.separator)
				.toString();
	}
}
