/*
 * Polls the server every two minutes until its latest client version differs from the locally
 * stored one. It then downloads the archive to update.zip, creates a MainWindow on the UI thread
 * and hands it, with the new version, to an Updater thread before ending. A failed download ends
 * the thread with no retry.
 */
package com.brabenor.client.update;

import com.brabenor.client.Activator;
import com.brabenor.client.api.PcClientApi;
import com.brabenor.client.model.UpdateInfo;
import com.brabenor.client.devicelist.MainWindow;
import com.brabenor.client.util.FileUtil;

import java.io.IOException;

import org.eclipse.core.runtime.ILog;
import org.eclipse.swt.widgets.Display;

/**
 * 检查客户端更新的线程
 *
 */
public final class UpdateThread extends Thread{
	private ILog log;
	public UpdateThread() {
		Activator.getDefault().getLog();
	}
	
	@Override
	public final void run() {
		
		while(true) {
			UpdateInfo updateInfo = PcClientApi.getRecentPcClient();
			String localVersion=VcodeStore.loadVersionCode();
			// A null reply counts as no new version, so polling goes on.
			String newVersion = updateInfo == null ? localVersion : updateInfo.getVersion();
			if(!localVersion.equals(newVersion)) {
				try {
					FileUtil.download(updateInfo.getDownloadUrl(), "update.zip");
				} catch (IOException e) {
					// no update is installed from a missing or partial archive
					e.printStackTrace();
					return;
				}
				
				final WindowHolder holder = new WindowHolder();
				// syncExec waits until the window is built, so holder.window is set before it
				// reaches the Updater.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public final void run() {
						holder.window = new MainWindow();
					}
				});
				Updater updater = new Updater(holder.window, newVersion);
				updater.start();
				break;
			} else {
				try {
					Thread.sleep(2 * 60 * 1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	static final class WindowHolder {
		MainWindow window;
	}
}
