/*
 * Checks the command lines MonkeyClient writes. A local server socket thread plays monkey's part:
 * it records each line it receives and answers OK. Each test connects a new client first and quits
 * it afterwards.
 */
package com.brabenor.client.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The commands MonkeyClient sends, read by a socket that answers OK to each line as monkey does.
 */
class MonkeyClientTest {
	private final List<String> lines = new ArrayList<>();
	private ServerSocket server;
	private MonkeyClient client;

	@BeforeEach
	void connect() throws Exception {
		server = new ServerSocket(0);
		Thread monkey = new Thread(() -> {
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					// The list is filled by the socket thread, so additions are synchronized.
					synchronized (lines) {
						lines.add(line);
					}
					out.println("OK");
				}
			} catch (Exception e) {
				// closed
			}
		});
		monkey.start();
		client = new MonkeyClient(server.getLocalPort(), null);
		assertTrue(client.connect());
	}

	@AfterEach
	void close() throws Exception {
		client.quit();
		server.close();
	}

	@Test
	void typedTextKeepsSpacesNewlinesAndQuotes() throws Exception {
		client.typeText("say  \"hi\"\nok");
		// The connection first sends wake. Each space becomes its own KEYCODE_SPACE press and the
		// newline a KEYCODE_ENTER press, while quotes are escaped inside the typed word.
		assertEquals(List.of("wake", "type say", "press KEYCODE_SPACE", "press KEYCODE_SPACE", "type \\\"hi\\\"",
				"press KEYCODE_ENTER", "type ok"), lines);
	}

	@Test
	void swipeRunsFromTheStartPointInTheGivenSteps() {
		long start = System.currentTimeMillis();
		client.swipe(10, 20, 50, 100, 4, 100);
		// The points run in four equal steps of 10,20 per step from 10,20 to 50,100, after an
		// initial move at the start point. The elapsed time is only required to reach 75 of the
		// 100 ms asked.
		assertTrue(System.currentTimeMillis() - start >= 75);
		assertEquals(List.of("wake", "touch down 10 20", "touch move 10 20", "touch move 20 40", "touch move 30 60",
				"touch move 40 80", "touch move 50 100", "touch up 50 100"), lines);
	}
}
