/*
 * Talks to Android's monkey tool over its line-based network protocol. connect launches monkey on
 * the device in a background thread, then opens a TCP socket to the local forwarded port and
 * checks it with "wake". Every command writes one line and reads one reply line, and a reply
 * starting with "OK" counts as success. swipe builds touch down, move and up commands along an
 * interpolated path. typeText splits text into words and spaces, and typeWithNewlines turns each
 * newline into an ENTER press.
 */
package com.brabenor.client.device;

import com.android.chimpchat.adb.LinearInterpolator;
import com.android.chimpchat.core.PhysicalButton;
import com.android.ddmlib.IDevice;
import com.brabenor.client.util.DeviceShell;
import com.brabenor.client.util.TextEncoder;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;

public class MonkeyClient {
	
	private Socket socket;
	private BufferedWriter writer;
	private BufferedReader reader;

	private int port;
	private IDevice device;

	/**
	 * Holds the device-side monkey run started by connect.
	 */
	private MonkeyProcess process;
	
	private MonkeyClient(Socket socket, BufferedWriter writer,
			BufferedReader reader) {
		this.socket = socket;
		this.writer = writer;
		this.reader = reader;
	}
	
	public MonkeyClient(int port, IDevice device) {
		this.port = port;
		this.device = device;
	}

	/**
	 * Makes three attempts, each one after a 1 s sleep, so a failure takes at least about 3 s. An
	 * attempt fails if the socket cannot open or if the "wake" reply is not exactly "OK". This
	 * check is stricter than isOk's prefix test.
	 */
	public final boolean connect() {
		process = new MonkeyProcess();
		process.start();
		for (int i = 0; i < 3; i++) {
			try {
				// Gives monkey time to start listening; an interrupt just shortens the wait.
				Thread.sleep(1000);
			} catch(InterruptedException e) {
				
			}
			
			try {
				socket = new Socket("127.0.0.1", port);
				writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			} catch (Exception e) {
				closeAll();
				continue;
			}
			
			try {
				String response = exchange("wake");
				if (!"OK".equals(response)) {
					closeAll();
					continue;
				}
			} catch (IOException e) {
				closeAll();
				continue;
			}
			
			return true;
		}
		closeAll();
		return false;
	}
	
	public final void quit() {
		try {
			exchange("quit");
		} catch (IOException e) {
			
		}
		closeAll();
	}
	
	/**
	 * closeQuietly accepts null, so this also works on fields that were never set.
	 */
	private void closeAll() {
		IOUtils.closeQuietly(reader);
		IOUtils.closeQuietly(writer);
		IOUtils.closeQuietly(socket);
	}
	
	/**
	 * Sends a line such as "touch down 10 20"; the result is true only if the reply starts with
	 * "OK".
	 */
	public final boolean touchDown(int x, int y) throws IOException {
		return sendCommand(new StringBuilder().append("touch down ").append(x).append(" ").append(y).toString());
	}

	public final boolean touchUp(int x, int y) throws IOException {
		return sendCommand(new StringBuilder().append("touch up ").append(x).append(" ").append(y).toString());
	}

	public final boolean touchMove(int x, int y) throws IOException {
		return sendCommand(new StringBuilder().append("touch move ").append(x).append(" ").append(y).toString());
	}

	public final boolean tap(int x, int y) throws IOException {
		return sendCommand(new StringBuilder().append("tap ").append(x).append(" ").append(y).toString());
	}

	public final boolean press(String key) throws IOException {
		return sendCommand(new StringBuilder().append("press ").append(key).toString());
	}

	@SuppressWarnings("unused")
	private boolean keyDown(String key) throws IOException {
		return sendCommand(new StringBuilder().append("key down ").append(key).toString());
	}
	
	@SuppressWarnings("unused")
	private boolean keyUp(String key) throws IOException {
		return sendCommand(new StringBuilder().append("key up ").append(key).toString());
	}

