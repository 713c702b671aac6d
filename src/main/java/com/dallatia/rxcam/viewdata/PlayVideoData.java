/*
 * Holds the playback state of one video view as plain fields with getters and setters, and has no
 * other logic. It records the device and channel being shown, the earlier device, channel and date
 * kept for comparison, and the date and start time of recorded playback. It also keeps the stream
 * choices and status flags such as loading, stopped, paused, recording, audio and dragging.
 * Callers coordinate by reading and writing these fields; nothing here changes one field when
 * another is set. Only the dvrId and isUsed accessors and setChannel are synchronized on the
 * instance.
 */
package com.dallatia.rxcam.viewdata;

import com.dallatia.rxcam.network.SearchChannelObject;

import java.util.Calendar;

/**
 * 播放数据
 */
public class PlayVideoData {
	/**
	 * Starts non-null, so getDeviceName returns a non-null value until a caller stores null.
	 */
	private String deviceName = "";
	/**
	 * Stays -1 until the three-argument constructor or setDvrId assigns it; channel below behaves
	 * the same way.
	 */
	private int dvrId = -1;
	private int channel = -1;
	// 平台更换设备播放前的dvrId
	private int oldDvrId = -1;
	// 平台更换设备播放前的channel
	private int oldChannel = -1;
	/**
	 * The date and start-time fields are 0 until set, and no range check is applied, so they hold
	 * whatever numbering the caller uses.
	 */
	private int year;
	private int month;
	private int day;
	private int startHour;
	private int startMin;
	private int startSec;

	/**
	 * These are not copied from year, month and day automatically; a caller must store the earlier
	 * values through setOldYear, setOldMonth and setOldDay before overwriting the current ones.
	 */
	private int oldYear;
	private int oldMonth;
	private int oldDay;

	/**
	 * Null until setSearchChannelObjects is called; the array is stored and returned as the same
	 * reference.
	 */
	private SearchChannelObject[] searchChannelObjects;

	private boolean isLoading = false;
	private boolean isPlayed = false;
	/**
	 * isStop is the only status flag that starts true, so a new instance reads as stopped and not
	 * loading, played or paused.
	 */
	private boolean isStop = true;
	private boolean isRecording = false;
	private boolean isPause = false;
	private boolean isSingleFrame = false;
	// 开始播放前是否勾选，再点开始的时候 这通道的isUsed 都是false了显示不了bar的播放状态
	private boolean isUsedBeforeSaveStatus = false;
	// 云台控制的流：清晰、流畅
	private int streamType = -1;
	// 查询日历时的流：清晰、流畅
	private int oldStreamType = streamType;
	private int position = -1;
	/**
	 * Defaults to 4, and the setter stores any int without bounds checking.
	 */
	private int playSpeedIndex = 4;
	/**
	 * Null until setStartTime is called; the Calendar is held by reference, so later changes to
	 * that object also show through getStartTime.
	 */
	private Calendar startTime;// 录像拉动bar 点播放开始时间
	// 播放录像的流：清晰、流畅
	private int playbackStreamType = streamType;
	
	private boolean isDragingTimeBar = false;
	// 0 -- 表示录像，其他用来表示报警类型
	private int alarmType = 0;

	/**
	 * No initializer, so it starts false; it is read and written only through the synchronized
	 * isUsed and setUsed.
	 */
	private boolean isUsed;
	private boolean isOpenAudio = false;
	private boolean isProgressDrag = false;
	private boolean isProgressDragRun = false;
	/**
	 * Both counters start at 0, and this class never increments them; the setters replace the
	 * whole value.
	 */
	private int largeTimeCount = 0;
	private int playCount = 0;
	private boolean isPlaySearchChannelDay = false;
	
	private boolean isSpeedPlay;
	private boolean isPlaySuccessful = false;
	private boolean isPush = false;
	// 录像拉动时是否初次拉动
	private boolean isNotOnlyShowTime = true;

	private boolean isReopen;
	// 丢视频
	private boolean isVideoLoss;
	// 通道不在线
	private boolean isChannelOffline;

	/**
	 * Set only by the three-argument constructor or setFlag, and 0 when the no-argument
	 * constructor is used.
	 */
	private long flag;

	/**
	 * Leaves every field at its declared default, for example dvrId -1, channel -1, isStop true
	 * and flag 0.
	 */
	public PlayVideoData() {
	}

	/**
	 * Sets only dvrId, channel and flag; the old* snapshots, stream types and all flags keep their
	 * defaults.
	 */
	public PlayVideoData(int dvrId, int channel, long flag) {
		super();
		this.dvrId = dvrId;
		this.channel = channel;
		this.flag = flag;
	}

	public int getPlaySpeedIndex() {
		return playSpeedIndex;
	}

	public void setPlaySpeedIndex(int playSpeedIndex) {
		this.playSpeedIndex = playSpeedIndex;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		// Later changes here do not reach oldStreamType or playbackStreamType. Field initializers
		// run in declaration order, so both copied streamType once while it was still -1.
		this.streamType = streamType;
	}

	public int getOldStreamType() {
		return oldStreamType;
	}

