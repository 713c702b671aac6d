package com.dallatia.rxcam.customwidget;

/**
 * Holds int message codes and intent action strings shared by senders and receivers. Codes are
 * unique only within the group one receiver checks: 0, 130, 225, 10001 and 10002 each appear more
 * than once, so changing a value means checking every group that uses it.
 */
public class Intents {

	/**
	 * user action no right
	 */
	// noneauthorization of user
	public static final int ACTION_USER_NO_RIGHT = 106;
	// no right to playback channel video
	public static final int ACTION_USE_CHANNEL_NO_RIGHT = 107;

	/*
	 * live preview
	 */
	// hide video view
	public static final int ACTION_HIDE_VIDEO_VIEW = 105;
	// stop all video and destroy
	public static final int ACTION_STOP_RELAY_VIDEO = 108;
	// refresh video view
	public static final int ACTION_REFRESH_VIDEO_VIEW = 109;
	// controller of ptz,show
	public static final int ACTION_PTZ_TOOL_SHOW = 110;
	// controller of ptz,hide
	public static final int ACTION_PTZ_TOOL_HIDE = 111;
	// ptz arrow up
	public static final int ACTION_PTZ_ARROW_UP = 112;
	// ptz arrow down
	public static final int ACTION_PTZ_ARROW_DOWN = 113;
	// ptz arrow left
	public static final int ACTION_PTZ_ARROW_LEFT = 114;
	// ptz arrow rignt
	public static final int ACTION_PTZ_ARROW_RIGHT = 115;
	// stop all ptz direction
	public static final int ACTION_PTZ_STOP = 116;
	// play previous ptz channel
	public static final int ACTION_PLAY_PREVIOUS_CHANNEL = 117;
	// play next ptz channel
	public static final int ACTION_PLAY_NEXT_CHANNEL = 118;
	// show all total video window
	public static final int ACTION_RESET_ALL_VIDEO_WINDOWS_FULLSCREEN = 119;
	// restore normal screen of video windows
	public static final int ACTION_RESET_ALL_VIDEO_WINDOWS_NORMALSCREEN = 120;
	// play previous page
	public static final int ACTION_PLAY_PREVIOUS_PAGE = 121;
	// play next page
	public static final int ACTION_PLAY_NEXT_PAGE = 122;
	// restore data stream
	public static final int ACTION_RESTORE_DATA = 123;
	// stop scroll previous page play video timer
	public static final int ACTION_STOP_PLAY_VIDEO_SCROLL_VIEW = 150;
	// snapshot toast
	public static final int ACTION_SNAPSHOT_TOAST = 130;
	// create snapshot directory error
	public static final int ACTION_NO_SDCARD_TOAST = 131;
	// add device after set favorite button
	public static final int ACTION_REFRESH_DEV_LIST_ADD_FAVORITE = 132;
	// delete device after set favorite button
	public static final int ACTION_REFRESH_DEV_LIST_DEL_FAVORITE = 149;
	// dual talk fail toast
	public static final int ACTION_DUALTALK_FAIL_CONNECT = 165;
	// can not support dual talk
	public static final int ACTION_NOT_SUPPORT_DUALTALK = 164;
	// not support ids stream toast
	public static final int ACTION_NOT_SUPPORT_IDS_STREAM = 166;
	// no ability of decode ids
	public static final int ACTION_NO_DECODE_FULLHD = 167;
	// enable video and audio
	public static final int ACTION_ENABLE_VIDEO_AUDIO = 169;
	// disable video and audio
	public static final int ACTION_DISABLE_VIDEO_AUDIO = 170;
	// disable split scroll during recording
	public static final int ACTION_SET_LIVEPAGE_SCROLL = 171;
	// recording done toast
	public static final int ACTION_RECORD_DONE = 172;

	// refresh live play menu, videoScale
	public static final int ACTION_REFRESH_VIDEOVIEW_CHANGE_MENU = 152;

	/**
	 * Fills 1109, the one unused value in the 1101–1112 conf-data range. Reassigning it would
	 * collide with a conf action.
	 */
	public static final int ACTION_SHOW_MSG_CONF_MAINSTREAM = 1109;// show conf view

