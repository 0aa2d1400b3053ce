package com.brabenor.client;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.BundleContext;

/**
 * The bundle's activator.
 */
public class Activator extends Plugin {
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault returns null before start and after stop.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault gives null once the bundle starts stopping.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * An image descriptor of a file of this bundle, found through the class path so it works in
	 * and out of OSGi.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return ImageDescriptor.createFromURL(Activator.class.getResource("/" + path));
	}
}
