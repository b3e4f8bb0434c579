/*
 * Stores one ConfigParameter with Java object streams under a fixed file name in
 * Context.getFilesDir(). Saving overwrites the earlier file, and reading turns every failure into
 * null after logging a warning.
 */
package com.zallatia.unimag.util;

import android.content.Context;

import com.zallatia.unimag.autoconfig.ConfigParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the config AutoConfig found, serialized in the app's private files folder.
 */
public class ConfigFileUtil {

	private static final String LOG_TAG = "AutoConfig";
	private static final String CONFIG_FILE_NAME = "unimag_autoconfig.ser";

	/**
	 * The saved config, or null when none was saved or it cannot be read.
	 */
	public static ConfigParameter getConfigFromSavedFile(Context context) {
		File file = new File(context.getFilesDir(), CONFIG_FILE_NAME);
		if (!file.exists())
			return null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// The stored object must be a ConfigParameter; any other class raises
			// ClassCastException, which is caught below like the I/O and deserialization errors.
			return (ConfigParameter) in.readObject();
		} catch (Exception e) {
			Log.w(LOG_TAG, "Cannot read the saved config: " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) { ; }
			}
		}
	}

	/**
	 * I/O errors reach the caller, and the stream is closed even when writeObject throws.
	 */
	public static void saveConfigToFile(Context context, ConfigParameter config) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(new File(context.getFilesDir(), CONFIG_FILE_NAME)));
		try {
			out.writeObject(config);
		} finally {
			out.close();
		}
	}
}