	/*
	 * playback
	 */
	// reset hide menu time
	public static final int ACTION_RESET_HIDE_MENU_TIME = 124;
	// stop all play videos
	public static final int ACTION_STOPALL_PLAY_VIDEOS = 125;
	// set all views fullscreen
	public static final int ACTION_SET_ALL_VIEWS_FULLSCREEN = 126;
	// refresh channel message
	public static final int ACTION_REFRESH_CHANNEL_MSG = 127;
	// play failure
	public static final int ACTION_LIVE_PLAY_FAIL = 128;

	/*
	 * del video files
	 */
	// succeed to delete files
	public static final int ACTION_DELETE_FILES = 0;

	/*
	 * select stream type
	 */
	// can not get playback encode data
	public static final int ACTION_PLAYBACK_VIDEO_NO_SUBSTREAMTYPE = 181;

	/*
	 * select mode
	 */
	public static final int LIVE_MODE_1 = 1;
	/**
	 * Each live-mode value equals the number in its name. For example, LIVE_MODE_9 is 9, so values
	 * can be compared or ordered directly.
	 */
	public static final int LIVE_MODE_4 = 4;
	public static final int LIVE_MODE_6 = 6;
	public static final int LIVE_MODE_8 = 8;
	public static final int LIVE_MODE_9 = 9;
	public static final int LIVE_MODE_16 = 16;
	public static final int LIVE_MODE_32 = 32;
	public static final int LIVE_MODE_36 = 36;// mobileSee 36
	public static final int LIVE_MODE_80 = 80;// mobileSee 80
	public static final int LIVE_MODE_108 = 108;// mobilesee localalarm all
												// channel(notify)

	// show windows of selected play view mode
	public static final int ACTION_SELECTED_SHOWVIEWS_MODE = 101;
	/*
	 * handler
	 */
	public static final int GOTO_MAINVIEW = 100;
	public static final int ACTION_PLAY_VIDEOS_BY_DEVICE_MANAGER = 102;
	public static final int ACTION_PLAY_IN_PROGRESS = 203;
	public static final int ACTION_PROGRESS_SEL_DEVS = 154;
	public static final int ACTION_PROGRESS_RESULT = 156;
	public static final int ACTION_SHOW_MODE_DIALOG = 158;
	public static final int ACTION_SHOW_STREAM_DIALOG = 159;
	public static final int ACTION_VIEWPAGE_SCROLL = 160;
	public static final int ACTION_VIEWPAGE_NOT_SCROLL = 161;
	public static final int ACTION_LIVE_CHANGE_PLAYMODEBTN = 162;
	public static final int ACTION_SET_SOUND_DUALTALK_BTN_IMAGE = 163;
	public static final int ACTION_LIVE_RELAY_PLAY = 129;
	public static final int ACTION_REFRESH_VIDEO_VIEW_RESET_SIZE = 137;

	/**
	 * See ACTION_UPDATE_PASSWD_SUCCESS (301). The two names are close, but their values differ.
	 */
	public static final int ACTION_UPDATE_PASSWD_SUCCESSFUL = 136;
	public static final int ACTION_STOP_RELAY_VIDEO_TOAST = 133;
	public static final int ACTION_STOP_ALL_VIDEOS = 134;
	public static final int ACTION_STOP_SEL_VIDEO = 135;

	// connect fail,remove video views
	public static final int ACTION_REFRESH_PLAY_FAIL = 147;
	public static final int ACTION_RESTORE_PLAY = 148;
	public static final int ACTION_REFRESH_STOP_STOPALL_BTN = 145;
	public static final int ACTION_REFRESH_STOPALL_BTN = 146;
	public static final int ACTION_USE_VIDEO_ACTIVE_SINGLE_CHANNEL = 151;
	public static final int ACTION_SET_SOUND = 144;
	public static final int ACTION_DELETE_DEVICE = 143;
	// set tool bar state
	public static final int ACTION_SET_TOOL_BAR_STATE = 142;
	// select page mode
	public static final int ACTION_SELECT_PAGE_MODE = 141;
	// select play video type
	public static final int ACTION_SELECT_PLAY_VIDEO_TYPE = 140;
	// set video record button background
	public static final int ACTION_SET_RECORD_BTN_IMAGE = 139;
	/**
	 * Differs from EXIT_APP (1000). The two belong to different groups and must not be swapped.
	 */
	public static final int ACTION_EXIT_APP = 138;
	public static final int ACTION_SNAPSHOT_PICTURE = 153;

