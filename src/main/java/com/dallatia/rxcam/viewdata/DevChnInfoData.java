/*
 * A serializable holder for one device channel's status. It stores protocol and device type,
 * abilities, the channel name as raw bytes, and integer codes for channel, recording, motion
 * detection, I/O, video loss, disk and arming states. It only stores and returns these values;
 * nothing here interprets the codes.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

public class DevChnInfoData implements Serializable {

	/**
	 * Serialized instances carry this fixed id, so renaming fields or changing their types breaks
	 * the reading of instances that were serialized earlier.
	 */
	private static final long serialVersionUID = 1234567890L;

	private int protocolType;
	/**
	 * devType is a long, the same type as LoginRsp.devType, so values can pass between the two
	 * without narrowing.
	 */
	private long devType;
	private int abilities;
	/**
	 * The name is kept as raw bytes and no charset decoding happens here.
	 */
	private byte[] curChnName;
	private int curChnState;// 通道状态
	private int recState;// 录像状态
	private int curRecType;// 录像类型 定时，移动侦测，报警，手动
	private int mDState;// 移动侦测状态
	private int iOState;// 输入输出状态
	private int vLossState;// 信号丢失状态
	private int hddState;// 硬盘状态
	private int mDSchedule;// 移动侦测布防状态
	private int alarmSchedule;// 报警布防状态
	private int channelNum;

	public long getDevType() {
		return devType;
	}

	/**
	 * Returns the stored array itself, so a caller that writes into it changes this object's
	 * state.
	 */
	public byte[] getCurChnName() {
		return curChnName;
	}

	public int getCurChnState() {
		return curChnState;
	}

	public int getRecState() {
		return recState;
	}

	public int getCurRecType() {
		return curRecType;
	}

	public int getmDState() {
		return mDState;
	}

	public int getiOState() {
		return iOState;
	}

	public int getvLossState() {
		return vLossState;
	}

	public int getHddState() {
		return hddState;
	}

	public int getmDSchedule() {
		return mDSchedule;
	}

	public int getAlarmSchedule() {
		return alarmSchedule;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public int getProtocolType() {
		return protocolType;
	}

	public int getAbilities() {
		return abilities;
	}

	public void setDevType(long devType) {
		this.devType = devType;
	}

	/**
	 * Keeps the caller's array reference, so later changes to that array show through
	 * getCurChnName.
	 */
	public void setCurChnName(byte[] curChnName) {
		this.curChnName = curChnName;
	}

	public void setCurChnState(int curChnState) {
		this.curChnState = curChnState;
	}

	public void setRecState(int recState) {
		this.recState = recState;
	}

	public void setCurRecType(int curRecType) {
		this.curRecType = curRecType;
	}

	public void setmDState(int mDState) {
		this.mDState = mDState;
	}

	public void setiOState(int iOState) {
		this.iOState = iOState;
	}

	public void setvLossState(int vLossState) {
		this.vLossState = vLossState;
	}

	public void setHddState(int hddState) {
		this.hddState = hddState;
	}

	public void setmDSchedule(int mDSchedule) {
		this.mDSchedule = mDSchedule;
	}

	public void setAlarmSchedule(int alarmSchedule) {
		this.alarmSchedule = alarmSchedule;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}

	public void setAbilities(int abilities) {
		this.abilities = abilities;
	}

}
