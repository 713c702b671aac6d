package com.example.gooanliansdk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.dallatia.rxcam.network.SimDevices;

/**
 * Stand-in for the GooLink P2P tunnel service, for running the program on this machine. A tunnel
 * to a device uid (a "GL..." uid of a simulated device in devices.json) reserves a local loopback
 * port; its outcome goes to the registered callback as (uid, localPort, netMode: 1 direct, 2 relay
 * as the data file says), or (uid, 0, 0) for a uid no device has. The SDK stand-in (SCDevice) maps
 * a login to 127.0.0.1:localPort back to the tunnel's device. Nothing is forwarded.
 */
public class GooLinkClient {

	public interface GooLinkCallBack {
		void onCreateCallBack(String uid, int localPort, int netMode);
	}

	private static volatile GooLinkCallBack callBack;
	private static final Map<String, ServerSocket> tunnels = new HashMap<>();
	private static ScheduledExecutorService executor;

	/** The receiver of every tunnel's outcome (the program hands in DevicesManager at init). */
	public static void setCallBack(GooLinkCallBack callBack) {
		GooLinkClient.callBack = callBack;
	}

	/**
	 * Opens (or reuses) the tunnel to uid. The outcome arrives on the service's thread: after about
	 * 0.1 s when the device is known, after about 1 s of trying otherwise.
	 */
	public static int createTunnel(final String uid) {
		final int netMode = SimDevices.gooLinkNetMode(uid);
		int localPort = 0;
		if (netMode > 0) {
			synchronized (tunnels) {
				ServerSocket s = tunnels.get(uid);
				if (s == null) {
					try {
						s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
					} catch (IOException e) {
						return -1;
					}
					tunnels.put(uid, s);
				}
				localPort = s.getLocalPort();
			}
		}
		final int port = localPort;
		executor().schedule(new Runnable() {
			@Override
			public void run() {
				GooLinkCallBack cb = callBack;
				if (cb != null) {
					cb.onCreateCallBack(uid, port, port > 0 ? netMode : 0);
				}
			}
		}, port > 0 ? 100 : 1000, TimeUnit.MILLISECONDS);
		return 0;
	}

	/** The uid of the open tunnel listening on localPort, or null. */
	public static String uidOfLocalPort(int localPort) {
		synchronized (tunnels) {
			for (Map.Entry<String, ServerSocket> e : tunnels.entrySet()) {
				if (e.getValue().getLocalPort() == localPort) {
					return e.getKey();
				}
			}
		}
		return null;
	}

	public static void destroyByUID(String uid) {
		synchronized (tunnels) {
			ServerSocket s = tunnels.remove(uid);
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}
	}

	/** Closes every tunnel and stops the service's thread. */
	public static void deinit() {
		String[] uids;
		synchronized (tunnels) {
			uids = tunnels.keySet().toArray(new String[0]);
		}
		for (String uid : uids) {
			destroyByUID(uid);
		}
		synchronized (GooLinkClient.class) {
			if (executor != null) {
				executor.shutdownNow();
				executor = null;
			}
		}
	}

	private static synchronized ScheduledExecutorService executor() {
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, "goolink-tunnel");
				t.setDaemon(true);
				return t;
			});
		}
		return executor;
	}
}