	public static final int ACTION_GOBACK_VIEW = 155;
	public static final int ACTION_REFRESH_PAGE_INFO_VIEW = 157;
	/**
	 * Has the same value as ACTION_SNAPSHOT_TOAST (130). Java rejects duplicate case labels, so
	 * one switch cannot handle both, and a receiver given 130 cannot tell them apart.
	 */
	public static final int ACTION_CHANGEPLAYBACK_SOUND_BTN = 130;

	public static final int ACTION_DISMISS_FULLHD_DIALOG = 168;
	public static final int ACTION_REFRESH_WINDOW_PLAY_ICON = 174;
	public static final int ACTION_SHOW_OR_HIDE_FLUENTBUTTON = 188;

	// channel offline
	public static final int ACTION_CHANNEL_OFFLINE = 187;
	// video loss
	public static final int ACTION_VIDEO_LOSS = 186;

	// record play
	public static final int ACTION_SET_FAVORITE_BTN_IMAGE = 173;
	public static final int ACTION_SET_MAINSTREAM_BTN_VISIBLE = 175;
	public static final int ACTION_SET_MAINSTREAM_BTN_GONE = 176;
	public static final int ACTION_SHOW_STREAM_DIALOG_BT = 177;
	public static final int ACTION_SWAP_VIDEOVIEWER = 182;
	public static final int ACTION_PLAYBACK_CHANGE_PALYBTN = 183;
	public static final int ACTION_SET_REPLAYBTN_GONE = 178;
	public static final int ACTION_SET_MONTH_DATA = 179;

	public static final int ACTION_REFRESH_IMAGEMANAGER_VIEW = 184;
	public static final int ACTION_REFRESH_VIDEOMANAGER_VIEW = 185;
	public static final int ACTION_INIT_DEFAULT_TIME_BAR = 201;
	public static final int ACTION_REFRESH_TIME_BAR_INFO = 202;
	public static final int ACTION_SEARCH_CHANNEL_DAY = 207;
	public static final int ACTION_COLOSE_WAIT_DIALOG = 206;
	public static final int ACTION_RESET_DEFAULT_TIME_BAR = 204;
	public static final int ACTION_REFRESH_TIME_BAR = 205;
	public static final int ACTION_SEARCH_DAY_DONE = 208;
	public static final int ACTION_REFRESH_PLAYBACKTIME_BARS = 209;
	public static final int ACTION_RESET_PROGRESSDRAG = 210;
	// for swap date method of forward and backward
	public static final int ACTION_SWAP_DATEINFO = 212;

	/**
	 * Has the same value as ACTION_CHECK_VIDEO_PLAYING (225), so the two can never be cases of the
	 * same switch.
	 */
	public static final int ACTION_CLICK_GROUP_ITEM = 225;
	// delay search time
	public static final int ACTION_DELAY_SEARCH_TIME = 223;

	// process login result
	public static final int PROCESS_LOGIN_RESULT = 0x00;
	// process preview,playback result
	public static final int PROCESS_LIVE_RESULT = 0x01;
	/**
	 * 0x03 is skipped, so the process results are not contiguous.
	 */
	public static final int PROCESS_PLAYBACK_RESULT = 0x02;
	public static final int PROCESS_CHANNELS_STATUS = 0x04;
	public static final int PROCESS_NODECODE_FULLHD = 0x05;

	/*
	 * phone setting action
	 */
	public static final int LIVE_PLAY_TYPE_CLEAR = 0;
	public static final int LIVE_PLAY_TYPE_BALANCE = 1;
	public static final int LIVE_PLAY_TYPE_FLUENT = 2;
	/**
	 * A broadcast action string, unlike the int codes around it. It is compared as a string, never
	 * in a switch on ints.
	 */
	public static final String ACTION_REFRESH_VIDEOSTATUS = "com.dallatia.intent.action.REFRESH_VIDEOSTATUS";

