package com.brabenor.client.util;

import com.brabenor.client.config.AppPaths;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

/**
 * Saves what a URL serves into a file.
 */
public final class FileUtil {

	/**
	 * Saves the URL's content as fileName in the data directory.
	 */
	public static void download(String url, String fileName) throws IOException {
		// The data directory comes from AppPaths.
		saveFile(url, fileName, AppPaths.dataDirectory);
	}

	public static void saveFile(String url, String fileName, String dir) throws IOException {
		// Creates missing parent folders and replaces an existing file.
		FileUtils.copyURLToFile(new URL(url), new File(dir, fileName));
	}
}
