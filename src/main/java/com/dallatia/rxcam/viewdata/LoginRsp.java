/*
 * A serializable record of a device's login response. It holds the MAC address and P2P id as raw
 * bytes, the user role, channel counts, product type, and many stream, frame-rate and feature
 * flags. Two fields start at -1 instead of 0: devType, which marks that no product type has been
 * received yet, and PageControl. toString decodes the two byte arrays and prints only the fields
 * up to frameAutoFlag, so the password, adapter, 3G, hybrid, talk, playback and paging fields do
 * not appear in it.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

public class LoginRsp implements Serializable {
	
	/**
	 * This class has its own fixed serialization id, so changing field names or types breaks the
	 * reading of instances serialized earlier.
	 */
	private static final long serialVersionUID = 1234567890L;
	
	/**
	 * Both byte arrays are stored and returned by reference, not copied.
	 */
	private byte[] macAddr;         //MAC地址
    private byte[] p2pId;                 //P2P ID
    private int isAdmin;               //是否为管理员(1表示管理员登录 0表示普通用户登录)
    private int channelNum;            //总通道数
    private int uiType;                //UI类型
    /**
     * Callers can compare against -1 to tell a response that carried no product type from one that
     * did.
     */
    private long devType = -1;               //产品类型,-1,表示未得到产品类型
    private int pushType;             //推送类型，现分为Gsm(mobile) 推送与Lte推送    Gsm：设置成0    Lte：设置成1 
    private int resolutionMode;         //分辨率模式：1080分辨率系列设置成1, 720及以下设置成0
   
    private int vbrFlag;               //VBR 标记
    private int videoFormat;           //视频格式
    private int subStreamRestrict;     //子码流是否限制: 大于4 限制：设置成1  不限制：设置成0 
    private int totalFPS;              //产品总帧率
    private int maxChFps;        //通道最大帧率
    private int audioNum;              //音频路数
    private int bitrateMode;           //码流模式  CBR除5RPRO设置成1， 其他设备设设置成0  VBR设置成1
    private int totalFPS960;            //960下DVR总帧率
    private int maxTotalFPS;         //DVR支持的最大帧率，单位：FPS
    private int videoActivateSwitch;     //视频激活开关
    private int totalFrameRes;               //录像总帧率
    private int frameAutoFlag;          //帧率自动开关
    private int subStreamMin;            //子码流最小分辨率
    private int subStreamMax;            //子码流最大分辨率
    
    private int c32PasswordFlag;				 //C32密码限制是否为8-15位大小写标记
    
    private int newAapterQTParamFlag 	;		//是否有新设备适配表	0:无	1:有
	private int c3GFlagSwitch;                  //是否支持3G开关功能
	private int c3GFlag;                        //3G开关(1:开启 0:关闭)
	private int hybirdDVRFlag; //混合DVR标识 0-普通产品 1-混合数字产品
	private int AnalogChNum;	//模拟通道数 (混合DVR的模拟通道范围是1至AnalogChNum)
	private int DualtalkShowTag ;		//双向对讲
	private int DevPlayBackCap ;		//设备回放能力（1回放，0不回放）
	
	/**
	 * PageControl stays at -1 until setPageControl is called, which distinguishes an unset value
	 * from an explicit 0.
	 */
	private int PageControl = -1 ;	//分页控制信息

	
	/**
	 * Returns the stored array itself, so writing into it changes this response.
	 */
	public byte[] getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(byte[] macAddr) {
		this.macAddr = macAddr;
	}

	public byte[] getP2pId() {
		return p2pId;
	}

	public void setP2pId(byte[] p2pId) {
		this.p2pId = p2pId;
	}

	public int getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(int isAdmin) {
		this.isAdmin = isAdmin;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public int getUiType() {
		return uiType;
	}

	public void setUiType(int uiType) {
		this.uiType = uiType;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	

	/**
	 * Returns -1 until setDevType has been called.
	 */
	public long getDevType() {
		return devType;
	}

	public void setDevType(long devType) {
		this.devType = devType;
	}

	public int getResolutionMode() {
		return resolutionMode;
	}

	public void setResolutionMode(int resolutionMode) {
		this.resolutionMode = resolutionMode;
	}

	public int getMaxTotalFPS() {
		return maxTotalFPS;
	}

	public void setMaxTotalFPS(int maxTotalFPS) {
		this.maxTotalFPS = maxTotalFPS;
	}

	public int getVbrFlag() {
		return vbrFlag;
	}

	public void setVbrFlag(int vbrFlag) {
		this.vbrFlag = vbrFlag;
	}

	public int getVideoFormat() {
		return videoFormat;
	}

	public void setVideoFormat(int videoFormat) {
		this.videoFormat = videoFormat;
	}

	public int getSubStreamRestrict() {
		return subStreamRestrict;
	}

	public void setSubStreamRestrict(int subStreamRestrict) {
		this.subStreamRestrict = subStreamRestrict;
	}

	public int getTotalFPS() {
		return totalFPS;
	}

	public void setTotalFPS(int totalFPS) {
		this.totalFPS = totalFPS;
	}

	public int getMaxChFps() {
		return maxChFps;
	}

	public void setMaxChFps(int maxChFps) {
		this.maxChFps = maxChFps;
	}

	public int getAudioNum() {
		return audioNum;
	}

	public void setAudioNum(int audioNum) {
		this.audioNum = audioNum;
	}

	public int getBitrateMode() {
		return bitrateMode;
	}

	public void setBitrateMode(int bitrateMode) {
		this.bitrateMode = bitrateMode;
	}

	public int getTotalFPS960() {
		return totalFPS960;
	}

	public void setTotalFPS960(int totalFPS960) {
		this.totalFPS960 = totalFPS960;
	}

	public int getVideoActivateSwitch() {
		return videoActivateSwitch;
	}

	public void setVideoActivateSwitch(int videoActivateSwitch) {
		this.videoActivateSwitch = videoActivateSwitch;
	}

	public int getTotalFrameRes() {
		return totalFrameRes;
	}

	public void setTotalFrameRes(int totalFrameRes) {
		this.totalFrameRes = totalFrameRes;
	}

	public int getFrameAutoFlag() {
		return frameAutoFlag;
	}

	public void setFrameAutoFlag(int frameAutoFlag) {
		this.frameAutoFlag = frameAutoFlag;
	}

	public int getSubStreamMin() {
		return subStreamMin;
	}

	public void setSubStreamMin(int subStreamMin) {
		this.subStreamMin = subStreamMin;
	}

	public int getSubStreamMax() {
		return subStreamMax;
	}

	public void setSubStreamMax(int subStreamMax) {
		this.subStreamMax = subStreamMax;
	}

	@Override
	public String toString() {
		// Both setMacAddr and setP2pId must have received non-null arrays before this is called,
		// because new String(null) throws NullPointerException. The bytes are decoded with the
		// platform default charset.
		return	"macAddr=" + new String(macAddr)   //保存为字符串
				+ " p2pId=" + new String(p2pId)        //保存为字符串
				+ " isAdmin=" + isAdmin
				+ " channelNum=" + channelNum
				+ " uiType=" + uiType
				+ " devType=" + devType
				+ " pushType=" +pushType
				+" resolutionMode=" + resolutionMode
				
				+ " vbrFlag=" + vbrFlag
				+ " videoFormat=" + videoFormat
				+ " subStreamRestrict=" +subStreamRestrict
				+" totalFPS=" + totalFPS
				+ " maxChFps=" + maxChFps
				+ " audioNum=" + audioNum
				+ " bitrateMode=" + bitrateMode
				+ " totalFPS960=" + totalFPS960
				+ " maxTotalFPS=" + maxTotalFPS
				+ " videoActivateSwitch=" +videoActivateSwitch
				+ " totalFrameRes=" +totalFrameRes
				+ " frameAutoFlag=" +frameAutoFlag;
	}
	
	
	/**
	 * This flag and every field declared after it are left out of toString.
	 */
	public int getC32PasswordFlag() {
		return c32PasswordFlag;
	}

	public void setC32PasswordFlag(int c32PasswordFlag) {
		this.c32PasswordFlag = c32PasswordFlag;
	}

	public int getNewAapterQTParamFlag() {
		return newAapterQTParamFlag;
	}

	public void setNewAapterQTParamFlag(int newAapterQTParamFlag) {
		this.newAapterQTParamFlag = newAapterQTParamFlag;
	}

	public int getC3GFlagSwitch() {
		return c3GFlagSwitch;
	}
	
	public int getC3GFlag(){
		return c3GFlag;
	}
	
	/**
	 * The parameter name differs from the field only in letter case, so the plain assignment
	 * writes the field c3GFlagSwitch.
	 */
	public void setC3GFlagSwitch(int c3gFlagSwitch){
		c3GFlagSwitch = c3gFlagSwitch;
	}
	
	public void setC3GFlag(int c3gFlag) {
		c3GFlag = c3gFlag;
	}


	public int getHybirdDVRFlag() {
		return hybirdDVRFlag;
	}

	public void setHybirdDVRFlag(int hybirdDVRFlag) {
		this.hybirdDVRFlag = hybirdDVRFlag;
	}

	/**
	 * AnalogChNum, DualtalkShowTag, DevPlayBackCap and PageControl are capitalised fields, so
	 * their setters assign them without this.
	 */
	public int getAnalogChNum() {
		return AnalogChNum;
	}

	public void setAnalogChNum(int analogChNum) {
		AnalogChNum = analogChNum;
	}

	public int getDualtalkShowTag() {
		return DualtalkShowTag;
	}

	public void setDualtalkShowTag(int dualtalkShowTag) {
		DualtalkShowTag = dualtalkShowTag;
	}

	public int getDevPlayBackCap() {
		return DevPlayBackCap;
	}

	public void setDevPlayBackCap(int devPlayBackCap) {
		DevPlayBackCap = devPlayBackCap;
	}

	/**
	 * Returns -1 when no paging value has been set.
	 */
	public int getPageControl() {
		return PageControl;
	}

	public void setPageControl(int pageControl) {
		PageControl = pageControl;
	}
}
