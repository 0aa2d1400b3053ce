/*
 * Hands out local ports by binding a ServerSocket to port 0 and recording the port the system
 * chose, so the two getters never return the same port twice.
 */
package com.brabenor.client.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

/**
 * Free local ports for the image and monkey forwards, none handed out twice.
 */
public final class PortAllocator {
	private static PortAllocator instance = new PortAllocator();

	private Set used = new HashSet();

	public static PortAllocator getInstance() {
		return instance;
	}

	public int getImagePort() {
		return freePort();
	}

	public int getMonkeyPort() {
		return freePort();
	}

	private synchronized int freePort() {
		while (true) {
			try (ServerSocket socket = new ServerSocket(0)) {
				// The socket is closed on leaving the block; a port already handed out is skipped
				// by trying again.
				if (used.add(Integer.valueOf(socket.getLocalPort()))) {
					return socket.getLocalPort();
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
