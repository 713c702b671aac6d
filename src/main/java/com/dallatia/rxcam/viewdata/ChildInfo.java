/*
 * Holds one DVR channel for list display. It stores the channel's identity (DVR id and channel
 * number), names, image path, favourite, selection, online and stop flags, a queried day and
 * section, and the MediaInfo items found for it. Parcelling carries only dvrId, channel and
 * deviceName, in that order. After a round trip every other field has its default: name is null,
 * favoriteFlag is 0, isOnline is true, and mediaInfoList is a new empty list.
 */
package com.dallatia.rxcam.viewdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ChildInfo implements Parcelable {

	private int dvrId; // 通道所属DVR ID
	private int channel; // 通道号
	private String deviceName; // 设备名称
	private String name; // 通道名
	private String imageName; // 图片路径
	private int favoriteFlag = 0; // 是否收藏
	private int channels; // 设备通道数
	
	private String days;  // 查询的日期
	private int section;  // 索引段
	
	private boolean isStop = false; // 停止标志
	/**
	 * The list starts empty rather than null, and GroupInfo.findMediaPosition searches it
	 * directly.
	 */
	private List<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
	private boolean isSelect = false; // 是否选择
	private boolean isOnline = true; // 是否在线
	
	
	public ChildInfo(int dvrId, int channel) {
		this.dvrId = dvrId;
		this.channel = channel;
	}

	public ChildInfo(int dvrId, String deviceName, String name, int channel,
			String imageName) {
		this.dvrId = dvrId;
		this.deviceName = deviceName;
		this.name = name;
		this.channel = channel;
		this.imageName = imageName;
	}

	/**
	 * Reads must follow the exact order that writeToParcel writes: int, int, then String.
	 */
	public ChildInfo(Parcel in) {
		dvrId = in.readInt();
		channel = in.readInt();
		deviceName = in.readString();
	}

	public int getDvrId() {
		return dvrId;
	}

	public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public int getFavoriteFlag() {
		return favoriteFlag;
	}

	public void setFavoriteFlag(int favoriteFlag) {
		this.favoriteFlag = favoriteFlag;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceinfo) {
		this.deviceName = deviceinfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the live list, so items a caller adds or removes change this channel's contents.
	 */
	public List<MediaInfo> getMediaInfoList() {
		return mediaInfoList;
	}

	/**
	 * Stores the caller's list reference in place of the current one.
	 */
	public void setMediaInfoList(List<MediaInfo> mediaInfoList) {
		this.mediaInfoList = mediaInfoList;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public int getChannels() {
		return channels;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	/**
	 * Returns 0, meaning the parcelled data holds no special objects such as file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * This write order is the contract with ChildInfo(Parcel); adding a field means writing and
	 * reading it at the same position in both methods.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dvrId);
		dest.writeInt(channel);
		dest.writeString(deviceName);
	}

	/**
	 * Android uses this CREATOR to rebuild instances and arrays from a Parcel; it delegates to the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<ChildInfo> CREATOR = new Parcelable.Creator<ChildInfo>() {

		public ChildInfo createFromParcel(Parcel in) {
			return new ChildInfo(in);
		}

		public ChildInfo[] newArray(int size) {
			return new ChildInfo[size];
		}
	};

	
	
	
	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}
	
	
	
	
	

}