	/**
	 * Delimiters are returned as tokens, so "ab\ncd" becomes "type ab", an ENTER press, then "type
	 * cd". The method stops and returns false at the first reply that is not OK.
	 */
	private boolean typeWithNewlines(String text) throws IOException {
		String curToken;
		StringTokenizer tokenizer = new StringTokenizer(text, "\n", true);
		while (tokenizer.hasMoreTokens()) {
			curToken = tokenizer.nextToken();
			if ("\n".equals(curToken)) {
				boolean result = press(PhysicalButton.ENTER.getKeyName());
				if (!result) {
					return false;
				}
			} else {
				boolean result = sendCommand(new StringBuilder().append("type ").append(curToken).toString());
				if (!result) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The path runs from (x1, y1) to (x2, y2) in the given number of steps, ms / steps apart.
	 */
	public final void swipe(int x1, int y1, int x2, int y2, int steps, long ms) {
		// start sends touch down and then a move at the first point, each step sends a move and
		// sleeps ms / steps, and end sends a move and then touch up. For example, ms 300 and steps
		// 4 give 75 ms per step. IOExceptions are swallowed, so the swipe keeps going after a
		// failed command.
		new LinearInterpolator(steps).interpolate(new LinearInterpolator.Point(x1, y1), new LinearInterpolator.Point(x2, y2), new LinearInterpolator.Callback() {
			public final void step(LinearInterpolator.Point point) {
				try {
					touchMove(point.getX(), point.getY());
				} catch (IOException e1) {

				}
				try {
					Thread.sleep(ms / steps);
				} catch (InterruptedException e) {

				}
			}

			public final void start(LinearInterpolator.Point point) {
				try {
					touchDown(point.getX(), point.getY());
					touchMove(point.getX(), point.getY());
				} catch (IOException e) {

				}
				try {
					Thread.sleep(1L);
				} catch (InterruptedException e) {

				}
			}

			public final void end(LinearInterpolator.Point point) {
				try {
					touchMove(point.getX(), point.getY());
					touchUp(point.getX(), point.getY());
				} catch (IOException e) {

				}
			}
		});
	}

	private boolean sendCommand(String command) throws IOException {
		// Locks on this so one thread's command and its reply line are not interleaved with
		// another thread's.
		synchronized (this) {
			String	response = exchange(command);
			return isOk(response);
		}
	}

	/**
	 * The command is trimmed, sent with a newline and flushed, then the call blocks for one reply
	 * line. The reply is null once the stream ends.
	 */
	private String exchange(String command) throws IOException {
		command = command.trim();
		writer.write(command + "\n");
		writer.flush();
		return reader.readLine();
	}

	/**
	 * Prefix match, so both "OK" and "OK:..." count as success, while null does not.
	 */
	private static boolean isOk(String result) {
		if (result == null) {
			return false;
		}
		if (result.startsWith("OK")) {
			return true;
		}
		return false;
	}

	final class MonkeyProcess extends Thread {

		private MonkeyClient owner;
		
		MonkeyProcess() {
			super();
			owner = MonkeyClient.this;
		}

		public final void run() {
			
			// The shell call returning is treated as monkey having ended; its output is printed.
			String result = DeviceShell.execute(owner.device, "monkey --port 12346");
			System.out.println(new StringBuilder().append("i have been died, reason = ").append(result).toString());
		}
		
	}
	
	public MonkeyClient() {
		
	}
	
	/**
	 * "hi  there" becomes word "hi", space, space, word "there". Each space is sent as a
	 * KEYCODE_SPACE press, and each word is passed through TextEncoder.encode and then typed. Null
	 * or empty text sends nothing.
	 */
	public final void typeText(String text) throws Exception {
		char[] chars;
		if (text == null || "".equals(text)) {
			return;
		}
		
		chars = text.toCharArray();
		
		StringBuilder word = new StringBuilder();
		
		List list = new ArrayList();
		for (char c : chars) {
			if (c == ' ') {
				if (word.length() != 0) {
					TextSegment modelWord = new TextSegment();
					modelWord.setType(1);
					modelWord.setText(word.toString());
					list.add(modelWord);
					word.delete(0, word.length());
				}
				TextSegment space = new TextSegment();
				space.setType(0);
				list.add(space);
			} else {
				word.append(c);
			}
		}
		
		if (word.length() != 0) {
			TextSegment modelWord = new TextSegment();
			modelWord.setType(1);
			modelWord.setText(word.toString());
			list.add(modelWord);
			word.delete(0, word.length());
		}

		
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			TextSegment model = (TextSegment) iterator.next();
			// Typing stops at the first command the device does not acknowledge.
			if (model.getType() == 0) {
				if (!press("KEYCODE_SPACE")) {
					throw new IOException("not acknowledged: KEYCODE_SPACE");
				}
			} else {
				String toSend = TextEncoder.encode(model.getText());
				if (!typeWithNewlines(toSend)) {
					throw new IOException("not acknowledged: " + toSend);
				}
			}
		}
		
	}
	
	/**
	 * Does nothing when Desktop or its BROWSE action is unsupported; IOException and
	 * NullPointerException are swallowed.
	 */
	public static void openUrl(String url) {
		if (Desktop.isDesktopSupported()) {
			try {
				URI uri = URI.create(url);
				Desktop dt = Desktop.getDesktop();
				if (dt.isSupported(Desktop.Action.BROWSE))
					dt.browse(uri);
			} catch (NullPointerException e) {
			} catch (IOException e) {

			}
		}

	}
	
}
