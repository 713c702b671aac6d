package com.example.gooanliansdk;

/**
 * SKELETON (signatures only; the P2P tunnel service stand-in replaces the bodies).
 */
public class GooLinkClient {

	public interface GooLinkCallBack {
		void onCreateCallBack(String uid, int localPort, int netMode);
	}

	/** The receiver of every tunnel's outcome (the program hands in DevicesManager at init). */
	public static void setCallBack(GooLinkCallBack callBack) {}

	public static void destroyByUID(String uid) {}
}
