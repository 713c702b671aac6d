package com.example.gooanliansdk;

/**
 * SKELETON (signatures only; the P2P tunnel service stand-in replaces the bodies).
 */
public class GooLinkClient {

	public interface GooLinkCallBack {
		void onCreateCallBack(String uid, int localPort, int netMode);
	}

	public static void destroyByUID(String uid) {}
}