	/*
	 * push action
	 */
	// device bind and unbind
	public static final String ACTION_PUSH_DEVICE_BIND_START = "com.dallatia.intent.action.DEVICE_BIND_START";
	public static final String ACTION_PUSH_DEVICE_BIND_END = "com.dallatia.intent.action.DEVICE_BIND_END";
	/**
	 * Broadcast actions match only on the exact string, so sender and receiver must use the same
	 * constant. Editing any of these strings breaks delivery without any error.
	 */
	public static final String ACTION_PUSH_DEVICE_BIND_FAIL = "com.dallatia.intent.action.DEVICE_BIND_FAIL";
	public static final String ACTION_PUSH_DEVICE_BIND_SUCCESSFUL = "com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL";
	public static final String ACTION_PUSH_DEVICE_UNBIND_START = "com.dallatia.intent.action.DEVICE_UNBIND_START";
	public static final String ACTION_PUSH_DEVICE_UNBIND_END = "com.dallatia.intent.action.DEVICE_UNBIND_END";
	public static final String ACTION_PUSH_DEVICE_UNBIND_FAIL = "com.dallatia.intent.action.DEVICE_UNBIND_FAIL";
	public static final String ACTION_PUSH_DEVICE_UNBIND_SUCCESSFUL = "com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL";

	// add device login and update device password successfully
	public static final String DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO = "com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO";
	// push server
	public static final String ACTION_ENABLE_DEVICE_PUSH = "com.dallatia.intent.action.ENABLE_DEVICE_PUSH";
	/**
	 * Pairs with ACTION_ENABLE_DEVICE_PUSH. Both strings must stay distinct so a single receiver
	 * can tell enable from disable.
	 */
	public static final String ACTION_DISABLE_DEVICE_PUSH = "com.dallatia.intent.action.DISABLE_DEVICE_PUSH";
	public static final String ACTION_PROGRESS_BD_MSG = "com.dallatia.intent.action.bd.RECEIVE";
	/**
	 * Unlike the other push actions, this is the platform cloud-messaging receive action and not
	 * an app-defined string. Renaming it stops those messages from matching.
	 */
	public static final String ACTION_PROGRESS_TK_MSG = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_PROGRESS_LT_MSG = "com.dallatia.intent.action.PROGRESS_LT_MSG";
	public static final String ACTION_PROGRESS_XG_MSG = "com.dallatia.intent.action.xg.RECEIVE";

	// play alarm video
	public static final String ACTION_PLAY_ALARM_VIDEO = "com.dallatia.intent.action.PLAY_ALARM_VIDEO";

	public static final String ACTION_PROGRESS_PLAY_ALARM_VIDEO = "com.dallatia.intent.action.PROGRESS_PLAY_ALARM_VIDEO";

	// show alarm dialog
	public static final String ACTION_REFRESH_ALARM_MSG = "com.dallatia.intent.action.REFRESH_ALARM_MSG";
	public static final String ACTION_SHOW_ALARM_DIALOG = "com.dallatia.intent.action.SHOW_ALARM_DIALOG";

	// start app register gcm
	public static final String ACTION_REGISTER_GCM_ONBOOT = "com.dallatia.intent.action.REGISTER_GCM";

	// connect to network and disconnect to network
	public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

	// modify user password
	public static final String ACTION_LOGIN_DATA_CHANGE_REFRESH_VIEW = "com.dallatia.rxcamhd.LOGIN_DATA_CHANGE";

