package com.brabenor.client.util;

import java.io.File;
import java.net.URI;

/**
 * The user's data folder and the install folder (the one holding plugins/).
 */
public final class AppDirectory {

	/**
	 * The user's data folder, created when missing.
	 */
	public static String getPath() {
		File dir = new File(System.getProperty("user.home"), ".brabenor");
		// mkdirs does nothing when the folder already exists.
		dir.mkdirs();
		return dir.getPath();
	}

	/**
	 * The install folder: Equinox's install area, else the working folder.
	 */
	public static String getRootPath() {
		String area = System.getProperty("osgi.install.area");
		if (area == null) {
			return System.getProperty("user.dir");
		}
		// A file: URL is turned into a path, spaces escaped first so URI.create accepts them:
		// "file:/opt/my app/" gives "/opt/my app". Other values are returned as they are.
		return area.startsWith("file:") ? new File(URI.create(area.replace(" ", "%20"))).getPath() : area;
	}
}
