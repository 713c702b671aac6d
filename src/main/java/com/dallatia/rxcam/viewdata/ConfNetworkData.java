/*
 * Carries network settings as plain mutable fields, each with one getter and one setter. No method
 * checks a value, so the mode codes, port ranges and array lengths are up to the caller. A new
 * instance has networkMode 0 (DHCP), zero ports and null arrays until they are set.
 */
package com.dallatia.rxcam.viewdata;

/**
 * A device's network parameters as SCDevice.getNetworkParameter gives them and
 * setNetworkParameter takes them. Addresses are 4 bytes (a.b.c.d), texts UTF-8 bytes.
 */
public class ConfNetworkData {

	private int networkMode; // 0 DHCP, 1 PPPoE, 2 static IP, 3 3G
	private int port; // client (media) port
	private int webPort; // HTTP port
	private int mobilePort; // mobile client port
	/**
	 * Arrays are held by reference: the setter stores the caller's array and the getter returns
	 * that same array, so a later change to it changes this object. AppUtil.IPStrToByte and
	 * byteToIPStr convert these 4-byte values to and from "a.b.c.d".
	 */
	private byte[] ipAddress;
	private byte[] netMask;
	private byte[] gateway;
	private byte[] dns1;
	private byte[] dns2;
	private int useUPNP; // 0 off, 1 on
	/**
	 * Text fields hold raw bytes rather than Strings. AppUtil.byteToUTF8Str can read them,
	 * stopping at the first NUL byte.
	 */
	private byte[] pPPOEuser;
	private byte[] password; // PPPoE password
	private byte[] apn;
	private byte[] dialCode;
	private byte[] wirelessUser;
	private byte[] wirelessPwd;

	public int getNetworkMode() {
		return networkMode;
	}

	public void setNetworkMode(int networkMode) {
		this.networkMode = networkMode;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getWebPort() {
		return webPort;
	}

	public void setWebPort(int webPort) {
		this.webPort = webPort;
	}

	public int getMobilePort() {
		return mobilePort;
	}

	public void setMobilePort(int mobilePort) {
		this.mobilePort = mobilePort;
	}

	public byte[] getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(byte[] ipAddress) {
		this.ipAddress = ipAddress;
	}

	public byte[] getNetMask() {
		return netMask;
	}

	public void setNetMask(byte[] netMask) {
		this.netMask = netMask;
	}

	public byte[] getGateway() {
		return gateway;
	}

	public void setGateway(byte[] gateway) {
		this.gateway = gateway;
	}

	public byte[] getDns1() {
		return dns1;
	}

	public void setDns1(byte[] dns1) {
		this.dns1 = dns1;
	}

	public byte[] getDns2() {
		return dns2;
	}

	public void setDns2(byte[] dns2) {
		this.dns2 = dns2;
	}

	public int getUseUPNP() {
		return useUPNP;
	}

	public void setUseUPNP(int useUPNP) {
		this.useUPNP = useUPNP;
	}

	public byte[] getpPPOEuser() {
		return pPPOEuser;
	}

	public void setpPPOEuser(byte[] pPPOEuser) {
		this.pPPOEuser = pPPOEuser;
	}

	/**
	 * This returns the PPPoE password; the wireless password is kept separately in wirelessPwd.
	 */
	public byte[] getPassword() {
		return password;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	public byte[] getApn() {
		return apn;
	}

	public void setApn(byte[] apn) {
		this.apn = apn;
	}

	public byte[] getDialCode() {
		return dialCode;
	}

	public void setDialCode(byte[] dialCode) {
		this.dialCode = dialCode;
	}

	public byte[] getWirelessUser() {
		return wirelessUser;
	}

	public void setWirelessUser(byte[] wirelessUser) {
		this.wirelessUser = wirelessUser;
	}

	public byte[] getWirelessPwd() {
		return wirelessPwd;
	}

	public void setWirelessPwd(byte[] wirelessPwd) {
		this.wirelessPwd = wirelessPwd;
	}
}
