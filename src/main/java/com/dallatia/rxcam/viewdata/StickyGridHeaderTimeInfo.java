/*
 * Pairs a header string and a section number with a list of MediaInfo items, and holds only that
 * data behind getters and setters.
 */
package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;
import java.util.List;

public class StickyGridHeaderTimeInfo {
    private int section;
    private String headerTime;
    /**
     * Starts as an empty ArrayList, so items can be added through getMediaInfoList without a
     * setter. setMediaInfoList replaces the reference and accepts null.
     */
    List<MediaInfo> mediaInfoList = new ArrayList<>();

    public StickyGridHeaderTimeInfo(String headerTime, int section) {
        this.headerTime = headerTime;
        this.section = section;
    }

    public String getHeaderTime() {
        return headerTime;
    }

    public void setHeaderTime(String headerTime) {
        this.headerTime = headerTime;
    }

    public List<MediaInfo> getMediaInfoList() {
        return mediaInfoList;
    }

    public void setMediaInfoList(List<MediaInfo> mediaInfoList) {
        this.mediaInfoList = mediaInfoList;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
