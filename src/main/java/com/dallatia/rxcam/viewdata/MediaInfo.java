package com.dallatia.rxcam.viewdata;

/**
 * One local snapshot or recording row. name is the "HH:mm:ss" label taken from the file name,
 * saveTime the stored millisecond string and time the same instant as "yyyy-MM-dd HH:mm:ss"
 * (null when not given). headerTime is the "yyyy-MM-dd" date the grids group by.
 */
public class MediaInfo {

	private int dvrID;
	private String deviceName;
	private int channel;
	private String name;
	private String imageName;
	private String videoName;
	private String saveTime;
	private String time;
	private String headerTime;
	private int section;
	private int groupIndex;
	private int childIndex;
	/** Ticked in a grid for deleting. */
	private boolean isSelect = false;

	public MediaInfo(int dvrID, String deviceName, int channel, String name, String imageName,
			String videoName, String saveTime) {
		this(dvrID, deviceName, channel, name, imageName, videoName, saveTime, null);
	}

	public MediaInfo(int dvrID, String deviceName, int channel, String name, String imageName,
			String videoName, String saveTime, String time) {
		this.dvrID = dvrID;
		this.deviceName = deviceName;
		this.channel = channel;
		this.name = name;
		this.imageName = imageName;
		this.videoName = videoName;
		this.saveTime = saveTime;
		this.time = time;
	}

	public int getDvrID() {
		return dvrID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getChannel() {
		return channel;
	}

	public String getName() {
		return name;
	}

	public String getImageName() {
		return imageName;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getTime() {
		return time;
	}

	public String getHeaderTime() {
		return headerTime;
	}

	public void setHeaderTime(String headerTime) {
		this.headerTime = headerTime;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getChildIndex() {
		return childIndex;
	}

	public void setChildIndex(int childIndex) {
		this.childIndex = childIndex;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