	// connect the server
	public static final int NET_MSG_CONNECT_START = 0x0000;
	public static final int NET_MSG_CONNECT_SUCCESS = 0x0001;
	public static final int NET_MSG_CONNECT_FAIL = 0x0002;
	public static final int NET_MSG_CONNECT_CLOSED = 0x0003;
	// logining
	public static final int NET_MSG_LOGIN_REQUEST = 0x0004;
	public static final int NET_MSG_LOGIN_SUCCESS = 0x0005;
	public static final int NET_MSG_LOGIN_USER_LOGINED = 0x0006;
	public static final int NET_MSG_LOGIN_NO_USER_NAME = 0x0007;
	public static final int NET_MSG_LOGIN_PASSWORD_ERROR = 0x0008;
	public static final int NET_MSG_LOGIN_FAIL = 0x0009;
	public static final int NET_MSG_LOGIN_NO_RIGHT = 0x000a;
	public static final int NET_MSG_IP_FILTER = 0x000b;
	public static final int NET_MSG_OVER_MAX_USER = 0x000c;
	// preview connection
	public static final int NET_MSG_PREVIEW_WAIT_LOGIN = 0x000d;
	public static final int NET_MSG_PREVIEW_OPEN_STREAM = 0x000e;
	public static final int NET_MSG_PREVIEW_OPEN_STREAM_SUCCESS = 0x000f;
	public static final int NET_MSG_PREVIEW_OPEN_STREAM_FAIL = 0x0010;
	public static final int NET_MSG_PREVIEW_STREAM_CLOSED = 0x0011;
	public static final int NET_MSG_PREVIEW_CLOSE_VIDEO = 0x0014;
	public static final int NET_MSG_PREVIEW_MAX_PREV_NUM_ERR = 0x0015;

	// playback connection
	public static final int NET_MSG_RECORD_PLAY_CLOSED = 0x0016;
	public static final int NET_MSG_RECORD_PLAY_NO_DATA = 0x0017;
	public static final int NET_MSG_RECORD_PLAY_WAIT_LOGIN = 0x0018;
	public static final int NET_MSG_RECORD_PLAY_OPEN_STREAM = 0x0019;
	public static final int NET_MSG_RECORD_PLAY_OPEN_STREAM_SUCCESS = 0x001a;
	public static final int NET_MSG_RECORD_PLAY_OPEN_STREAM_FAIL = 0x001b;

	// play video networking information
	public static final int NET_MSG_RECORD_PLAY_MUTEX_PLAYBACK = 0x001c;
	// device offline and online
	public static final int NET_MSG_PREVIEW_DEV_OFF_LIVE = 0x0012;
	/**
	 * These two codes fill the gap between 0x0011 and 0x0014. Together with the blocks above, the
	 * network messages cover 0x0000 to 0x001c with no gaps.
	 */
	public static final int NET_MSG_PREVIEW_DEV_ON_LIVE = 0x0013;

	public static final int ACTION_CLOSE_SETTING_LAYOUT = 500;
	public static final int ACTION_SNAPSHOT_ALL_FINISH = 501;
	public static final int ACTION_OPERATION_BTN = 502;

	// refresh save snapshot picture grid view
	public static final int SNAPSHOT_GRID_VIEW_REFRESH = 700;
	/**
	 * Follows SNAPSHOT_GRID_VIEW_REFRESH (700) in the 700 range. HELP_PAGE_LOAD_FINISH takes 702.
	 */
	public static final int SNAPSHOT_PLAY_NEXT_IMAGE = 701;
	// refresh playbackList
	public static final int RECORDLIST_VIEW_REFRESH = 800;

	/*
	 * channel set
	 */
	public static final int COPY_CHANNELS = 10001;
	public static final int COPY_WEEK = 10002;
	// copy channel set to all channel and week
	public static final int TYPE_OF_COPY_CHANNEL = 0x00;
	public static final int TYPE_OF_COPY_WEEK = 0x01;

	/*
	 * Scan ip
	 */
	public static final int SCAN_IP_REQ = 10001;
	/**
	 * SCAN_IP_REQ and this code reuse 10001 and 10002 from COPY_CHANNELS and COPY_WEEK, so scan
	 * results and channel-copy codes must arrive at separate receivers.
	 */
	public static final int SCAN_DEVICE_ID_REQ = 10002;
	public static final int SCAN_PUSH_ID_REQ = 10003;
	public static final int ACTION_REG_USER_SHOWTOAST = 10005;
	public static final int ROTATION_SCREEN = 10006;
	public static final int REFRASH_BUTTON_BACKGROUND = 10004;
	public static final int REFRASH_MENU_BACKGROUND = 10007;
	// setting app
	public static final int SHOW_ABOUT_VIEW = 904;
	public static final int PLAY_ALARM_DATA = 905;

