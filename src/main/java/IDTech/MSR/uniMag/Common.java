package IDTech.MSR.uniMag;

import android.content.Context;

import java.io.File;

/**
 * Shared helpers: hex text of reader data and the folders the SDK writes to.
 */
public class Common {

	/**
	 * Two lowercase hex digits per byte with no separator, so {0x02, 0x1A} gives "021a". A null
	 * array gives null.
	 */
	public static String getHexStringFromBytes(byte[] data) {
		if (data == null)
			return null;
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			hex.append(String.format("%02x", data[i] & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * The app's private files folder, ending with a separator so a file name can be appended.
	 */
	public static String getLocalFilePath(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator;
	}

	/**
	 * The app's folder on external storage (the private files folder when there is none), without
	 * a trailing separator.
	 */
	public static String getMyStorageFilePath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null)
			dir = context.getFilesDir();
		return dir.getAbsolutePath();
	}

	public static boolean isFileExist(String fileName) {
		return new File(fileName).exists();
	}
}
