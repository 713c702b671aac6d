package com.dallatia.rxcam.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the DDNS lookup service, for running the program on this machine: a tiny HTTP
 * server on the loopback interface (ephemeral port, started once by SCDevice.init) that answers
 * GET /ddns?id=NAME with 200 and the body "ip,port" of the simulated device whose DDNS name that
 * is (devices.json), 404 otherwise. It publishes its address as the system property
 * rxcam.ddns.server = "127.0.0.1:port", where the program's DDNS query reads it.
 */
final class SimDDNSServer {

	static final String PROPERTY = "rxcam.ddns.server";

	private static ServerSocket server;

	private SimDDNSServer() {
	}

	static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new IllegalStateException("DDNS stand-in cannot listen on the loopback interface", e);
		}
		System.setProperty(PROPERTY, "127.0.0.1:" + server.getLocalPort());
		final ServerSocket listening = server;
		Thread t = new Thread("rxcam-ddns") {
			@Override
			public void run() {
				while (!listening.isClosed()) {
					try (Socket s = listening.accept()) {
						answer(s);
					} catch (IOException e) {
						// a broken request only ends that connection
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	private static void answer(Socket s) throws IOException {
		s.setSoTimeout(5000);
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
		String request = in.readLine();
		for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
			// headers are not needed
		}
		String body = null;
		String[] parts = request == null ? new String[0] : request.split(" ");
		if (parts.length >= 2 && "GET".equals(parts[0]) && parts[1].startsWith("/ddns?")) {
			for (String param : parts[1].substring(6).split("&")) {
				if (param.startsWith("id=")) {
					SimDevices.Device d = SimDevices.byDdns(URLDecoder.decode(param.substring(3), "UTF-8"));
					if (d != null) {
						body = (SimDevices.isLoopback(d.address) ? "127.0.0.1" : d.address) + "," + d.port;
					}
				}
			}
		}
		byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.US_ASCII);
		OutputStream out = s.getOutputStream();
		out.write(((body == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: text/plain\r\n"
				+ "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.write(bytes);
		out.flush();
	}
}
