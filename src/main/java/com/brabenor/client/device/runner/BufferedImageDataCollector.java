package com.brabenor.client.device.runner;

import com.brabenor.client.device.ImageDataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Reads the capture binary's stream through the forwarded local port: its banner, then frames of
 * a 4-byte little-endian length and a JPEG, each handed to the source while it runs.
 */
public class BufferedImageDataCollector extends Thread {
	private ImageDataSource source;

	public BufferedImageDataCollector(ImageDataSource source) {
		super("image collector");
		this.source = source;
	}

	@Override
	public void run() {
		boolean started = false;
		// Up to 20 tries, 200 ms apart (about 4 s), while the forwarded port may not be listening
		// yet; after frames have started, any error ends the thread.
		for (int attempt = 0; attempt < 20; attempt++) {
			try (Socket socket = new Socket("127.0.0.1", source.getLocalPort())) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				// banner: version, its own length, then the rest of it
				in.readUnsignedByte();
				// The length byte counts the two bytes already read: a length of 24 leaves 22 to
				// skip.
				in.skipNBytes(in.readUnsignedByte() - 2);
				while (true) {
					synchronized (this) {
						while (source.isWaiting()) {
							// Whoever clears the waiting state must notify on this thread.
							wait();
						}
					}
					if (source.isRunning()) {
						started = true;
					} else if (started) {
						return;
					}
					// readInt is big-endian, so the bytes are reversed: 10 00 00 00 gives 16.
					byte[] frame = new byte[Integer.reverseBytes(in.readInt())];
					in.readFully(frame);
					source.dispatch(frame);
				}
			} catch (IOException e) {
				if (started) {
					return;
				}
			} catch (InterruptedException e) {
				return;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
