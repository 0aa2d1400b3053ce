/*
 * Works out the installed client version. A stored vcode properties file takes precedence. Without
 * it, the version is read from the name of a plugin in the plugins folder and written to that file
 * for next time. An empty string comes back when no version is found, and failures to save are
 * ignored.
 */
package com.brabenor.client.update;

import com.brabenor.client.api.PcClientApi;
import com.brabenor.client.config.AppPaths;
import com.brabenor.client.model.UpdateInfo;
import com.brabenor.client.util.AppDirectory;
import com.brabenor.client.util.PropertiesFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.Properties;

public final class VcodeStore {
	public static String loadVersionCode() {
		String vcode = null;
		File dataDirectory = new File(AppPaths.dataDirectory);
		//判断用户是否是第一次使用这个程序
		if(!(dataDirectory.exists() || dataDirectory.isDirectory())) {
			dataDirectory.mkdir();
			//从插件版本文件得到版本号
			vcode = findPluginVersion("com.brabenor.client");
			if(vcode == null || "".equals(vcode)) {
				return "";
			} else {
				try {
					//写入到配置文件
					saveVersionCode("vcode", vcode);
				} catch (Exception e) {
				}
				return vcode;
			}
		} else {
			//判断版本文件是否存在
			File vcodeFile = new File(AppPaths.vcodeFile);
			if(vcodeFile.exists()){
				// Yields null if the file lacks a vcode key.
				return readVersionCode();
			} else {
				vcode = findPluginVersion("com.brabenor.client");
				
				if(vcode == null || "".equals(vcode)) {
					return "";
				} else {
					try {
						//写入到配置文件
						saveVersionCode("vcode", vcode);
					} catch (Exception e) {
					}
					return vcode;
				}
			}
		}
	}
	
	public static UpdateInfo getUpdateInfo() {
		return PcClientApi.getRecentPcClient();
	}
	
	private static String findPluginVersion(final String prefix) {
		File fp = new File(AppDirectory.getRootPath(), "plugins");
	    
	    // The filter gets bare entry names, so new File(name).getName() leaves them unchanged.
	    String[] lists = fp.list(new FilenameFilter() {
			@Override
			public final boolean accept(File dir, String name) {
				File curFile = new File(name);
                String curName = curFile.getName();
                if(curName.startsWith(prefix + "_")) {
                	return true;
                }
				return false;
			}
		}); 
	    
	    if(lists.length<=0){
	    	return "";
	    }
	    // File.list gives no set order, so with several matching plugins the first one listed is
	    // used.
	    String fileName = lists[0];
	    // Takes the text from the first underscore to the last dot: com.brabenor.client_1.2.3.jar
	    // gives 1.2.3.
	    return fileName.substring(fileName.indexOf("_")+1, fileName.lastIndexOf("."));
	}
	
	private static String readVersionCode() {
		Properties properties = PropertiesFiles.load(AppPaths.vcodeFile);
		return properties.getProperty("vcode");
	}
	
	@SuppressWarnings("resource")
	static void saveVersionCode(String key, String value) throws Exception {
		File vcodeFile = new File(AppPaths.vcodeFile);
		if(!vcodeFile.exists()) {
			vcodeFile.createNewFile();
		}
		Properties properties = new Properties();
		properties.setProperty(key, value);
		FileOutputStream o =new FileOutputStream(vcodeFile);
		properties.store(o, "write properties by brabenor");
		o.close();
	}
}
