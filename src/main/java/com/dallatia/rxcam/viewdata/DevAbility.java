package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;

/**
 * A device's abilities: each flag is true when any of its channels has it, and the per-channel
 * abilities are kept in channel order.
 */
public class DevAbility extends ChannelAbility {

	private ArrayList<ChannelAbility> chnAbilityList = new ArrayList<ChannelAbility>();

	public ArrayList<ChannelAbility> getChnAbilityList() {
		return chnAbilityList;
	}
}
