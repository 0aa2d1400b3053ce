package com.brabenor.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and writes properties files; a missing file reads as empty.
 */
public final class PropertiesFiles {
	public static Properties load(String file) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			// a missing or unreadable file reads as empty
		}
		return properties;
	}

	/**
	 * Synchronized so concurrent writers in this JVM do not lose each other's keys; the whole file
	 * is read, changed and rewritten.
	 */
	public static synchronized void setProperty(String file, String key, String value) throws IOException {
		Properties properties = load(file);
		properties.setProperty(key, value);
		// A bare file name has no parent folder.
		File parent = new File(file).getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			// store rewrites the whole file and still writes a date comment line.
			properties.store(out, null);
		}
	}
}
