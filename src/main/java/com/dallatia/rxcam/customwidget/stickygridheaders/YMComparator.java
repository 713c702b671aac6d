package com.dallatia.rxcam.customwidget.stickygridheaders;

import com.dallatia.rxcam.viewdata.MediaInfo;

import java.util.Comparator;

/**
 * Orders media by their "yyyy-MM-dd HH:mm:ss" time, newest first, so items of one date are
 * adjacent.
 */
public class YMComparator implements Comparator<MediaInfo> {

	@Override
	public int compare(MediaInfo o1, MediaInfo o2) {
		return o2.getTime().compareTo(o1.getTime());
	}
}
