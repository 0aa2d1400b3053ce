package com.brabenor.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in of stubs/ run on a free loopback port; the lines it prints are kept.
 */
public final class StandIn {
	public final int port;
	private final Process process;
	private final List<String> lines = new ArrayList<>();

	public StandIn(String source, String... args) throws Exception {
		// The free port is found here and passed to the child as its first argument.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Runs the source file directly with the current JVM's java launcher, headless.
		List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.awt.headless=true", source, String.valueOf(port)));
		command.addAll(List.of(args));
		// Errors are merged into the output, so they show up in lines().
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		out.readLine(); // "listening on PORT"
		Thread reader = new Thread(() -> out.lines().forEach(line -> {
			synchronized (lines) {
				lines.add(line);
			}
		}));
		// A daemon, so the reader never keeps the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	public List<String> lines() {
		synchronized (lines) {
			// A copy, so callers can iterate while the reader keeps adding.
			return new ArrayList<>(lines);
		}
	}

	/** Ends the stand-in and waits until its port is closed. */
	public void stop() {
		process.destroy();
		// Waits for the process to exit, so the port is free again.
		process.onExit().join();
	}
}
