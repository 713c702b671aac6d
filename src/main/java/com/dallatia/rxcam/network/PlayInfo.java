package com.dallatia.rxcam.network;

/**
 * Codes are grouped by range: connect 0s, login 100s, preview 200s, playback 300s, search 1000s.
 * They are not contiguous, so use getValue rather than ordinal.
 */
public enum PlayInfo{
    NetMsgConnectStart(0),// 开始连接设备
    NetMsgConnectSuccess(1),// 连接设备成功
    NetMsgConnectFail(2),// 连接设备失败
    NetMsgConnectClosed(3),// 连接断开

    NetMsgLoginRequest(100),// 正在请求设备登录
    NetMsgLoginSuccess(101),// 登录成功
    NetMsgLoginUserLogined(102),// 用户已登录
    NetMsgLoginNoUserName(103),// 用户名不存在
    NetMsgLoginPasswordError(104),// 密码错误
    NetMsgLoginFail(105),// 登录失败
    NetMsgLoginNoRight(106),
    NetMsgIpFilter(107),// IP地址被过滤
    NetMsgOverMaxUser(108),// 用户数超过限制
    NetMsgLoginPasswordSet(111),
    NetMsgLoginForbidIP(113),// IP被禁止

    NetTypeP2P(121),// P2P通信
    NetTypeP2PRelay(122),// P2P转发

    NetMsgPreviewWaitLogin(200),// 等待登录
    NetMsgPreviewOpenStream(201),// 正在打开流
    NetMsgPreviewOpenStreamSuccess(202),// 打开流成功
    NetMsgPreviewOpenStreamFail(203),// 打开流失败
    NetMsgPreviewStreamClosed(204),// 流已关闭
    NetMsgPreviewDevOffLine(205),// 设备已离线
    NetMsgPreviewDevOnLine(206),// 设备已在线
    NetMsgPreviewCloseVideo(207),// 视频流被关闭
    NetMsgPreviewMaxPrevNumErr(208),// 超过最大预览量

    NetMsgRecordPlayClosed(300),// 回放关闭
    NetMsgRecordPlayNoData(301),// 回放无数据
    NetMsgRecordPlayWaitLogin(302),// 回放等待登录
    NetMsgRecordPlayOpenStream(303),// 正在打开回放流
    NetMsgRecordPlayOpenStreamSuccess(304),// 打开回放流成功
    NetMsgRecordPlayOpenStreamFail(305),// 打开回放流失败
    NetMsgRecordPlayDevicePlayback(306),// 设备播放中
    NetMsgRecordPlayMutexPlayback(322),

    NetMsgSearchMonthDone(1001),// 收到月搜索
    NetMsgSearchDayDone(1002),// 收到天搜索
    NetMsgCrashReport(2001),// 崩溃上报


    /**
     * These codes are out of numeric order, so declaration order says nothing about value.
     */
    MsgDevStatReport(190),
    MsgRemoteCHStatusReq(611),
    MsgVLossAlarm(189),

    PlayMsgMediaEnd(9999);

    int value;

    public int getValue(){
        return value;
    }
    private PlayInfo(int v){
        value = v;
    }
    /**
     * Leaves value at 0, the same as NetMsgConnectStart. No constant uses it.
     */
    private  PlayInfo(){}

}
