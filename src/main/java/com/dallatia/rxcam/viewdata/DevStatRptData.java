package com.dallatia.rxcam.viewdata;

/**
 * A spontaneous channel report. For a status report (190) channel is the channel index and status
 * its new state; for a video-loss alarm (189) channel is the bitmask of the reported channels and
 * status the bitmask of their loss state.
 */
public class DevStatRptData {

	private int channel;
	private int status;
	private int abilities;
	private int protocolType;

	public DevStatRptData(int channel, int status, int abilities, int protocolType) {
		this.channel = channel;
		this.status = status;
		this.abilities = abilities;
		this.protocolType = protocolType;
	}

	public int getChannel() {
		return channel;
	}

	public int getStatus() {
		return status;
	}

	public int getAbilities() {
		return abilities;
	}

	public int getProtocolType() {
		return protocolType;
	}
}
