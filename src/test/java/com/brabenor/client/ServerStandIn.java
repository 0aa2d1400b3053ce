package com.brabenor.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Starts stubs/BrabenorServer.java on a free port and points the JVM's proxy settings at it.
 */
public final class ServerStandIn {
	private static Process process;

	public static synchronized void start(String... updateArgs) throws Exception {
		stop();
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String[] command = { new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/BrabenorServer.java",
				String.valueOf(port), "stubs/server", updateArgs.length > 0 ? updateArgs[0] : "1.0.0",
				updateArgs.length > 1 ? updateArgs[1] : "" };
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		out.readLine(); // "listening on PORT"
		Thread drain = new Thread(() -> out.lines().forEach(line -> { }));
		drain.setDaemon(true);
		drain.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static synchronized void stop() {
		if (process != null) {
			process.destroy();
			process = null;
		}
	}
}
