/*
 * Holds a channel's flags as plain mutable booleans, each with one getter and one setter. Nothing
 * here decodes the ability bits, so a caller must set every flag from the status report itself. A
 * new instance reports every ability as false and the channel as offline until its setters are
 * called, because boolean fields default to false.
 */
package com.dallatia.rxcam.viewdata;

/**
 * What one channel can do, from the ability bits of its status report (Intents ABILITY_TYPE_*),
 * plus whether it is online.
 */
public class ChannelAbility {

	/**
	 * This is the online state, not an ability: isStatus() returning true means the channel is
	 * online.
	 */
	private boolean status;
	private boolean mainStreamAbility;
	private boolean subStreamAbility;
	private boolean snapStreamAbility;
	/**
	 * Capitalized names such as OSDAbility, IOAbility, PTZAbility and TIIPCAbility produce
	 * accessors like isOSDAbility and setTIIPCAbility. Renaming one of these fields means renaming
	 * its accessors and every caller.
	 */
	private boolean OSDAbility;
	private boolean colorAbility;
	private boolean timeAbility;
	private boolean coverAbility;
	private boolean motionSetAbility;
	private boolean motionAreaAbility;
	private boolean IOAbility;
	private boolean PTZAbility;
	private boolean imageAbility;
	private boolean TIIPCAbility;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isMainStreamAbility() {
		return mainStreamAbility;
	}

	public void setMainStreamAbility(boolean mainStreamAbility) {
		this.mainStreamAbility = mainStreamAbility;
	}

	public boolean isSubStreamAbility() {
		return subStreamAbility;
	}

	public void setSubStreamAbility(boolean subStreamAbility) {
		this.subStreamAbility = subStreamAbility;
	}

	public boolean isSnapStreamAbility() {
		return snapStreamAbility;
	}

	public void setSnapStreamAbility(boolean snapStreamAbility) {
		this.snapStreamAbility = snapStreamAbility;
	}

	public boolean isOSDAbility() {
		return OSDAbility;
	}

	public void setOSDAbility(boolean OSDAbility) {
		this.OSDAbility = OSDAbility;
	}

	public boolean isColorAbility() {
		return colorAbility;
	}

	public void setColorAbility(boolean colorAbility) {
		this.colorAbility = colorAbility;
	}

	public boolean isTimeAbility() {
		return timeAbility;
	}

	public void setTimeAbility(boolean timeAbility) {
		this.timeAbility = timeAbility;
	}

	public boolean isCoverAbility() {
		return coverAbility;
	}

	public void setCoverAbility(boolean coverAbility) {
		this.coverAbility = coverAbility;
	}

	public boolean isMotionSetAbility() {
		return motionSetAbility;
	}

	public void setMotionSetAbility(boolean motionSetAbility) {
		this.motionSetAbility = motionSetAbility;
	}

	public boolean isMotionAreaAbility() {
		return motionAreaAbility;
	}

	public void setMotionAreaAbility(boolean motionAreaAbility) {
		this.motionAreaAbility = motionAreaAbility;
	}

	public boolean isIOAbility() {
		return IOAbility;
	}

	public void setIOAbility(boolean IOAbility) {
		this.IOAbility = IOAbility;
	}

	public boolean isPTZAbility() {
		return PTZAbility;
	}

	public void setPTZAbility(boolean PTZAbility) {
		this.PTZAbility = PTZAbility;
	}

	public boolean isImageAbility() {
		return imageAbility;
	}

	public void setImageAbility(boolean imageAbility) {
		this.imageAbility = imageAbility;
	}

	/**
	 * Nothing here is synchronized, so a flag set on one thread and read on another needs the
	 * caller's own locking for the reader to see it.
	 */
	public boolean isTIIPCAbility() {
		return TIIPCAbility;
	}

	public void setTIIPCAbility(boolean TIIPCAbility) {
		this.TIIPCAbility = TIIPCAbility;
	}
}
