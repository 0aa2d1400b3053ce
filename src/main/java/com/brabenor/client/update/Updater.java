/*
 * A thread that unpacks update.zip from the data directory, writes each entry under the install
 * folder given by AppDirectory.getRootPath, saves the version under the key vcode and reports the
 * result to the MainWindow.
 */
package com.brabenor.client.update;

import com.brabenor.client.config.AppPaths;
import com.brabenor.client.devicelist.MainWindow;
import com.brabenor.client.i18n.Messages;
import com.brabenor.client.util.AppDirectory;
import com.brabenor.client.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

/**
 * Installs the downloaded update: unpacks it into the install folder and records its version.
 */
public final class Updater extends Thread {
	private MainWindow window;
	private String version;

	public Updater(MainWindow window, String version) {
		super("updater");
		this.window = window;
		this.version = version;
	}

	@Override
	public void run() {
		try {
			Iterator entities = ZipUtil.unzipStream(AppPaths.dataDirectory,
					new FileInputStream(new File(AppPaths.dataDirectory, "update.zip"))).iterator();
			while (entities.hasNext()) {
				ZipUtil.ZipEntity entity = (ZipUtil.ZipEntity) entities.next();
				FileUtils.writeByteArrayToFile(new File(AppDirectory.getRootPath(), entity.getFileName()), entity.getData());
			}
			// The version is saved only after every entry has been written.
			VcodeStore.saveVersionCode("vcode", version);
			window.finished(Messages.get("ui.update.done", version));
		} catch (Exception e) {
			window.finished(Messages.get("ui.update.failed", e.getMessage()));
		}
	}
}
