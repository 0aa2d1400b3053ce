/*
 * Phone stand-in: an Android phone, which can't be had here, behind Debian's real adb. It speaks
 * adb's device protocol on a loopback port (join it with `adb connect 127.0.0.1:PORT`), answers the
 * shell commands the client sends, runs the capture binary and monkey until they are stopped, and
 * serves their sockets: localabstract:minicap (banner, then length-prefixed JPEG frames of its
 * screen) and tcp:12346 (monkey's line protocol). Every touch, key and typed word is drawn on its
 * screen and printed on standard output.
 *
 * Run: java stubs/PhoneStandIn.java PORT
 */

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class PhoneStandIn {
	static final int CNXN = 0x4e584e43, OPEN = 0x4e45504f, OKAY = 0x59414b4f, CLSE = 0x45534c43, WRTE = 0x45545257;
	static final int WIDTH = 720, HEIGHT = 1280;
	static final AtomicInteger ids = new AtomicInteger(1000);

	// the phone: its screen and its two long-running programs
	static final StringBuilder typed = new StringBuilder();
	static final List<int[]> touches = new ArrayList<>();
	static String lastKey = "";
	static volatile int screenVersion;
	static volatile Program capture;
	static volatile Program monkey;

	/** A program started by a shell command that runs until it is stopped. */
	static final class Program {
		final int pid = ids.incrementAndGet();
		final String name;
		final int frameWidth, frameHeight;
		volatile boolean running = true;

		Program(String name, int frameWidth, int frameHeight) {
			this.name = name;
			this.frameWidth = frameWidth;
			this.frameHeight = frameHeight;
		}

		synchronized void stop() {
			running = false;
			notifyAll();
		}

		synchronized void waitForEnd() throws InterruptedException {
			while (running) {
				wait();
			}
		}
	}

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("listening on " + server.getLocalPort());
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> new Connection(socket).run()).start();
		}
	}

	static void log(String line) {
		System.out.println(line);
		System.out.flush();
	}

	/** One adb transport: messages of a 24-byte header and a payload. */
	static final class Connection {
		final Socket socket;
		final OutputStream out;
		final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
		int maxData = 4096;

		Connection(Socket socket) {
			this.socket = socket;
			try {
				this.out = socket.getOutputStream();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		void run() {
			try (socket) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] header = new byte[24];
				while (true) {
					in.readFully(header);
					ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
					int command = h.getInt(), arg0 = h.getInt(), arg1 = h.getInt(), length = h.getInt();
					byte[] data = new byte[length];
					in.readFully(data);
					handle(command, arg0, arg1, data);
				}
			} catch (IOException e) {
				streams.values().forEach(Stream::closed);
			}
		}

		void handle(int command, int arg0, int arg1, byte[] data) throws IOException {
			if (command == CNXN) {
				maxData = Math.min(arg1, 256 * 1024);
				send(CNXN, 0x01000001, 256 * 1024,
						"device::ro.product.name=standin;ro.product.model=StandIn;ro.product.device=standin;\0".getBytes(StandardCharsets.UTF_8));
			} else if (command == OPEN) {
				String service = new String(data, StandardCharsets.UTF_8).replace("\0", "");
				Stream stream = new Stream(this, ids.incrementAndGet(), arg0);
				streams.put(stream.localId, stream);
				send(OKAY, stream.localId, arg0, new byte[0]);
				new Thread(() -> stream.serve(service)).start();
			} else if (command == OKAY) {
				Stream stream = streams.get(arg1);
				if (stream != null) {
					stream.okay.release();
				}
			} else if (command == WRTE) {
				Stream stream = streams.get(arg1);
				send(OKAY, arg1, arg0, new byte[0]);
				if (stream != null) {
					stream.received(data);
				}
			} else if (command == CLSE) {
				Stream stream = streams.remove(arg1);
				if (stream != null) {
					stream.closed();
				}
			}
		}

		synchronized void send(int command, int arg0, int arg1, byte[] data) throws IOException {
			int sum = 0;
			for (byte b : data) {
				sum += b & 0xff;
			}
			ByteBuffer h = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
			h.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~command);
			out.write(h.array());
			out.write(data);
			out.flush();
		}
	}

	/** One stream opened by the host on a service of the phone. */
	static final class Stream {
		final Connection connection;
		final int localId, remoteId;
		final Semaphore okay = new Semaphore(1);
		final StringBuilder input = new StringBuilder();
		volatile boolean open = true;
		volatile Program started;

		Stream(Connection connection, int localId, int remoteId) {
			this.connection = connection;
			this.localId = localId;
			this.remoteId = remoteId;
		}

		void serve(String service) {
			try {
				if (service.startsWith("shell:")) {
					write(shell(service.substring(6).trim()));
				} else if (service.equals("localabstract:minicap") && capture != null && capture.running) {
					streamFrames(capture);
				} else if (service.equals("tcp:12346") && monkey != null && monkey.running) {
					while (open && monkey.running) {
						Thread.sleep(50);
					}
				}
			} catch (Exception e) {
				// the host closed the stream
			}
			close();
		}

		void write(String text) throws IOException, InterruptedException {
			write(text.getBytes(StandardCharsets.UTF_8));
		}

		void write(byte[] data) throws IOException, InterruptedException {
			for (int from = 0; from < data.length; from += connection.maxData) {
				okay.acquire();
				if (!open) {
					throw new IOException("stream closed");
				}
				int to = Math.min(data.length, from + connection.maxData);
				connection.send(WRTE, localId, remoteId, java.util.Arrays.copyOfRange(data, from, to));
			}
		}

		void close() {
			if (open) {
				open = false;
				connection.streams.remove(localId);
				try {
					connection.send(CLSE, localId, remoteId, new byte[0]);
				} catch (IOException e) {
					// the connection is gone
				}
			}
		}

		/** The host closed the stream: a program its shell command started ends with it. */
		void closed() {
			open = false;
			okay.release();
			if (started != null) {
				started.stop();
			}
		}

		/** Input from the host: monkey's command lines. */
		void received(byte[] data) {
			input.append(new String(data, StandardCharsets.UTF_8));
			int newline;
			while ((newline = input.indexOf("\n")) >= 0) {
				String line = input.substring(0, newline).trim();
				input.delete(0, newline + 1);
				String reply = monkey(line);
				new Thread(() -> {
					try {
						write(reply + "\n");
						if (line.equals("quit")) {
							monkey.stop();
						}
					} catch (Exception e) {
						// the host closed the stream
					}
				}).start();
			}
		}

		String shell(String command) throws InterruptedException {
			log("shell " + command);
			int pipe = command.indexOf("|grep");
			if (pipe >= 0) {
				String pattern = command.substring(pipe + 5).trim().replace("\"", "");
				StringBuilder found = new StringBuilder();
				for (String line : shell(command.substring(0, pipe).trim()).split("\n")) {
					if (line.contains(pattern)) {
						found.append(line).append('\n');
					}
				}
				return found.toString();
			}
			String[] words = command.split("\\s+");
			switch (words[0]) {
			case "wm":
				return "Physical size: " + WIDTH + "x" + HEIGHT + "\n";
			case "getprop":
				return words.length > 1 ? prop(words[1]) + "\n"
						: "[ro.product.model]: [StandIn]\n[ro.build.version.sdk]: [30]\n[ro.build.version.release]: [11]\n";
			case "ps":
				StringBuilder ps = new StringBuilder("USER           PID  PPID     VSZ    RSS WCHAN            ADDR S NAME\n");
				for (Program p : new Program[] { capture, monkey }) {
					if (p != null && p.running) {
						ps.append(String.format("shell        %5d     1  100000   5000 0                   0 S %s%n", p.pid, p.name));
					}
				}
				return ps.toString();
			case "kill":
				for (Program p : new Program[] { capture, monkey }) {
					if (p != null && words.length > 1 && words[1].equals(String.valueOf(p.pid))) {
						p.stop();
						return "";
					}
				}
				return "kill: no such process\n";
			case "monkey":
				monkey = started = new Program("com.android.commands.monkey", 0, 0);
				monkey.waitForEnd();
				return "";
			default:
				if (command.contains("/data/brabenor-run")) {
					String[] size = command.replaceAll(".*@(\\d+x\\d+)/.*", "$1").split("x");
					capture = started = new Program("brabenor-run", Integer.parseInt(size[0]), Integer.parseInt(size[1]));
					capture.waitForEnd();
					log("capture stopped");
					return "";
				}
				return "/system/bin/sh: " + words[0] + ": not found\n";
			}
		}

		static String prop(String name) {
			return switch (name) {
			case "ro.product.model" -> "StandIn";
			case "ro.build.version.sdk" -> "30";
			case "ro.build.version.release" -> "11";
			default -> "";
			};
		}

		/** minicap: the banner, then each new screen as a JPEG of the requested size. */
		void streamFrames(Program capture) throws Exception {
			ByteBuffer banner = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
			banner.put((byte) 1).put((byte) 24).putInt(capture.pid).putInt(WIDTH).putInt(HEIGHT)
					.putInt(capture.frameWidth).putInt(capture.frameHeight).put((byte) 0).put((byte) 0);
			write(banner.array());
			int sent = -1;
			long sentAt = 0;
			while (open && capture.running) {
				// a new screen at once, the same one again every half second
				if (sent != screenVersion || System.currentTimeMillis() - sentAt > 500) {
					sent = screenVersion;
					sentAt = System.currentTimeMillis();
					byte[] jpeg = screen(capture.frameWidth, capture.frameHeight);
					ByteBuffer frame = ByteBuffer.allocate(4 + jpeg.length).order(ByteOrder.LITTLE_ENDIAN);
					write(frame.putInt(jpeg.length).put(jpeg).array());
				}
				Thread.sleep(50);
			}
		}
	}

	/** Carries out one monkey command on the phone. */
	static synchronized String monkey(String line) {
		log("monkey " + line);
		String[] words = line.split(" ");
		switch (words[0]) {
		case "wake":
		case "quit":
			return "OK";
		case "tap":
			touches.add(new int[] { Integer.parseInt(words[1]), Integer.parseInt(words[2]) });
			break;
		case "touch":
			touches.add(new int[] { Integer.parseInt(words[2]), Integer.parseInt(words[3]) });
			break;
		case "press":
			lastKey = words[1];
			if (words[1].equals("KEYCODE_SPACE")) {
				typed.append(' ');
			} else if (words[1].equals("KEYCODE_ENTER")) {
				typed.append('\n');
			} else if (words[1].equals("KEYCODE_DEL") && typed.length() > 0) {
				typed.setLength(typed.length() - 1);
			}
			break;
		case "type":
			// monkey's parser strips quotes; an escaped character is kept
			String text = line.substring(5);
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '\\' && i + 1 < text.length()) {
					typed.append(text.charAt(++i));
				} else if (c != '"') {
					typed.append(c);
				}
			}
			break;
		default:
			return "ERROR: unknown command";
		}
		screenVersion++;
		return "OK";
	}

	/** The screen: the typed text, the last key and the touches, scaled to the frame size. */
	static synchronized byte[] screen(int width, int height) throws IOException {
		BufferedImage screen = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = screen.createGraphics();
		g.setColor(new Color(30, 60, 90));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
		g.drawString("Phone stand-in", 40, 100);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
		g.drawString("key: " + lastKey, 40, 180);
		int y = 260;
		for (String line : typed.toString().split("\n", -1)) {
			g.drawString(line, 40, y);
			y += 50;
		}
		g.setColor(Color.ORANGE);
		for (int[] t : touches) {
			g.fillOval(t[0] - 15, t[1] - 15, 30, 30);
		}
		g.dispose();
		BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D f = frame.createGraphics();
		f.drawImage(screen, 0, 0, width, height, null);
		f.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(frame, "jpg", jpeg);
		return jpeg.toByteArray();
	}
}
