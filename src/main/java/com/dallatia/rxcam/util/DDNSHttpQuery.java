package com.dallatia.rxcam.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Resolves a DDNS id to the device's address over HTTP (blocking; run it off the UI thread).
 * The server ("host:port") comes from the system property rxcam.ddns.server;
 * GET http://server/ddns?id=ID answers 200 with "ip,port".
 */
public class DDNSHttpQuery {

	private static final int TIMEOUT_MS = 5000;

	/**
	 * Returns [ip, port], or null when no server is set, the id is unknown or the reply is not
	 * "ip,port".
	 */
	public ArrayList<String> getQueryResult(String ddnsid) {
		String server = System.getProperty("rxcam.ddns.server");
		if (server == null || ddnsid == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://" + server + "/ddns?id=" + URLEncoder.encode(ddnsid, "UTF-8"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line = reader.readLine();
			reader.close();
			String[] parts = line == null ? new String[0] : line.trim().split(",");
			if (parts.length != 2 || parts[0].trim().length() == 0) {
				return null;
			}
			Integer.parseInt(parts[1].trim());
			ArrayList<String> result = new ArrayList<String>();
			result.add(parts[0].trim());
			result.add(parts[1].trim());
			return result;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
