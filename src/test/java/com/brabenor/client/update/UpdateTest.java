package com.brabenor.client.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabenor.client.ServerStandIn;
import com.brabenor.client.Ui;
import com.brabenor.client.api.LoginApi;
import com.brabenor.client.api.PcClientApi;
import com.brabenor.client.config.AppPaths;
import com.brabenor.client.devicelist.MainWindow;
import com.brabenor.client.model.UpdateInfo;
import com.brabenor.client.ui2.Session;
import com.brabenor.client.util.FileUtil;
import com.brabenor.client.util.ZipUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The recorded version, and an update offered by the server stand-in, made by the zip tool's
 * ZipUtil.zipPath, installed as UpdateThread does.
 */
class UpdateTest {
	@TempDir
	Path root;

	@BeforeEach
	void install() throws Exception {
		Files.createDirectories(root.resolve("plugins"));
		Files.write(root.resolve("plugins/com.brabenor.client_1.0.0.jar"), new byte[0]);
		System.setProperty("osgi.install.area", root.toUri().toString());
		FileUtils.deleteDirectory(new File(AppPaths.dataDirectory));
	}

	@AfterEach
	void stop() {
		System.clearProperty("osgi.install.area");
		ServerStandIn.stop();
	}

	@Test
	void firstRunRecordsThePluginsVersionLaterRunsReadTheRecord() throws Exception {
		assertEquals("1.0.0", VcodeStore.loadVersionCode());
		Files.move(root.resolve("plugins/com.brabenor.client_1.0.0.jar"), root.resolve("plugins/com.brabenor.client_2.0.0.jar"));
		assertEquals("1.0.0", VcodeStore.loadVersionCode());
	}

	@Test
	void offeredUpdateIsDownloadedUnpackedIntoTheInstallAndRecorded(@TempDir Path made) throws Exception {
		Path folder = Files.createDirectories(made.resolve("release/plugins"));
		Files.writeString(folder.resolve("com.brabenor.client_1.1.0.jar"), "new bundle");
		Files.writeString(folder.resolve("../readme.txt"), "version 1.1.0");
		String zip = made.resolve("update.zip").toString();
		ZipUtil.zipPath(made.resolve("release").toString(), zip);
		ServerStandIn.start("1.1.0", zip);
		Session.getInstance().setToken((String) ((Map) LoginApi.login("bob", "bob-pass").get("result")).get("token"));

		UpdateInfo info = PcClientApi.getRecentPcClient();
		FileUtil.download(info.getDownloadUrl(), "update.zip");
		MainWindow window = new MainWindow();
		new Updater(window, info.getVersion()).run();

		assertEquals("new bundle", Files.readString(root.resolve("plugins/com.brabenor.client_1.1.0.jar")));
		assertEquals("version 1.1.0", Files.readString(root.resolve("readme.txt")));
		assertEquals("1.1.0", VcodeStore.loadVersionCode());
		Label message = (Label) window.getChildren()[0];
		assertTrue(Ui.waitFor(() -> message.getText().contains("1.1.0"), 5000));
		window.dispose();
	}
}
