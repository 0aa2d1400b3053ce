/*
 * Runs the client from splash screen to exit. A background thread posts a version status to the
 * splash screen, loads the version code and closes the splash, while the main thread opens the
 * splash. If the login window reports success, the main window is built and the UI refresh and
 * update threads are started before it opens. The display is disposed on both paths before the
 * method returns.
 */
package com.brabenor.client;

import com.brabenor.client.devicelist.MainFrame;
import com.brabenor.client.devicelist.SplashScreen;
import com.brabenor.client.i18n.Messages;
import com.brabenor.client.ui.DialogManager;
import com.brabenor.client.ui.refresh.UiRefreshThread;
import com.brabenor.client.ui2.LoginWindow;
import com.brabenor.client.update.UpdateThread;
import com.brabenor.client.update.VcodeStore;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The client's start: splash, login, main window.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) {
		Display display = Display.getDefault();
		final SplashScreen splash = new SplashScreen();
		// The version code loads off the UI thread, and this thread closes the splash screen when
		// loading is done.
		new Thread(new Runnable() {
			@Override
			public final void run() {
				splash.setStatus(Messages.getString("ui.splash.version"));
				VcodeStore.loadVersionCode();
				splash.close();
			}
		}, "splash").start();
		splash.open();

		// On a failed or cancelled login no main window is made, and the code goes straight on to
		// dispose the display.
		if (new LoginWindow(display).openAndWait()) {
			MainFrame frame = new MainFrame(display);
			// Closing the main window also asks the DialogManager to close its dialogs.
			frame.addListener(SWT.Close, new Listener() {
				public void handleEvent(Event e) {
					DialogManager.getInstance().closeAll();
				}
			});
			new UiRefreshThread().start();
			UpdateThread updateThread = new UpdateThread();
			// As a daemon thread it does not keep the JVM alive once the other threads end.
			updateThread.setDaemon(true);
			updateThread.start();
			frame.open();
		}
		display.dispose();
		// the application has ended: Equinox, started with java -jar, shuts down and exits too
		System.setProperty("osgi.noShutdown", "false");
		return IApplication.EXIT_OK;
	}

	public void stop() {
	}
}
