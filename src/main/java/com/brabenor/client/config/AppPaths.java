package com.brabenor.client.config;

import com.brabenor.client.util.AppDirectory;

/**
 * The application's window sizes and the paths of its files in the user's data folder.
 */
public final class AppPaths {
	public static final Integer browserWidth = Integer.valueOf(1000);
	public static final Integer browserHeight = Integer.valueOf(700);

	/**
	 * Every path is built once, when the class loads, from AppDirectory.getPath(); later changes
	 * to that folder do not move them.
	 */
	public static final String dataDirectory = AppDirectory.getPath() + "/data";
	public static final String vcodeFile = dataDirectory + "/vcode.properties";
	public static final String avatarDir = AppDirectory.getPath() + "/avatar";
	public static final String PREFERENCES_FILE = AppDirectory.getPath() + "/preferences.properties";
}
