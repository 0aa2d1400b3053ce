package com.brabenor.client.service;

import com.brabenor.client.api.PrincipalApi;

/**
 * The client's heartbeat: checks the session with the server at an interval.
 */
public final class Heartbeat extends Thread {
	private static final long INTERVAL = 60 * 1000L;

	public Heartbeat() {
		super("heartbeat");
		// A daemon, so it does not keep the JVM alive.
		setDaemon(true);
	}

	@Override
	public void run() {
		// The first check runs at once, then every 60 s; only an interrupt ends the loop.
		while (true) {
			PrincipalApi.getPrincipal();
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