	/*
	 * add device and update password
	 */
	public static final int UPDATE_PASSWORD = 200;
	/**
	 * Not interchangeable with ACTION_UPDATE_PASSWD_SUCCESSFUL (136). The names differ only in
	 * their suffix, while the values and groups differ.
	 */
	public static final int ACTION_UPDATE_PASSWD_SUCCESS = 301;
	public static final int ACTION_UPDATE_PASSWD_FAIL = 302;
	public static final int ACTION_PROCESS_UPDATE_PASSWD = 303;
	public static final int ACTION_DISMISS_UPDATE_PASSWD_DIALOG = 304;
	public static final int DEVICE_ADD = 300;
	public static final int UPDATE_PASSWORD_LOGINED = 600;
	public static final int ADD_DEV_CON_SUCCESSFUL = 601;
	public static final int ADD_DEV_CON_FAIL = 602;
	public static final int ADD_DEV_DUPLICATE_NAME = 603;
	public static final int ADD_DEV_LOGIN_SUCCESSFUL = 604;
	public static final int ADD_DEV_LOGIN_NORIGHT = 605;
	public static final int ADD_DEV_DISMISS_WAITDIALOG = 606;
	public static final int ADD_DEV_SHOW_WAITDIALOG = 607;
	public static final int DEV_LOGIN_AGAIN = 609;
	public static final int SAVE_DEVICE_ACTION = 610;
	/**
	 * Its value, 180, lies in the 173–188 range used by the record-play codes rather than in this
	 * block's 600–614 range. Check both ranges before assigning a nearby value.
	 */
	public static final int ACTION_SET_DEVICENAME_TEXT = 180;
	public static final int ADD_DEV_NO_PRODUCT_NAME = 611;
	public static final int ADD_DEV_DUPLICATE_ID = 612;
	public static final int ADD_DEV_DUPLICATE_IP = 613;
	public static final int ADD_DEV_DUPLICATE_PRODUCTID = 614;
	public static final int GOBACK_PROGRESS = 1001;

	/*
	 * exit app
	 */
	public static final int EXIT_APP = 1000;
	/**
	 * The exit-related codes sit at 1000, 2000 and 2002, above the other handler ranges, so they
	 * do not overlap those groups.
	 */
	public static final int DESTROY_INIT = 2000;
	public static final int GOBACK_TO_MAINMENU = 2002;

	/*
	 * check update version
	 */
	public static final int CHECK_UPDATE_VERSION = 901;
	public static final int CONNECT_UPDATE_SERVER_FAIL = 902;

	/*
	 * alarm prompt dialog
	 */
	public static final int ALARM_PROMPTDIALOG_OK = 906;

	/*
	 * action of conf setting
	 */
	public static final int ACTION_GET_CONF_INFO_DATA = 1101;
	public static final int ACTION_GET_CONF_LIVE_DATA = 1102;
	public static final int ACTION_GET_CONF_MAINSTREAM_DATA = 1103;
	public static final int ACTION_GET_CONF_SUBSTREAM_DATA = 1104;

	public static final int ACTION_GET_CONF_NETWORK_DATA = 1105;
	public static final int ACTION_SET_CONF_NETWORK_DATA = 1106;

	public static final int ACTION_GET_CONF_SCHEDULE_DATA = 1107;
	public static final int ACTION_GET_CONF_USER_EDIT_DATA = 1112;
	public static final int ACTION_GET_CONF_USER_DATA = 1108;

