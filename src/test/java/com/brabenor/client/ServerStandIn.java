package com.brabenor.client;

import java.util.List;

/**
 * Runs stubs/BrabenorServer.java and points the JVM's proxy settings at it.
 */
public final class ServerStandIn {
	private static StandIn server;

	/** Offers the newest version, 1.0.0 unless given, and the update zip if given. */
	public static synchronized void start(String... update) throws Exception {
		stop();
		// Arguments are the offered version and the update zip path, empty when none.
		server = new StandIn("stubs/BrabenorServer.java", "stubs/server", update.length > 0 ? update[0] : "1.0.0",
				update.length > 1 ? update[1] : "");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port));
	}

	/** The requests the stand-in has printed, e.g. "POST www.brabenor.com/rest/getPrincipal [brabenor_token]". */
	public static List<String> requests() {
		return server.lines();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}
}
