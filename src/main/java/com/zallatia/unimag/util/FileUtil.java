/*
 * Reports whether external storage is mounted with read and write access.
 */
package com.zallatia.unimag.util;

import android.os.Environment;

public class FileUtil {

	public static boolean isSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