	public static final int ACTION_GET_CHANNELS_STATUS = 1110;
	public static final int ACTION_SAVE_CONF_DATA = 1111;
	public static final int SHOW_CONF_SEL_DEV_LAYOUT = 907;
	public static final int SHOW_CONF_DEV_LAYOUT = 908;
	public static final int SHOW_CONF_INFO_LAYOUT = 909;
	public static final int SHOW_CONF_LIVE_LAYOUT = 910;
	public static final int SHOW_CONF_COPY_LAYOUT = 911;
	public static final int SHOW_CONF_COPY_LAYOUT_RESULT = 912;
	public static final int SHOW_CONF_SUBSTREAM_LAYOUT = 913;
	public static final int SHOW_CONF_MAINSTREAM_LAYOUT = 914;
	public static final int SHOW_CONF_SCHEDULE_LAYOUT = 915;
	public static final int SHOW_CONF_NETWORK_LAYOUT = 916;
	public static final int SHOW_CONF_USER_LAYOUT = 917;
	public static final int SHOW_CONF_USER_EDIT_LAYOUT = 918;
	public static final int SHOW_CONF_NVRLIVE_LAYOUT = 919;
	public static final int SHOW_CONF_NVRSTREAM_LAYOUT = 920;
	public static final int SHOW_CONF_IPCSTREAM_LAYOUT = 921;
	public static final int SHOW_CONF_NVRSUBSTREAM_LAYOUT = 922;
	public static final int SHOW_CONF_IPCSUBSTREAM_LAYOUT = 923;
	public static final int SHOW_CONF_HALFHOUR_SCHEDULE_LAYOUT = 924;

	/*
	 * help view
	 */
	public static final int HELP_PAGE_LOAD_FINISH = 702;

	/*
	 * others
	 */

	// picture
	public static final int PICTURE = 0x00;
	// video
	public static final int LOCALVIDEO = 0x01;

	/**
	 * These values are 0 and 1 and mean a view mode. They are a different set from LIVE_MODE_1 and
	 * the other window-count modes above.
	 */
	public static final int LIVE_MODE = 0x00;
	public static final int PLAYBACK_MODE = 0x01;
	/**
	 * ON is 0 and OFF is 1, the reverse of the usual boolean order. Compare against these names
	 * rather than against 0 or 1.
	 */
	public static final int ON = 0x00;
	public static final int OFF = 0x01;

	/*
	 * ptz preset
	 */
	public static final int PTZ_SET = 1;
	/**
	 * PTZ preset operations start at 1, not 0.
	 */
	public static final int PTZ_CALL = 2;
	public static final int PTZ_DEL = 3;

	// library init state flags
	public static boolean isStartInit = false;
	/**
	 * Unlike the rest of the class, this flag, isStartInit and isDeInitLib are mutable
	 * process-wide state. Any class can change them, and nothing here orders or guards access from
	 * more than one thread.
	 */
	public static boolean isInitLib = false;
	public static boolean isDeInitLib = false;

	// user right indexes
	public static final int USER_RIGHT_MANUAL_RECORD_INDEX = 24;
	/**
	 * These rights are positions 24 to 31 of one rights array. Any array indexed with them needs
	 * at least 32 entries, or the last one throws ArrayIndexOutOfBoundsException.
	 */
	public static final int USER_RIGHT_SEQ_CONTROL_INDEX = 25;
	public static final int USER_RIGHT_CRUISE_MANAGE_INDEX = 26;
	public static final int USER_RIGHT_LOG_SEARCH_INDEX = 27;
	public static final int USER_RIGHT_MAINTAIN_INDEX = 28;
	public static final int USER_RIGHT_REMOTE_LOGIN_INDEX = 29;
	public static final int USER_RIGHT_DISK_MANAGE_INDEX = 30;
	public static final int USER_RIGHT_PARAMETER_INDEX = 31;

	/*
	 * bytes size
	 */
	public static final int BYTES_SIZE = 32;

	/*
	 * select stream type
	 */
	public static final int CONF_MAIN_STREAM = 0x00;
	/**
	 * Stream selection indexes 0 to 2, in main, sub, mobile order.
	 */
	public static final int CONF_SUB_STREAM = 0x01;
	public static final int CONF_MOBILE_STREAM = 0x02;

	/*
	 * for playback function
	 */
	// getPlayTime,search channelPlayTime
	public static final int ACTION_SEARCH_CHANNEL_PLAYTIME_DONE = 218;
	// Query the time has video, do not play .
	public static final int ACTION_PLAYBACK_VIDEO_NOT_FIND_DATE = 219;
	public static final int ACTION_SEARCH_DAYS = 220;
	// gesture, playback progress bar by time query video files
	public static final int ACTION_OVER_SEL_CHANNEL = 224;

