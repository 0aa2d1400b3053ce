package com.brabenor.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts stubs/BrabenorServer.java on a free port and points the JVM's proxy settings at it.
 */
public final class ServerStandIn {
	private static Process process;
	private static final List<String> requests = new ArrayList<>();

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
		Thread drain = new Thread(() -> out.lines().forEach(line -> {
			synchronized (requests) {
				requests.add(line);
			}
		}));
		drain.setDaemon(true);
		drain.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** The requests the stand-in has printed, e.g. "POST www.brabenor.com/rest/getPrincipal [brabenor_token]". */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public static synchronized void stop() {
		if (process != null) {
			process.destroy();
			process = null;
		}
	}
}
