/*
 * Acts as the second IM user over a plain socket. A daemon reader thread parses each incoming line
 * with CommandParser into a queue, send writes one line per command, and next takes messages from
 * that queue. The constructor logs in and blocks until the LOGIN reply gives the uid; if none
 * comes within 10 s, next returns null and the constructor throws.
 */
package com.valriren.taojinim;

import com.valriren.taojinim.util.CommandParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A second IM user for tests: a plain socket client speaking the protocol to the IM replacement. */
public class ImPeer {
	private final Socket socket;
	private final Writer out;
	/**
	 * Filled by the reader thread and drained by next on the test thread; the blocking queue makes
	 * that handover thread-safe.
	 */
	private final LinkedBlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<Map<String, String>>();
	public String uid;

	public ImPeer(int port, String account, String password) throws Exception {
		socket = new Socket("127.0.0.1", port);
		out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				for (String line; (line = in.readLine()) != null;) {
					received.add(CommandParser.parser(line));
				}
			} catch (Exception e) {
				// closed
			}
		});
		// A daemon thread, so a peer left open does not keep the JVM running; it ends when the
		// socket closes.
		reader.setDaemon(true);
		reader.start();
		send("cmd", "LOGIN", "account", account, "password", password);
		uid = next("LOGIN").get("fromuid");
	}

	public void send(String... keyValues) throws Exception {
		// Arguments alternate key and value, and each command is one newline-terminated line,
		// flushed at once.
		out.write(CommandParser.build(keyValues) + "\n");
		out.flush();
	}

	/** The next message with this cmd (others before it are passed over), or null after 10 s. */
	public Map<String, String> next(String cmd) throws Exception {
		// One 10 s deadline covers the whole search; skipped messages are removed and cannot be
		// found by a later call.
		long end = System.currentTimeMillis() + 10000;
		for (Map<String, String> m; (m = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (cmd.equals(m.get("cmd"))) {
				return m;
			}
		}
		return null;
	}

	public void close() throws Exception {
		socket.close();
	}
}