	// sign of progressdrag on overserl channel
	public static final int ACTION_SET_PLAYBACK_SEL_VIEW = 216;
	/**
	 * 211 to 220 and 222 to 226 are taken by playback codes. Choose a new value from outside these
	 * ranges.
	 */
	public static final int ACTION_TIME_BAR_STOP_SCROLL = 213;
	public static final int ACTION_SEARCH_CHANNEL_PLAYTIME_EXIST = 214;
	public static final int ACTION_INVALIDATE_TIME_BAR_BY_POS = 215;
	// searchChannelPlayTime and searchFile,ProgressDrag playback progress bar
	public static final int ACTION_REFRESH_TIME_BAR_BY_TIME = 211;
	// gestureLeft, gestureRight, searchPlayTime when playback progress bar
	public static final int ACTION_SEARCH_DEVICE_DAYS_IN_MONTH = 217;
	// click child item
	public static final int ACTION_CLICK_CHILD_ITEM = 222;

	// is playing,ActionEvent.ACTION_DOWN, onTouch and onTocuhEvent dot call the
	// method.
	public static final int ACTION_CHECK_VIDEO_PLAYING = 225;
	public static final int ACTION_SET_STARTLIVE_BT_COLOR = 226;
	public static final int ACTION_LOCAL_PLAY_SUCCESS = 401;
	public static final int ACTION_LOCAL_PLAY_FAIL = 402;
	public static final int ACTION_LOCAL_PLAY_REFRESH_SEEKBAR = 403;
	public static final int ACTION_LOCAL_PLAY_END = 404;
	// all access a timeline of the sign of touch event
	public static final int ACTION_TIMEBAR_TOUCHEVENT = 405;
	public static final int ACTION_SHOW_PLAYTYPE_WINDOW = 10008;
	
	/**
	 * The index order of TK, BD and XG here is the same as the order of the ACTION_PROGRESS_*_MSG
	 * names. LT has an action string but no push type.
	 */
	public static final int PUSH_TYPE_TK = 0;
	public static final int PUSH_TYPE_BD = 1;
	public static final int PUSH_TYPE_XG = 2;
	
	/**
	 * Four scale modes, 0 to 3. Code that cycles through them wraps after SIXTEEN_NINE.
	 */
	public static final int LIVE_VIDEOSCALE_STRETCH = 0;
	public static final int LIVE_VIDEOSCALE_ORIGIN = 1;
	public static final int LIVE_VIDEOSCALE_FOUR_THREE = 2;
	public static final int LIVE_VIDEOSCALE_SIXTEEN_NINE = 3;
	
	
	/**
	 * 0x05 is not assigned, and MDVR follows at 0x06. Values arriving from a device should not be
	 * assumed contiguous.
	 */
	public static final int DEV_TYPE_DVR = 0x00;
	public static final int DEV_TYPE_NVR = 0x01;
	public static final int DEV_TYPE_IPC1 = 0x02;
	public static final int DEV_TYPE_IPC2 = 0x03;
	public static final int DEV_TYPE_IPC3 = 0x04;
	public static final int DEV_TYPE_MDVR = 0x06;

	/**
	 * Ability BitSet
	 */
	public static final int ABILITY_TYPE_MAINSTREAM = 0x00;
	public static final int ABILITY_TYPE_SUBSTREAM = 0x01;
	public static final int ABILITY_TYPE_SNAPSTREAM = 0x02;
	public static final int ABILITY_TYPE_OSD = 0x03;
	public static final int ABILITY_TYPE_COLOR = 0x04;
	public static final int ABILITY_TYPE_TIME = 0x05;

	
	/**
	 * Ability indexes are bit positions counted from 0.
	 */
	public static final int ABILITY_TYPE_COVER = 0x06;
	public static final int ABILITY_TYPE_MOTIONSET = 0x07;
	public static final int ABILITY_TYPE_MOTIONAREA = 0x08;
	public static final int ABILITY_TYPE_IO = 0x09;
	public static final int ABILITY_TYPE_PTZ = 0x0a;
	public static final int ABILITY_TYPE_IMAGE = 0x0b;
	public static final int ABILITY_TYPE_TIIPC = 0x0c;
	/**
	 * Equals the highest ability index plus one (0x0c + 1 = 13). A new ability past 0x0c needs
	 * this size raised to match.
	 */
	public static final int ABILITY_SIZE = 13;
}