	public void setOldStreamType(int oldStreamType) {
		this.oldStreamType = oldStreamType;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isPlayed() {
		return isPlayed;
	}

	public void setPlayed(boolean isPlayed) {
		this.isPlayed = isPlayed;
	}

	/**
	 * These synchronized accessors share the instance monitor with getDvrId, setDvrId and
	 * setChannel, so none of these calls runs at the same time as another on the same object.
	 */
	public synchronized boolean isUsed() {
		return isUsed;
	}

	public synchronized void setUsed(boolean used) {
		this.isUsed = used;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public synchronized int getDvrId() {
		return dvrId;
	}

	public synchronized void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public int getChannel() {
		return channel;
	}

	public synchronized void setChannel(int channel) {
		this.channel = channel;
	}

	public boolean isReopen() {
		return isReopen;
	}

	public void setReopen(boolean isReopen) {
		this.isReopen = isReopen;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	public boolean isPause() {
		return isPause;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	public boolean isDragingTimeBar() {
		return isDragingTimeBar;
	}

	public void setDragingTimeBar(boolean isDragingTimeBar) {
		this.isDragingTimeBar = isDragingTimeBar;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	/**
	 * Returns the stored array itself and not a copy, so element changes made through it are seen
	 * by every holder of this object.
	 */
	public SearchChannelObject[] getSearchChannelObjects() {
		return searchChannelObjects;
	}

	public void setSearchChannelObjects(
			SearchChannelObject[] searchChannelObjects) {
		this.searchChannelObjects = searchChannelObjects;
	}

	public boolean isOpenAudio() {
		return isOpenAudio;
	}

	public void setOpenAudio(boolean isOpenAudio) {
		this.isOpenAudio = isOpenAudio;
	}

	public boolean isProgressDrag() {
		return isProgressDrag;
	}

	public void setProgressDrag(boolean isProgressDrag) {
		this.isProgressDrag = isProgressDrag;
	}

	public boolean isProgressDragRun() {
		return isProgressDragRun;
	}

	public void setProgressDragRun(boolean isProgressDragRun) {
		this.isProgressDragRun = isProgressDragRun;
	}

	public int getLargeTimeCount() {
		return largeTimeCount;
	}

	public void setLargeTimeCount(int largeTimeCount) {
		this.largeTimeCount = largeTimeCount;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public boolean isPlaySuccessful() {
		return isPlaySuccessful;
	}

	public void setPlaySuccessful(boolean isPlaySuccessful) {
		this.isPlaySuccessful = isPlaySuccessful;
	}

	public boolean isPush() {
		return isPush;
	}

	public void setPush(boolean isPush) {
		this.isPush = isPush;
	}

	public boolean isNotOnlyShowTime() {
		return isNotOnlyShowTime;
	}

	public void setNotOnlyShowTime(boolean isNotOnlyShowTime) {
		this.isNotOnlyShowTime = isNotOnlyShowTime;
	}

	public int getOldDvrId() {
		return oldDvrId;
	}

	public int getOldChannel() {
		return oldChannel;
	}

	public int getOldYear() {
		return oldYear;
	}

	public int getOldMonth() {
		return oldMonth;
	}

	public int getOldDay() {
		return oldDay;
	}

	public void setOldDvrId(int oldDvrId) {
		this.oldDvrId = oldDvrId;
	}

	public void setOldChannel(int oldChannel) {
		this.oldChannel = oldChannel;
	}

	public void setOldYear(int oldYear) {
		this.oldYear = oldYear;
	}

	public void setOldMonth(int oldMonth) {
		this.oldMonth = oldMonth;
	}

	public void setOldDay(int oldDay) {
		this.oldDay = oldDay;
	}

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	public boolean isSingleFrame() {
		return isSingleFrame;
	}

	public void setSingleFrame(boolean isSingleFrame) {
		this.isSingleFrame = isSingleFrame;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public boolean isPlaySearchChannelDay() {
		return isPlaySearchChannelDay;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public void setPlaySearchChannelDay(boolean isPlaySearchChannelDay) {
		this.isPlaySearchChannelDay = isPlaySearchChannelDay;
	}

	public boolean isUsedBeforeSaveStatus() {
		return isUsedBeforeSaveStatus;
	}

	public void setUsedBeforeSaveStatus(boolean isUsedBeforeSaveStatus) {
		this.isUsedBeforeSaveStatus = isUsedBeforeSaveStatus;
	}

	public int getPlaybackStreamType() {
		return playbackStreamType;
	}

	public void setPlaybackStreamType(int playbackStreamType) {
		this.playbackStreamType = playbackStreamType;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartMin() {
		return startMin;
	}

	public void setStartMin(int startMin) {
		this.startMin = startMin;
	}

	public int getStartSec() {
		return startSec;
	}

	public void setStartSec(int startSec) {
		this.startSec = startSec;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public boolean isVideoLoss() {
		return isVideoLoss;
	}

	public void setVideoLoss(boolean isVideoLoss) {
		this.isVideoLoss = isVideoLoss;
	}

	public boolean isChannelOffline() {
		return isChannelOffline;
	}

	public void setChannelOffline(boolean isChannelOffline) {
		this.isChannelOffline = isChannelOffline;
	}

	public boolean isSpeedPlay() {
		return isSpeedPlay;
	}

	public void setSpeedPlay(boolean speedPlay) {
		isSpeedPlay = speedPlay;
	}
}
