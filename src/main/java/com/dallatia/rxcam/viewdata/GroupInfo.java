/*
 * Groups the ChildInfo channels of one DVR under its id and name, together with favourite and
 * selection flags. Its static search finds which group and which channel hold a given MediaInfo.
 */
package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo {

	private int dvrId;
	private String deviceName; // 设备名
	/**
	 * This list is created once and has no setter; callers add channels through the live list that
	 * getListChilds returns.
	 */
	private List<ChildInfo> listChilds = new ArrayList<ChildInfo>();
	private boolean isFavorite = false; // 是否在收藏列表
	private boolean isSelect = false; // 是否选择
	
	public GroupInfo(int dvrId, String deviceName) {
		this.dvrId = dvrId;
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public List<ChildInfo> getListChilds() {
		return listChilds;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public int getDvrId() {
		return dvrId;
	}

	public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	/**
	 * The group and child index of the child whose list holds this media item (the same object),
	 * or null when none does.
	 */
	public static int[] findMediaPosition(List<GroupInfo> groups, MediaInfo mediaInfo) {
		// Groups are scanned in order, then channels within each group, and the first match wins.
		// For example, an item held by channel 2 of group 1 returns {1, 2}. An empty groups list
		// returns null.
		for (int g = 0; g < groups.size(); g++) {
			List<ChildInfo> childs = groups.get(g).getListChilds();
			for (int c = 0; c < childs.size(); c++) {
				if (childs.get(c).getMediaInfoList().contains(mediaInfo)) {
					return new int[] { g, c };
				}
			}
		}
		return null;
	}
	
	

}
