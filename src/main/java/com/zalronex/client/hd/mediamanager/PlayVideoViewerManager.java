/*
 * Drives a grid of video windows for live view (mode 0) and recorded playback, keeping one
 * PlayVideoData per window slot in mPlayVideoDataList with the device, channel and loading,
 * streaming, paused, recording and speed state of that window. User actions (dragging a channel
 * onto a window, paging, layout changes, snapshot, record, PTZ, speed, pause) and stream events
 * from the DataObserver callbacks work on that shared list and call SCDevice to start, stop or
 * steer streams. Results reach the UI as numbered Messages on the Handler given to init, so init
 * and then initViewPager must run first. Playback also caches month and day search results and, in
 * sync mode, counts stream starts so the shared sync start is issued once.
 */
package com.zalronex.client.hd.mediamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.zalronex.client.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.BeepManager;
import com.zalronex.client.hd.activity.LiveFragment;
import com.zalronex.client.hd.customadapter.ExpandableListAdapter;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.zalronex.client.hd.timebar.TimeBarsLayout;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.DevChnInfoData;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.RemoteChnStatusRptData;
import com.dallatia.rxcam.viewdata.SearchDeviceDaysData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * One shared instance, reached through getInstance, serves both the live and playback screens, and
 * each init call switches its mode and rebuilds the window list. As a DataObserver it receives
 * stream events, and its callbacks pass them on as handler messages, apart from storing month
 * search results, so the window changes they lead to happen wherever that handler runs.
 */
public class PlayVideoViewerManager implements DataObserver {
	private static final String TAG = PlayVideoViewerManager.class
			.getSimpleName();
	/**
	 * Delay in milliseconds for Timer.schedule: 600000 ms is ten minutes before a relay stop task
	 * posts message 108.
	 */
	private static final int EXECUTE_TIME = 600000;
	/**
	 * Holds the instance created by getInstance; stopOrPlayAll calls through this field rather
	 * than through this, so it must already point at the instance in use.
	 */
	public static PlayVideoViewerManager mLiveVideoViewerManager;
	private Context mContext;
	private Handler mHandler;
	private SCDevice mScDevice;
	private DevicesManager mDevicesManager;
	private DBhelper mDBhelper;
	private int mScreenCount;
	private TimerTaskManager mTimerTaskManager;
	private ExpandableListAdapter mExpandableListAdapter;
	private boolean isHaveOneChannelNoRight;
	private boolean isPopUserAuthorizedToast;

	/**
	 * Created once in initDevice around the SCDevice singleton and used for every PTZ and preset
	 * command on the selected window.
	 */
	private PTZController mPtzController = null;

	/**
	 * One entry per window slot, index equal to window position; initViewPager hands this same
	 * list to the pager, so both sides see every flag change without copying.
	 */
	public List<PlayVideoData> mPlayVideoDataList = new LinkedList<PlayVideoData>();
	/**
	 * Month search results, one entry per dvrId, kept until destroyList; an entry with
	 * isSearchMonth true is a query still waiting for its reply.
	 */
	private List<SearchDeviceDaysData> mSearchDeviceDaysDataList = new ArrayList<SearchDeviceDaysData>();
	private DragGridViewAdapter mDragGridViewAdapter;
	private VideoViewerLayoutGroup mLiveViewPager;
	private List<MultiViewLayout> pageViews;
	/**
	 * Page count for the current layout; set by init and selectedModeAndRefreshViews, and stored
	 * and restored with the live status.
	 */
	private int pages = 36;
	private int totalViews = 36;
	private int oldShowViews = 1;
	/**
	 * Selection before the last itemPositionClick, used to mute the window being left and to
	 * repaint its background.
	 */
	private int oldCurrPosition = 0;
	/**
	 * Selected window; snapshot, record, favorite, PTZ, audio and single-window speed commands all
	 * act on this index.
	 */
	private int currPosition = 0;
	/**
	 * Index of the first window on the current page, normally currPage times the windows per page,
	 * e.g. page 2 with 4 windows gives 8.
	 */
	private int currPageIndex = 0;
	private int currPage = 0;
	/**
	 * Page whose windows were last left streaming; the page listener stops that page and starts
	 * the new one only when it differs from currPage.
	 */
	private int oldPage = 0;
	/**
	 * 0 is live; playback code tests either for 1 or for anything other than 0.
	 */
	private int mPlayMode = 0;
	/**
	 * Created anew by each init; runs the relay stop tasks scheduled in startRelayPlayTimerTask.
	 */
	private Timer relayStopTimer;
	private boolean isFullScreen = false;
	/**
	 * When true, playback windows 0-3 share one clock through the Sync calls of SCDevice, so
	 * speed, pause, seek and play time apply to the group.
	 */
	private boolean isSync = false;
	/**
	 * Set by setPushPlayTime; the next real start in window 0 marks that window as pushed and
	 * clears this, and searchDayDetail then starts it at pushPlayTime's time of day.
	 */
	private boolean isPush = false;
	public long pushPlayTime = 0;
	/**
	 * Sync start handshake: countSyncPlay is how many windows are expected to start and countPlay
	 * how many playback starts have been counted; playSync issues startPlaySync when they are
	 * equal and resets countPlay.
	 */
	private int countSyncPlay = 0;
	private int countPlay = 0;
	/**
	 * Number of selected channels still to be checked for recordings; stopPlayByNoData counts it
	 * down and posts message 219 when it reaches 0.
	 */
	public int mSelVideosNumForCheckVideoExist = -1;
	public int mSelVideosNumForCheckDate = -1;
	private TimeBarsLayout mTimeBarsLayout;
	/**
	 * Playback audio switch flipped by setSound; live mode reads LiveFragment.isOpenAudio instead.
	 */
	private boolean isOpenAudio = false;
	/**
	 * Number of window slots, which is also the size init gives mPlayVideoDataList.
	 */
	private int allWindowCount = 36;
	/**
	 * Set together by isPlaybackMainstream; when isFromPlayback is true, onViewStopDrag first sets
	 * the layout to one window for stream type 0 and to four windows otherwise.
	 */
	private boolean isFromPlayback = false;
	private int streamType = 1;
	/**
	 * Positions whose live stream was started by a startPlayVideo worker thread; every access
	 * locks the list itself because worker threads add to it while resets and reSortAllWindow
	 * change it.
	 */
	public ArrayList<Integer> mPlayingPos = new ArrayList<Integer>();
	/**
	 * Page picked while the layout showed one window, or -1; a double-click page change uses it to
	 * find the layout child whose old page index gives the window range to restart.
	 */
	private int oneShowViewPageIndex = -1;
	/**
	 * Speed values indexed by each window's PlaySpeedIndex: index 4 (value 1) is normal, and
	 * getSpeedInfo labels indexes 0-3 as 1/16 to 1/2 and 5-8 as x2 to x16, e.g. index 6 sends 4
	 * and shows x4.
	 */
	private int[] playSpeeds = {-16, -8, -4, -2, 1, 2, 4, 8, 16};

	/**
	 * Creates the instance on the first call and returns the same object afterwards, whatever mode
	 * later init calls set.
	 */
	public static PlayVideoViewerManager getInstance() {
		if (mLiveVideoViewerManager == null) {
			mLiveVideoViewerManager = new PlayVideoViewerManager();
		}
		return mLiveVideoViewerManager;
	}

	/**
	 * Each call makes mPlayVideoDataList one new entry per window (36), live (mode 0) or playback
	 * (which uses the first 4). The rest of the class indexes this list by window position.
	 */
	public void init(Handler handler, Context context, int playMode) {
		mHandler = handler;
		mContext = context;
		mPlayMode = playMode;
		mPlayVideoDataList.clear();
		for (int i = 0; i < allWindowCount; i++) {
			mPlayVideoDataList.add(new PlayVideoData());
		}
		// Live spreads the 36 slots as 36 pages of one window; playback keeps one page of 4
		// windows. selectedModeAndRefreshViews recomputes both values when the layout changes.
		if (mPlayMode == 0) {// live
			pages = allWindowCount;
			totalViews = allWindowCount;
		} else {// playback
			pages = 1;
			totalViews = 4;
		}
		// A new Timer per init; tasks scheduled earlier stay on the previous timer.
		relayStopTimer = new Timer();
		mTimerTaskManager = TimerTaskManager.getInstance();
		// Runs last because initDevice passes mHandler, set just above, on to DevicesManager.
		initDevice();
	}

	/**
	 * Fetches each singleton only once, but registers the current handler with DevicesManager on
	 * every call since init may bring a new one.
	 */
	private void initDevice() {
		if (mPtzController == null) {
			mPtzController = new PTZController(SCDevice.getInstance());
		}

		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(mContext);
		}

		mDevicesManager.setPlayHandler(mHandler);

		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}

		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(mContext);
		}

	}

	/**
	 * Connects the pager to the shared window list, this manager and the handler, so it must
	 * follow init; starts on page 0 and installs the listener that starts and stops windows when
	 * the page changes.
	 */
	public void initViewPager(VideoViewerLayoutGroup videoViewPager,
			DragGridViewAdapter dragGridViewAdapter) {
		mLiveViewPager = videoViewPager;
		mDragGridViewAdapter = dragGridViewAdapter;
		mLiveViewPager.setmPlayVideoDataList(mPlayVideoDataList);
		mLiveViewPager.setmPlayVideoViewerManager(this);
		mLiveViewPager.setmHandler(mHandler);
		mLiveViewPager.setAdapter(mDragGridViewAdapter);
		if (mPlayMode == 0) {
		}

		mLiveViewPager.setCurrentItem(0);
		mLiveViewPager.setOnPageChangeListener(new LivePageChangeListener());
	}

	/**
	 * Starts video for a push notification: stopOrPlayAll first toggles the existing windows, then
	 * page 0 is shown. An empty or null channel plays the whole device, pushType 1 reads a '-'
	 * separated channel mask, and any other pushType plays the one channel number given.
	 */
	public void playVideoByNotification(final String deviceName,
			final String channel, int pushType) {

		stopOrPlayAll();

		mLiveViewPager.setCurrentItem(0);
		if (channel == null || channel.equals("")) {
			EyeHomeDevice eyeHomeDevice = mDevicesManager
					.getEyeHomeDeviceByDevName(deviceName);
			int count = eyeHomeDevice.getChannelNum();
			// The device's channel count picks the layout: 0 becomes 1, 7 to 9 become 9, more than
			// 9 become 16, and 1 to 6 stay as they are; e.g. 8 channels give a 9-window layout and
			// the online channels among 0-7 go to windows 0-7.
			if (count == 0) {
				count = 1;
			} else if (count > 6 && count <= 9) {
				count = 9;
			} else if (count > 9) {
				count = 16;
			}
			selectedModeAndRefreshViews(count, true, false, false);
			mLiveViewPager.setCurrentItem(0);
			// Only a device reporting channels is started; with 0 channels the one-window layout
			// stays empty.
			if (eyeHomeDevice.getChannelNum() > 0) {
				onViewStopDrag(deviceName, 0, eyeHomeDevice.getChannelNum(), 0,
						-1, true);
			}

		} else {
			if (pushType != 1) {
				int channelNum = Integer.parseInt(channel);
				onViewStopDrag(deviceName, channelNum, 1, 0, -1, true);
			} else {

				// Each '-' separated part is parsed as an int, turned into bytes by
				// AppUtil.int2Bytes and merged into one array; entries equal to the character '1'
				// then mark channels to play.
				String[] channelStr = AppUtil.String2StringsArr(channel, "-");
				byte[] channels = {};
				int bytesNum = channelStr.length;
				for (String str : channelStr) {
					byte[] channelBytesTemp = AppUtil.int2Bytes(Integer
							.parseInt(str));
					channels = AppUtil.byteMerger(channelBytesTemp, channels);
				}

				int len = channels.length;
				// size counts flagged entries and AppUtil.getShowViews turns it into the layout
				// size; the layout changes only when at least one entry is flagged.
				int size = 0;
				for (int i = 0; i < len; i++) {
					if (channels[i] == '1') {
						size++;
					}
				}
				int count = AppUtil.getShowViews(size);

				if (size > 0) {
					selectedModeAndRefreshViews(count, true, false, false);
				}
				// Entry i is read counting from the end, at bytesNum * 32 - i - 1, so the last
				// entry stands for channel 0. The first count flagged channels start in windows 0
				// to count-1; later ones are only stored as played in the next slots with position
				// index % count, e.g. with count 4 the fifth flagged channel goes to slot 4 with
				// position 0.
				for (int i = 0, index = 0; i < len; i++) {
					if (channels[bytesNum * 32 - i - 1] == '1') {
						if (index < count) {
							onViewStopDrag(deviceName, i, 1, index, -1, true);
						} else {
							PlayVideoData playVideoData = mPlayVideoDataList
									.get(index);
							playVideoData.setChannel(i);
							playVideoData.setDeviceName(deviceName);
							playVideoData.setPlayed(true);
							playVideoData.setPosition(index % count);
						}
						
						index ++;
					} 
				}

			}
		}
	}

	/**
	 * Rebuilds the live screen from the state saveLiveStatus wrote to the "live" preferences;
	 * dataArray holds the saved entries, each as
	 * channel:deviceName:played:videoLoss:offline:position. Windows whose position is below the
	 * saved screen count are started again; the rest only get their channel back.
	 */
	public void restoreLiveStatus(String[] dataArray) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"live", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		currPosition = sharedPreferences.getInt("currPosition", 0);
		mScreenCount = sharedPreferences.getInt("screenCount", 1);
		mLiveViewPager.setmShowViews(sharedPreferences.getInt("showViews", 4));
		mLiveViewPager.setmShowPageCount(sharedPreferences.getInt(
				"showPageCount", 1));
		mLiveViewPager.setmOldShowViews(sharedPreferences.getInt(
				"oldShowViews", 1));
		mLiveViewPager.setScaledToFull(sharedPreferences.getBoolean(
				"isScaledToFull", false));
		mLiveViewPager.setmNormalViewPage(sharedPreferences.getInt(
				"mNormalViewPage", 0));

		oneShowViewPageIndex = sharedPreferences
				.getInt("oneShowViewPageIndex", -1);
		pages = sharedPreferences.getInt("pages", 8);
		currPage = sharedPreferences.getInt("currPage", 0);
		isFullScreen = sharedPreferences.getBoolean("isFullScreen", false);
		oldShowViews = sharedPreferences.getInt("oldShowViews", 1);
		// The preferences are cleared right after reading, including "datalist", so the caller
		// must read that string before this call, and a second restore finds only defaults.
		editor.clear();
		editor.commit();
		// Setting oldPage equal to the restored page means the page listener sees no change of
		// page for it.
		oldPage = currPage;
		mLiveViewPager.setCurrentItem(currPage);
		currPageIndex = mLiveViewPager.getCurrPageIndex();
		int size = dataArray.length;
		for (int i = 0; i < size; i++) {
			String[] dataValues = dataArray[i].split(":");

			// dataValues[5] is the saved window position and selects the slot, so each entry lands
			// where it was saved.
			PlayVideoData playVideoData = mPlayVideoDataList
					.get(Integer.valueOf(dataValues[5]));

			playVideoData.setChannel(Integer.valueOf(dataValues[0]));
			playVideoData.setDeviceName(dataValues[1]);
			playVideoData.setPlayed(Boolean.valueOf(dataValues[2]));
			playVideoData.setVideoLoss(Boolean.valueOf(dataValues[3]));
			playVideoData.setChannelOffline(Boolean.valueOf(dataValues[4]));
			playVideoData.setPosition(Integer.valueOf(dataValues[5]));
			// The saved played and videoLoss values are overwritten: every entry is marked played,
			// stopped and not paused, the same state that progressCurrPagePlayVideo and the page
			// listener start again.
			playVideoData.setStop(true);
			playVideoData.setPlayed(true);
			playVideoData.setPause(false);
			playVideoData.setSingleFrame(false);
			playVideoData.setVideoLoss(false);

			if (playVideoData.getPosition() < mScreenCount) {
				onViewStopDrag(playVideoData.getDeviceName(),
						playVideoData.getChannel(), 1,
						playVideoData.getPosition(), -1, true);
			}

		}
		isHaveOneChannelNoRight = false;
		isPopUserAuthorizedToast = false;
	}

	/**
	 * Saved only in live mode with at least one streaming window and at least one played, unpaused
	 * window to describe; restoreLiveStatus reads the same keys back.
	 */
	public void saveLiveStatus() {
		if (checkAllVideoViewIsUsed() && mPlayMode == 0) {
			String data = getAllPlayedInfo();
			if (!data.equalsIgnoreCase("")) {
				SharedPreferences sharedPreferences = mContext
						.getSharedPreferences("live", 0);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("datalist", data);
				editor.putInt("showViews", mLiveViewPager.getmShowViews());
				editor.putInt("screenCount", mLiveViewPager.getmScreenCount());
				editor.putInt("showPageCount",
						mLiveViewPager.getmShowPageCount());
				editor.putInt("oldShowViews", mLiveViewPager.getmOldShowViews());
				editor.putInt("pages", pages);
				editor.putInt("currPage", mLiveViewPager.getCurrentItem());
				editor.putInt("currPosition", currPosition);
				editor.putBoolean("isFullScreen", isFullScreen);
				editor.putBoolean("isScaledToFull",
						mLiveViewPager.isScaledToFull);
				editor.putInt("oneShowViewPageIndex", oneShowViewPageIndex);
				editor.putInt("mNormalViewPage",
						mLiveViewPager.getmNormalViewPage());
				editor.putInt("playtype",
						mPlayVideoDataList.get(currPosition).getStreamType());
				editor.commit();
			}
		}
	}

	public void refreshGridViewsAfterChangeWindowWidth(int page) {
	}

	/**
	 * Needs a selected window that is streaming and not in video loss. The image is written by
	 * SCDevice.snapshot on a new thread, while the database row with the current time in
	 * milliseconds is saved at once on the calling thread, so the row is not tied to the write
	 * finishing.
	 */
	public void doSnapCapture(BeepManager beepManager) {
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData == null || !playVideoData.isUsed()
				|| playVideoData.isVideoLoss()) {
			return;
		}

		if (AppUtil.existSDCard()) {
			beepManager.playBeepSoundAndVibrate();
			final int dvrId = playVideoData.getDvrId();
			final int channel = playVideoData.getChannel();
			String imagepath = AppUtil.getMediaFileName("IMAGE", "");
			final String path = ApplicationAttr.getSnapshotImageDir()
					+ imagepath;
			new Thread() {
				@Override
				public void run() {
					SCDevice.snapshot(dvrId, channel, path, 0);
					super.run();
				}
			}.start();
			mDBhelper.savePicture(playVideoData.getDeviceName(), channel,
					imagepath,
					String.valueOf(Calendar.getInstance().getTimeInMillis()),
					playVideoData.getDvrId());
			// Flash effect: the image view is shown and faded from alpha 1.0 to 0.1 over 300 ms,
			// then hidden when the animation ends.
			final VideoViewerLayout videoViewer = getVideoViewerLayout(currPosition);
			videoViewer.showImage();
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.1f);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					videoViewer.hideImage();
				}
			});
			animation.setDuration(300);
			videoViewer.getShowImageView().setAnimation(animation);
			animation.start();
			
			if(mHandler!=null){
				final Message msg = mHandler.obtainMessage();
				msg.what = 130;
				Bundle data = new Bundle();
				data.putInt("position", currPosition);
				msg.setData(data);
				mHandler.sendMessageDelayed(msg,1000);
			}
		} else {
			// Without an SD card nothing is captured and only message 131 is posted; doRecord
			// posts the same message when storage is not mounted.
			if (mHandler != null) {
				mHandler.sendEmptyMessage(131);
			}
		}
	}

	public void hideImageAfterSnapshot(int pos){
		VideoViewerLayout videoViewer = getVideoViewerLayout(pos);
		videoViewer.hideImage();
	}
	
	/**
	 * Toggles recording on the selected window while it streams: starts when not recording, stops
	 * otherwise; external storage must be mounted, or message 131 is posted instead.
	 */
	public void doRecord() {
		final PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData.isUsed() && mScDevice != null) {
			String status = Environment.getExternalStorageState();// 判断SD卡是否存在
			if (!status.equals(Environment.MEDIA_MOUNTED)) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(131);
				}
			} else {

				if (!playVideoData.isRecording()) {
					startRecord(playVideoData);
				} else {
					stopRecord(playVideoData);
				}
			}
		}
	}

	/**
	 * The window is marked recording and message 139 (arg1 1) posted before any I/O starts. A
	 * thumbnail snapshot and the recording each start on their own thread, live through
	 * liveStartRecord and playback through playRecordStart, and the database row links the video
	 * and image file names with the current time.
	 */
	private void startRecord(final PlayVideoData playVideoData) {

		playVideoData.setRecording(true);

		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 139;
			msg.arg1 = 1;
			msg.arg2 = 1;
			mHandler.sendMessage(msg);
		}

		String imageName = AppUtil.getMediaFileName("IMAGE", "");
		final String imagepath = ApplicationAttr.getSnapshotImageDir()
				+ imageName;
		String videoName = AppUtil.getMediaFileName("VIDEO", "");
		final String videopath = ApplicationAttr.getRecordVideoDir()
				+ videoName;
		new Thread() {
			@Override
			public void run() {
				SCDevice.snapshot(playVideoData.getDvrId(),
						playVideoData.getChannel(), imagepath, 0);
				super.run();
			}
		}.start();
		new Thread() {

			@Override
			public void run() {
				if (mPlayMode == 0) {
					mScDevice.liveStartRecord(playVideoData.getDvrId(),
							playVideoData.getChannel(), videopath);
				} else {

					mScDevice.playRecordStart(playVideoData.getDvrId(),
							playVideoData.getChannel(), videopath);
				}
				super.run();
			}
		}.start();

		mDBhelper.saveRecord(playVideoData.getDvrId(),
				playVideoData.getDeviceName(), playVideoData.getChannel(),
				videoName, imageName,
				String.valueOf(Calendar.getInstance().getTimeInMillis()));
	}

	/**
	 * Stops recording on the calling thread, live or playback by mode; message 139 carries arg1 0
	 * and message 172 follows either way. resetLiveMiniView and startPlayVideo call this before
	 * stopping a stream.
	 */
	public void stopRecord(final PlayVideoData playVideoData) {
		playVideoData.setRecording(false);

		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 139;
			msg.arg1 = 0;
			msg.arg2 = 1;
			mHandler.sendMessage(msg);
		}

		if (mPlayMode == 0) {
			mScDevice.liveStopRecord(playVideoData.getDvrId(),
					playVideoData.getChannel());

			if (mHandler != null) {
				mHandler.sendEmptyMessage(172);
			}
		} else {
			mScDevice.playRecordStop(playVideoData.getDvrId(),
					playVideoData.getChannel());

			if (mHandler != null) {
				mHandler.sendEmptyMessage(172);
			}
		}
	}

	/**
	 * Posts message 139 with the given values; itemPositionClick passes refBg 0 while startRecord
	 * and stopRecord post 139 with arg2 1.
	 */
	private void resetRecordBg(int flag, int refBg) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 139;
			msg.arg1 = flag;
			msg.arg2 = refBg;
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Toggles the selected streaming window's device and channel in the favorites table. Message
	 * 173 carries the new state in arg1 (1 added, 0 removed) with arg2 1, followed by 132 after
	 * adding or 149 after removing.
	 */
	public void addViewToFavorite() {
		PlayVideoData playVideoData = getPlayVideoData(currPosition);

		if (playVideoData == null || !playVideoData.isUsed()) {
			return;
		}

		String name = playVideoData.getDeviceName();
		int channel = playVideoData.getChannel();

		if (!mDBhelper.isFavorite(name, channel)) {
			mDBhelper.saveFavorite(name, channel);
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 173;
				msg.arg1 = 1;
				msg.arg2 = 1;
				mHandler.sendMessage(msg);
				
				mHandler.sendEmptyMessage(132);
			}
		} else {
			mDBhelper.deleteFavorite(name, channel);
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 173;
				msg.arg1 = 0;
				msg.arg2 = 1;
				mHandler.sendMessage(msg);
				mHandler.sendEmptyMessage(149);
			}
		}
	}

	/**
	 * Toggles the selected window. A streaming window has its stream stopped but keeps its
	 * channel, is marked paused, and true is returned; otherwise the stored device and channel
	 * start again in the same window and false is returned. Message 174 carries the position and
	 * arg2 1 for stopped, 0 for restarted.
	 */
	public boolean stopOrPlayOne() {
		boolean flag = true;
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData.isUsed()) {
			stopPlayVideoView(currPosition, false, true, false);
			playVideoData.setSingleFrame(false);
			playVideoData.setPause(true);
			Message msg = mHandler.obtainMessage();
			msg.arg1 = currPosition;
			msg.arg2 = 1;
			msg.what = 174;
			mHandler.sendMessage(msg);
		} else {
			if (playVideoData != null) {
				onViewStopDrag(playVideoData.getDeviceName(),
						playVideoData.getChannel(), 1, currPosition, -1, true);
				Message msg = mHandler.obtainMessage();
				msg.arg1 = currPosition;
				msg.arg2 = 0;
				msg.what = 174;
				mHandler.sendMessage(msg);
			}
			flag = false;
		}

		return flag;
	}

	/**
	 * Same toggle as stopOrPlayOne() for an explicit window position instead of the selection.
	 */
	public boolean stopOrPlayOne(int pos) {

		boolean flag = true;
		PlayVideoData playVideoData = getPlayVideoData(pos);
		if (playVideoData.isUsed()) {
			stopPlayVideoView(pos, false, true, false);
			playVideoData.setSingleFrame(false);
			playVideoData.setPause(true);
			Message msg = mHandler.obtainMessage();
			msg.arg1 = pos;
			msg.arg2 = 1;
			msg.what = 174;
			mHandler.sendMessage(msg);
		} else {
			if (playVideoData != null) {
				onViewStopDrag(playVideoData.getDeviceName(),
						playVideoData.getChannel(), 1, pos, -1, true);
				Message msg = mHandler.obtainMessage();
				msg.arg1 = pos;
				msg.arg2 = 0;
				msg.what = 174;
				mHandler.sendMessage(msg);
			}
			flag = false;
		}
		return flag;
	}

	/**
	 * Pauses or resumes every window as a group. isExistPauseVideoViewInCurrPage looks at all
	 * slots, so with no paused window anywhere every played window is stopped with its data kept,
	 * marked paused and given its replay button, and true is returned. Otherwise every played
	 * window starts again and those outside the current page are then stopped, so only the page on
	 * screen streams, and false is returned.
	 */
	public boolean stopOrPlayAll() {
		boolean flag = true;
		if (!isExistPauseVideoViewInCurrPage()) {
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed()) {
					stopPlayVideoView(i, false, true, false);
					playVideoData.setSingleFrame(false);
					playVideoData.setPause(true);
					// stopPlayVideoView hides the replay button, so it is shown again after the
					// stop.
					mLiveVideoViewerManager.getVideoViewerLayout(i)
							.getmReplayBtn().setVisibility(View.VISIBLE);
					Message msg = mHandler.obtainMessage();
					msg.arg1 = i;
					msg.arg2 = 1;
					msg.what = 174;
					mHandler.sendMessage(msg);
				}
			}
		} else {
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				boolean isCurrWindow = true;
				// A window is on the current page when its index lies in [currPageIndex,
				// currPageIndex + windows per page), e.g. 4 to 7 on page 1 of a 4-window layout.
				if (i < currPageIndex || i >= currPageIndex + mLiveViewPager.getmShowViews()) {
					isCurrWindow = false;
				}
				if (playVideoData.isPlayed()) {
					onViewStopDrag(playVideoData.getDeviceName(),
							playVideoData.getChannel(), 1, i, -1, true);
					mLiveVideoViewerManager.getVideoViewerLayout(i)
							.getmReplayBtn().setVisibility(View.VISIBLE);
					Message msg = mHandler.obtainMessage();
					msg.arg1 = i;
					msg.arg2 = 0;
					msg.what = 174;
					mHandler.sendMessage(msg);
				}
				if(isCurrWindow == false){
					stopPlayVideoView(i, false, true, false);
				}
				
			}

			flag = false;
		}
		return flag;
	}

	/**
	 * Stops and clears every active window (36 in live, the first 4 in playback), so the windows
	 * lose their device and channel. The sync group is stopped first; in playback the time bars go
	 * back to the default date and are rebuilt with buildTimeBar(-1, false), and the channel list
	 * drops all in-use marks.
	 */
	public void stopAllPlayVideoViews() {
		int size = allWindowCount;
		if (mPlayMode == 1) {
			size = 4;
		}
		if(isSync){
			mScDevice.stopPlaySync(true);
		}
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData.isUsed() || playVideoData.isLoading()
					|| playVideoData.isPlayed()) {
				stopPlayVideoView(i, false, true, true);
			}
		}
		
		if (mPlayMode == 1) {
			mTimeBarsLayout.setDateDefault();
			mTimeBarsLayout.buildTimeBar(-1,false);
		}
		if (mExpandableListAdapter != null) {
			mExpandableListAdapter.removeAllUsingDatas();
		}
	}

	/**
	 * Stops only the windows showing the given device, keeping their channel data so they can be
	 * started again; in playback the sync group is stopped first while sync is on.
	 */
	public void stopAllPlayVideoViewsInDev(int dvrId) {
		int size = allWindowCount;
		if (mPlayMode == 1) {
			size = 4;
			if(isSync){
				mScDevice.stopPlaySync(true);
			}
		}
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (dvrId == playVideoData.getDvrId()) {
				if (playVideoData.isUsed() || playVideoData.isLoading()
						|| playVideoData.isPlayed()) {
					stopPlayVideoView(i, false, true, false);
				}
			}
		}
	}
	
	/**
	 * Stops every active window but keeps its channel data and marks it paused, so pause and
	 * replay logic can start it again; the channel list drops all in-use marks.
	 */
	public void stopAllVideosNotResetData(){
		int size = allWindowCount;
		if (mPlayMode == 1) {
			size = 4;
			if(isSync){
				mScDevice.stopPlaySync(true);
			}
		}
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData.isUsed() || playVideoData.isLoading()
					|| playVideoData.isPlayed()) {
				stopPlayVideoView(i, false, true, false);
				playVideoData.setSingleFrame(false);
				playVideoData.setPause(true);
			}
		}
		
		if (mExpandableListAdapter != null) {
			mExpandableListAdapter.removeAllUsingDatas();
		}
	}

	/**
	 * Stops streams directly through SCDevice for leaving the screen, without touching views,
	 * flags or channel data. The selected window is muted before its stream stops; in playback the
	 * sync group is stopped before each window's stop while sync is on.
	 */
	public void exitStopAllPlayVideoViews() {
		int size = allWindowCount;
		if (mPlayMode == 1) {
			size = 4;
		}
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData.isUsed() || playVideoData.isLoading()
					|| playVideoData.isPlayed()) {
				if (mPlayMode == 0) {
					if (currPosition == i) {
						mScDevice.liveMute(playVideoData.getDvrId(),
								playVideoData.getChannel(), -1);
					}
					mScDevice.liveStop(playVideoData.getDvrId(),
							playVideoData.getChannel());
				} else {
					if (currPosition == i) {
						mScDevice.playMute(playVideoData.getDvrId(),
								playVideoData.getChannel(), -1);
					}
					if(isSync){
						mScDevice.stopPlaySync(true);
					}
					mScDevice.playStop(playVideoData.getDvrId(),
							playVideoData.getChannel(), isSync);
				}
			}
		}
	}

	/**
	 * Puts the selected window back to normal speed, resets its time bar, and stops and clears it,
	 * returning false when the window plays nothing. The ddnsid only picks the device whose
	 * playback capability goes with playFF, 0 when it has no login response.
	 */
	public boolean stopRelayPlayVideo(String ddnsid) {
		boolean flag = true;
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDDNSID(ddnsid);
		int mDevPlayBackCap = 0;
		if (dev != null && dev.getLoginRsp() != null) {
			mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
		}
		if (playVideoData != null && playVideoData.isPlayed()) {
			mScDevice.playFF(playVideoData.getDvrId(),
					playVideoData.getChannel(), playSpeeds[4],
					mDevPlayBackCap);
			playVideoData.setPlaySpeedIndex(4);
			mTimeBarsLayout.buildDefaultTimeBarbyPos(currPosition);
			stopPlayVideoView(currPosition, false, true, true);
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Stops a window from the view side and then the data side: the view refresh ends, the replay
	 * button is hidden, the viewer is optionally pushed, and resetLiveMiniView does the rest.
	 * isStop sends the stop to the device and isResetData clears the channel assignment. Nothing
	 * at all happens when no layout exists for the position.
	 */
	public void stopPlayVideoView(int position, boolean isPopView,
			boolean isStop, boolean isResetData) {
		VideoViewerLayout multiViewLayout = getVideoViewerLayout(position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		if (multiViewLayout != null) {
			multiViewLayout.getVideoViewer().stopRefresh(
					playVideoData.getDvrId(), playVideoData.getChannel());
			
			multiViewLayout.getmReplayBtn().setVisibility(View.GONE);
			if (isPopView) {
				multiViewLayout.pushVideoViewer();
			}
			resetLiveMiniView(position, isStop, isResetData, false);
		}

	}

	/**
	 * Brings a window's flags in line with a stopped or failed stream. The order matters: the
	 * selected window is muted before its stream stops, the relay stop task may be dropped,
	 * recording ends before the stream, and only then does the device stop. isLoading true, from
	 * processPlayVideoViewFail, keeps the used, loading and stop flags so the window still shows
	 * as waiting.
	 */
	private void resetLiveMiniView(int position, boolean isStop,
			boolean isResetData, boolean isLoading) {
		PlayVideoData playVideoData = getPlayVideoData(position);
		mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		if (playVideoData != null) {
			playVideoData.setPlaySuccessful(false);
		}
		if (playVideoData != null
				&& (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData
						.isPlayed())) {
			// Only the selected window has audio, so only it is muted, with message 170 posted
			// alongside.
			if (currPosition == position) {
				if (mPlayMode == 0) {
					mHandler.sendEmptyMessage(170);
					mScDevice.liveMute(playVideoData.getDvrId(),
							playVideoData.getChannel(), -1);
				} else {
					mHandler.sendEmptyMessage(170);
					mScDevice.playMute(playVideoData.getDvrId(),
							playVideoData.getChannel(), -1);
				}
			}

			// The count includes this window, whose device name is not cleared yet, so 1 means no
			// other window still shows the device and its relay stop task can go. Only devices
			// using a DDNS id, login type 1 and a P2P relay connection have such a task.
			if (getLiveMiniViewByName(playVideoData.getDeviceName()) == 1) {
				EyeHomeDevice eyeHomeDevice = mDevicesManager
						.getEyeHomeDeviceByDevName(playVideoData.getDeviceName());
				if (eyeHomeDevice != null) {
					if (eyeHomeDevice.isUseDDNSid()
							&& eyeHomeDevice.getLoginType() == 1
							&& eyeHomeDevice.getConnectStatus() == PlayInfo.NetTypeP2PRelay
									.getValue()) {
						removeRelayPlayTimerTask(eyeHomeDevice.getDdnsid());
					}
				}
			}

			if (playVideoData.isRecording()) {
				stopRecord(playVideoData);
			}
			if (isStop
					&& (playVideoData.isUsed() || playVideoData.isLoading() || playVideoData
							.isPlayed())) {
				if (mPlayMode == 0) {
					mScDevice.liveStop(playVideoData.getDvrId(),
							playVideoData.getChannel());
				} else {
					mScDevice.playStop(playVideoData.getDvrId(),
							playVideoData.getChannel(), isSync);
				}
			}

			if (mExpandableListAdapter != null) {
				mExpandableListAdapter.removeInUsingData(
						playVideoData.getDeviceName(),
						playVideoData.getChannel());
			}
			// Full reset: ids, channel, stream type and position become -1, dates 0, speed index 4
			// (normal), and every state flag false except stop. Integer.valueOf makes remove take
			// the value rather than the index, so the window number itself leaves mPlayingPos.
			if (isResetData) {
				playVideoData.setDeviceName("");
				playVideoData.setDvrId(-1);
				playVideoData.setChannel(-1);
				playVideoData.setOldDvrId(-1);
				playVideoData.setOldChannel(-1);
				playVideoData.setStop(true);
				playVideoData.setPlayed(false);
				playVideoData.setUsed(false);
				playVideoData.setLoading(false);
				playVideoData.setRecording(false);
				playVideoData.setPause(false);
				playVideoData.setSingleFrame(false);
				playVideoData.setYear(0);
				playVideoData.setMonth(0);
				playVideoData.setDay(0);
				playVideoData.setOldYear(0);
				playVideoData.setOldMonth(0);
				playVideoData.setOldDay(0);
				playVideoData.setSearchChannelObjects(null);
				playVideoData.setStreamType(-1);
				playVideoData.setOldStreamType(-1);
				playVideoData.setPosition(-1);
				playVideoData.setProgressDrag(false);
				playVideoData.setPlaySpeedIndex(4);
				playVideoData.setPush(false);
				synchronized (mPlayingPos) {
					mPlayingPos.remove(Integer.valueOf(position));
				}
			} else {
				if (!isLoading) {
					playVideoData.setStop(true);
					playVideoData.setUsed(false);
					playVideoData.setLoading(false);
				}
				playVideoData.setRecording(false);
				playVideoData.setPlaySpeedIndex(4);
				playVideoData.setPush(false);
				synchronized (mPlayingPos) {
					mPlayingPos.remove(Integer.valueOf(position));
				}
			}
			playVideoData.setPlaySuccessful(false);
			playVideoData.setNotOnlyShowTime(true);
			if (playVideoData.isReopen()) {
				playVideoData.setReopen(false);
			}
		}

	}

	/**
	 * Switches the selected streaming window to stream type flag by starting the same channel
	 * again with that type; nothing happens when the window already has that type.
	 */
	public void selectPlayVideoType(int flag) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (playVideoData.getStreamType() != flag) {
			if (playVideoData != null && playVideoData.isUsed()) {
				onViewStopDrag(playVideoData.getDeviceName(),
						playVideoData.getChannel(), 1, currPosition, flag, true);
				playVideoData.setOldStreamType(flag);
			}
		}
	}

	/**
	 * Changes how many windows a page shows. A double-click while one window is shown and one is
	 * asked for only switches full screen and restarts or stops windows for the current page.
	 * Otherwise live mode first moves playing windows to the front, then the page count, current
	 * page and first index are recomputed, the pager is laid out again, windows off the page stop
	 * when isStop is set, and message 157 reports the new count.
	 */
	public void selectedModeAndRefreshViews(int newShowViews,
			boolean isStop, boolean isFull, boolean isDoubleClick) {
		boolean beforeisFull = isFullScreen;
		if (isDoubleClick && mLiveViewPager.getmShowViews() == 1 && newShowViews == 1) {
			isFullScreen = isFull;
			stopNotCurrPageVideoViews(isDoubleClick,beforeisFull);
		} else {
			if(mPlayMode == 0){
				reSortAllWindow();
			}
			isFullScreen = isFull;
			if (mPlayMode == 0) {

				// Live: one window per page gives 36 pages; larger layouts give ceil(80 / page
				// size) pages, e.g. 4 windows give 20 pages and 80 views, 9 windows give 9 pages
				// and 81 views. The pager returns to page 0.
				if (newShowViews == 1) {
					pages = (int) Math.ceil(allWindowCount / (float) newShowViews);
				} else {
					pages = (int) Math.ceil(80 / (float) getOnePageWindowNum(newShowViews));
				}
				totalViews = pages * newShowViews;
				currPage = 0;
				oldPage = 0;
				currPageIndex = currPage * newShowViews;
			} else {
				// Playback: 4 one-window pages or one page of 4, and the page is the one holding
				// the selected window, e.g. selection 2 in the one-window layout gives page 2 and
				// first index 2, in the 4-window layout page 0.
				if (newShowViews == 1) {
					pages = 4;
				} else {
					pages = 1;
				}
				totalViews = 4;
				oldPage = currPage = currPosition / newShowViews;
				currPageIndex = currPage * newShowViews;
			}
			mLiveViewPager.setmShowViews(newShowViews);
			mLiveViewPager.setCurrentItem(currPage);
			mLiveViewPager.requestLayout();
			if (isStop) {
				stopNotCurrPageVideoViews(isDoubleClick,beforeisFull);
			}
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.arg1 = newShowViews;
				msg.what = 157;
				mHandler.sendMessage(msg);
			}
		
		}
	}

	/**
	 * Rounds a requested count up to a supported page size: 0-1 to 1, 2-4 to 4, 5-6 to 6, 7-8 to
	 * 8, 9 to 9, 10-16 to 16, above 16 to 36; e.g. 7 gives 8. Negative counts come back unchanged.
	 */
	private int getOnePageWindowNum(int count) {
		if (-1 < count && count < 2) {
			count = 1;
		} else if (1 < count && count < 5) {
			count = 4;
		} else if (4 < count && count < 7) {
			count = 6;
		} else if (6 < count && count <= 8) {
			count = 8;
		} else if (8 < count && count <= 9) {
			count = 9;
		} else if (9 < count && count <= 16) {
			count = 16;
		} else if (16 < count) {
			count = 36;
		}
		return count;
	}

	/**
	 * Both modes use progressCurrPagePlayVideo.
	 */
	private void stopNotCurrPageVideoViews(boolean isDoubleClick,boolean beforeisFull) {
		if (mPlayMode == 0) {
			progressCurrPagePlayVideo(isDoubleClick,beforeisFull);
		} else {
			progressCurrPagePlayVideo(isDoubleClick,beforeisFull);
		}
	}

	/**
	 * Across all 36 slots, windows on the current page that have a channel but no stream (not
	 * used, not paused, stopped, played) are started with their stored stream type, and used
	 * windows off the page are stopped with their data kept. E.g. first index 4 with 4 windows:
	 * slots 4-7 may start and every other used slot stops.
	 */
	private void progressCurrPagePlayVideo(boolean isDoubleClick,boolean beforeisFull) {
		int size = allWindowCount;
		for (int i = 0; i < size; i++) {
			if (i >= currPageIndex
					&& i < currPageIndex + mLiveViewPager.getmShowViews()) {

				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (!playVideoData.isUsed() && !playVideoData.isPause()
						&& playVideoData.isStop() && playVideoData.isPlayed()) {
					int type = playVideoData.getStreamType();
					onViewStopDrag(playVideoData.getDeviceName(),
							playVideoData.getChannel(), 1, i, type, true);
				}
			}
			if (i < currPageIndex
					|| i >= currPageIndex + mLiveViewPager.getmShowViews()) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isUsed()) {
					stopPlayVideoView(i, false, true, false);
				}

			}

		}

	}

	/**
	 * Stops every window keeping its data, then starts only the selected one through the sync
	 * path, forcing stream type 0 in full screen.
	 */
	private void progressCurrPagePlaybackPlayVideo() {
		stopAllVideosNotResetData();
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (!playVideoData.isUsed() && playVideoData.isPlayed()) {
			int type = playVideoData.getStreamType();
			if(isFullScreen){
				type = 0;
			}
			onViewStopDragSync(playVideoData.getDeviceName(),
					playVideoData.getChannel(), 1, currPosition, type, true);
		}
	}

	/**
	 * Moves one page forward only while a next page exists and it differs from currPage;
	 * currPageIndex comes back from the pager after the move.
	 */
	public void gotoNextPage() {
		int page = mLiveViewPager.getCurrentItem() + 1;
		if (page < mLiveViewPager.getmShowPageCount() && currPage != page) {
			mLiveViewPager.setCurrentItem(page);

			currPageIndex = mLiveViewPager.getCurrPageIndex();
			currPage = page;
			// settles as a swipe does: the old page stops, the new one plays, 146 shows it
			new LivePageChangeListener().onPageScrollStateChanged(0);
		}
	}

	/**
	 * Moves one page back while the page stays at or above 0 and differs from currPage.
	 */
	public void gotoPrePage() {
		int page = mLiveViewPager.getCurrentItem() - 1;
		if (page >= 0 && currPage != page) {
			mLiveViewPager.setCurrentItem(page);
			currPageIndex = mLiveViewPager.getCurrPageIndex();
			currPage = page;
			new LivePageChangeListener().onPageScrollStateChanged(0);
		}

	}

	/**
	 * True only when the list is filled and the selected window is streaming (used), not merely
	 * assigned.
	 */
	public boolean isUseCurrVideoView() {
		boolean isUse = false;
		if (mPlayVideoDataList != null && mPlayVideoDataList.size() > 0) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
			if (playVideoData != null && playVideoData.isUsed()) {
				isUse = true;
			}
		}
		return isUse;
	}

	/**
	 * Scans every slot, not only the current page, and is true when any window is paused.
	 */
	public boolean isExistPauseVideoViewInCurrPage() {
		if (mPlayVideoDataList != null) {
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData != null && playVideoData.isPause()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Played means a channel is assigned, whether or not it streams.
	 */
	public boolean isPlayedCurrVideoView() {
		boolean isPlayed = false;
		if (mPlayVideoDataList != null && mPlayVideoDataList.size() > 0) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
			if (playVideoData != null && playVideoData.isPlayed()) {
				isPlayed = true;
			}
		}
		return isPlayed;
	}

	/**
	 * Like isExistPauseVideoViewInCurrPage, this checks every slot, here for any played window.
	 */
	public boolean isExistPlayedVideoViewInCurrPage() {
		if (mPlayVideoDataList != null) {
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData != null && playVideoData.isPlayed()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Handles selecting a window. Page, first index and the old selection are read before the
	 * change and both backgrounds repainted; when the selection really changed, the old window is
	 * muted, the record, favorite and fluent buttons are refreshed for the new one, and its audio
	 * is set up. In every case the channel list highlights the new window, and playback posts
	 * messages 216 and 183 while live posts 145 with the position.
	 */
	public void itemPositionClick(int position) {
		currPage = mLiveViewPager.getCurrentItem();
		oldCurrPosition = currPosition;
		currPageIndex = mLiveViewPager.getCurrPageIndex();
		currPosition = position;
		setSelectedVideoViewsBGColor();

		PlayVideoData playVideoData;

		if (oldCurrPosition != currPosition) {
			playVideoData = mPlayVideoDataList.get(oldCurrPosition);

			// When the old window streams, live mutes it always and playback only while audio is
			// on.
			if (playVideoData.isUsed() && playVideoData.isPlayed()) {
				if (mPlayMode == 0) {
					mScDevice.liveMute(playVideoData.getDvrId(),
							playVideoData.getChannel(), -1);
				} else {
					if (isOpenAudio) {
						mScDevice.playMute(playVideoData.getDvrId(),
								playVideoData.getChannel(), -1);
					}
				}
			}
			playVideoData = mPlayVideoDataList.get(currPosition);

			if (playVideoData.isRecording()) {
				resetRecordBg(1,0);
			} else {
				resetRecordBg(0,0);
			}
			if(playVideoData!=null && playVideoData.isUsed()){
				String name =playVideoData.getDeviceName();
				int channel = playVideoData.getChannel();
				if (mDBhelper.isFavorite(name, channel)){
					resetFavoriteBg(1,0);
				} else{
					resetFavoriteBg(0,0);
				}
			}
			
			showOrHideFluentButton();

			if (playVideoData.isUsed()) {
				if (mPlayMode == 0) {
					int type = 0;
					if (!LiveFragment.isOpenAudio) {
						type = -1;
					}
					EyeHomeDevice dev = mDevicesManager
							.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
					int devType = AppUtil.getDeviceType(dev);
					// Device type picks the audio message: an NVR, or an MDVR with no analog
					// channels, posts 170; other types post 169 and, with audio on, unmute the
					// window. The mute call runs only with audio on, so its type is always 0
					// there.
					if(devType==Intents.DEV_TYPE_MDVR){
						if (dev.getLoginRsp().getAnalogChNum() == 0) {
							mHandler.sendEmptyMessage(170);
						} else {
							mHandler.sendEmptyMessage(169);
							if (LiveFragment.isOpenAudio) {
								mScDevice.liveMute(playVideoData.getDvrId(),
										playVideoData.getChannel(), type);
							}
						}
					}else if(devType==Intents.DEV_TYPE_NVR){
						mHandler.sendEmptyMessage(170);
					}else{
						mHandler.sendEmptyMessage(169);
						if (LiveFragment.isOpenAudio) {
							mScDevice.liveMute(playVideoData.getDvrId(),
									playVideoData.getChannel(), type);
						}
					}
				} else {
					// Playback unmutes only at speed index 4, normal speed, matching videoPlayFF
					// and resumePlayVideo.
					int multiple = playVideoData.getPlaySpeedIndex();
					int type = 0;
					if (!isOpenAudio) {
						type = -1;
					}
					EyeHomeDevice dev = mDevicesManager
							.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
					int devType = AppUtil.getDeviceType(dev);
					if(devType==Intents.DEV_TYPE_MDVR){
						if (dev.getLoginRsp().getAnalogChNum() == 0) {
							mHandler.sendEmptyMessage(170);
						} else {
							mHandler.sendEmptyMessage(169);
							if (isOpenAudio && multiple == 4) {
								mScDevice.playMute(playVideoData.getDvrId(),
									playVideoData.getChannel(), type);
							}
						}
					}else if(devType==Intents.DEV_TYPE_NVR){
						mHandler.sendEmptyMessage(170);
					}else{
						mHandler.sendEmptyMessage(169);
						if (isOpenAudio && multiple == 4) {
							mScDevice.playMute(playVideoData.getDvrId(),
									playVideoData.getChannel(), type);
						}
					}
					
				}
			} else {
				mHandler.sendEmptyMessage(170);
			}
		}

		playVideoData = mPlayVideoDataList.get(currPosition);
		if (playVideoData.isUsed() && mExpandableListAdapter != null) {
			mExpandableListAdapter.setSelectPosition(
					playVideoData.getDeviceName(), playVideoData.getChannel());
		}

		if (mPlayMode == 1) {
			if (mHandler != null) {
				Message message = mHandler.obtainMessage(
						216, currPosition, 0);
				mHandler.sendMessage(message);
			}
			if (mHandler != null) {
				Message message = mHandler.obtainMessage();
				message.what = 183;
				message.obj = playVideoData;
				mHandler.sendMessage(message);
			}
		} else {
			if (mHandler != null) {
				Message message = mHandler.obtainMessage(
						145, currPosition, 0);
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * The old window gets setBgColor(true) and the new one false; when both are the same window
	 * the false call runs last and wins.
	 */
	public void setSelectedVideoViewsBGColor() {
		((VideoViewerLayout) mDragGridViewAdapter.getItem(oldCurrPosition))
				.setBgColor(true);
		((VideoViewerLayout) mDragGridViewAdapter.getItem(currPosition))
				.setBgColor(false);
	}

	/**
	 * Selects, through itemPositionClick, the first streaming window that shows this device and
	 * channel; nothing changes when none does.
	 */
	public void selectDeviceItemBGColor(String deviceName, int channel) {
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isUsed() && deviceName.equals(playVideoData.getDeviceName())) {
				if (channel == playVideoData.getChannel()) {
					itemPositionClick(i);
					break;
				}
			}
		}
	}

	/**
	 * Returns the layout size to show during a drag. A whole-device drag in live rounds the
	 * channel count up to 1, 4, 6, 9, 16 or 36 (no 8 step here, unlike getOnePageWindowNum);
	 * playback always uses 4. A single-channel drag grows the layout by one step (1, 4, 6, 8, 9,
	 * 16, 36) only when the streaming windows across all slots equal the current layout size, e.g.
	 * 4 streaming windows in a 4-window layout give 6.
	 */
	public int onViewDragging(boolean isGroup, int count) {
		int newCount = 1;
		if (isGroup) {
			if (mPlayMode == 0) {
				if (-1 < count && count <= 1) {
					newCount = 1;
				} else if (1 < count && count <= 4) {
					newCount = 4;
				} else if (4 < count && count <= 6) {
					newCount = 6;
				} else if (6 < count && count <= 9) {
					newCount = 9;
				} else if (9 < count && count <= 16) {
					newCount = 16;
				} else if (16 < count) {
					newCount = 36;
				}
			} else {
				newCount = 4;
			}
			if (mLiveViewPager.getmShowViews() != newCount) {
				selectedModeAndRefreshViews(newCount, true, false, false);
			}
		} else {

			int livePlayCount = getUsedMiniViewCounts();
			if (mLiveViewPager.getmShowViews() != 36) {
				if (mLiveViewPager.getmShowViews() == livePlayCount) {
					if (mPlayMode == 0) {
						if (mLiveViewPager.getmShowViews() == 1) {
							newCount = 4;
						} else if (mLiveViewPager.getmShowViews() == 4) {
							newCount = 6;
						} else if (mLiveViewPager.getmShowViews() == 6) {
							newCount = 8;
						} else if (mLiveViewPager.getmShowViews() == 8) {
							newCount = 9;
						} else if (mLiveViewPager.getmShowViews() == 9) {
							newCount = 16;
						} else if (mLiveViewPager.getmShowViews() == 16) {
							newCount = 36;
						}
					} else {
						newCount = 4;
					}

					if (mLiveViewPager.getmShowViews() != newCount) {
						selectedModeAndRefreshViews(newCount, true, false, false);
					}
				}
			}
		}
		return mLiveViewPager.getmShowViews();
	}

	/**
	 * Playback start used in sync mode. A device not logged in gets message 147 for each target
	 * window (position for one channel, currPageIndex + i for several). Logged in with sync on and
	 * one channel, any other window showing it is cleared, the channel is stored at position, the
	 * expected sync count is reset to the played windows, playback stops, and every played window
	 * among 0-3 starts again so the group starts together. Other cases do nothing.
	 */
	public void onViewStopDragSync(String deviceName, int channel, int count,
			int position, int type, boolean isNotOnlyShowTime) {
		EyeHomeDevice eyeHomeDevice = mDevicesManager
				.getEyeHomeDeviceByDevName(deviceName);
		if(!eyeHomeDevice.isLogined()){
			if (mHandler != null) {
				if (count == 1) {
					Message msg = mHandler.obtainMessage();
					msg.what = 147;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				} else if (count > 1) {
					for (int i = 0; i < count; i++) {
						Message msg = mHandler.obtainMessage();
						msg.what = 147;
						msg.arg1 = currPageIndex + i;
						mHandler.sendMessage(msg);
					}
				}
			}
			
		}else{
			if (isSync && count == 1) {
				stopExistLiveMiniView(deviceName, channel, position);
				setPlayVideoData(deviceName, eyeHomeDevice.getDvrId(), channel,
						position, isNotOnlyShowTime, type);
				setCountSyncPlay(getAllVideoViewPlayedCount());
				stopPlayVideo(false);
				if (mExpandableListAdapter != null) {
					mExpandableListAdapter.removeAllUsingDatas();
				}
				for (int i = 0; i < 4; i++) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (playVideoData.isPlayed()) {
						playVideoData.setPause(false);
						playVideoData.setProgressDrag(false);
						playVideoData.setProgressDragRun(false);
						onViewStopDrag(playVideoData.getDeviceName(),
								playVideoData.getChannel(), 1, i, -1,
								isNotOnlyShowTime);
					}
				}
			}
		}
	}

	/**
	 * Central way to put video in windows: one channel (count 1) into position, or the first count
	 * channels of a device into windows from currPageIndex. When isNotOnlyShowTime is true, online
	 * target windows switch to a loading state with a device and channel text and, for several
	 * channels, all played windows are cleared first; then playVoide starts the streams. With it
	 * false only playVoide runs, without loading views. Finally the favorite button and the
	 * pager's screen count are updated.
	 */
	public void onViewStopDrag(String deviceName, int channel, int count,
			int position, int type, boolean isNotOnlyShowTime) {
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(deviceName);
		int dvrId = eyeHomeDevice.getDvrId();
		// Coming from playback, stream type 0 forces a one-window layout and count 1, any other
		// type a 4-window layout with count unchanged.
		if (isFromPlayback){
			if(streamType == 0){
				mLiveViewPager.setmShowViews(1);
				mLiveViewPager.setmScreenCount(1);
				count = 1;
				mLiveViewPager.requestLayout();
				mLiveViewPager.setMainStream(true);
			}else{
				mLiveViewPager.setmShowViews(4);
				mLiveViewPager.setmScreenCount(4);
				mLiveViewPager.requestLayout();
				mLiveViewPager.setMainStream(false);
			}
		}
		if (isNotOnlyShowTime) {
			int streamType = type;
			int liveCounts = count;
			// Count is capped at the slots available: 36 in live, 4 in playback.
			if (mPlayMode == 0) {
				if(count > allWindowCount){
					liveCounts =allWindowCount;
				}
			} else {
				if(count > 4){
					liveCounts =4;
				}
			}
			
			// AnalogChNum stays 0 except for an MDVR with a login response; AppUtil.getChannelName
			// takes it to build the channel label.
			int AnalogChNum = 0;
			if (eyeHomeDevice.getLoginRsp() != null) {
				if (AppUtil.getDeviceType(eyeHomeDevice) == Intents.DEV_TYPE_MDVR) {
					AnalogChNum = eyeHomeDevice.getLoginRsp().getAnalogChNum();
				}
			}
			
			for (int index = 0; index < liveCounts; index++) {
				boolean isOnline = false;
				// One channel checks the requested channel; several check channel index, which
				// goes to window currPageIndex + index, e.g. first index 4 and count 3 put
				// channels 0-2 in windows 4-6.
				if (count == 1) {
					isOnline = mDevicesManager.checkChannleIsOnline(dvrId,
							channel);
				} else {
					isOnline = mDevicesManager.checkChannleIsOnline(dvrId,
							index);
				}
				if (isOnline) {
					int pos;
					int channum;
					if (liveCounts == 1) {
						pos = position;
						channum = channel;
						PlayVideoData playVideoData = getPlayVideoData(pos);
						// A channel shows in one window at a time, so another window already
						// showing it is cleared, unless this window is being reopened or only
						// shows time.
						if (playVideoData!=null&&!playVideoData.isReopen()
								&& playVideoData.isNotOnlyShowTime()
								&& liveCounts == 1) {
							stopExistLiveMiniView(deviceName, channum, pos);
						}
					}else{
						pos = index + currPageIndex;
						channum = index;
					}
					
					PlayVideoData playVideoData = getPlayVideoData(pos);
						playVideoData.setPush(false);
						// playCount 10 is the number of ticks with a gap of 3 s or more that
						// refreshTimeBarsTimeForEachSec waits before moving the time bar;
						// dragStopToPlayVideoView raises it to 90.
						playVideoData.setPlayCount(10);
						playVideoData.setLoading(true);
						playVideoData.setDragingTimeBar(false);
						playVideoData.setProgressDrag(false);
						playVideoData.setProgressDragRun(false);
						playVideoData.setPlaySuccessful(false);
						playVideoData.setVideoLoss(false);
						
						StringBuffer channelInfo = new StringBuffer();
						channelInfo.append(deviceName + " ");
						channelInfo.append(AppUtil.getChannelName(mContext,
								channum, eyeHomeDevice, AnalogChNum));
						channelInfo
								.append(" "
										+ mContext
												.getString(R.string.request_start_play));
						VideoViewerLayout multiViewLayout = getVideoViewerLayout(pos);
						multiViewLayout.getVideoViewer().loadingRefresh(-1, -1,
								channelInfo.toString());
						multiViewLayout.getmReplayBtn().setVisibility(View.GONE);
					
				}
			}

			// Starting several channels first stops and clears every played window across all
			// slots, with the sync group stopped while sync is on.
			if (count > 1) {
				if(isSync){
					mScDevice.stopPlaySync(true);
				}
				for (int i = 0; i < allWindowCount; i++) {
					PlayVideoData playVideoData = getPlayVideoData(i);
					if (playVideoData.isPlayed()
							&& playVideoData.isNotOnlyShowTime()) {
						stopPlayVideoView(i, false, true,true);
					}
				}
				if (mExpandableListAdapter != null) {
					mExpandableListAdapter.removeAllUsingDatas();
				}
			}

			// The local streamType shadows the field of the same name and equals type.
			playVoide(deviceName, channel, liveCounts, position, streamType,
					isNotOnlyShowTime);
		} else {
			playVoide(deviceName, channel, count, position, type,
					isNotOnlyShowTime);
		}
		liveIsFavorite();
		setChannelPlayCount();
	}

	/**
	 * Moves the pager to page 0 when currPage is not 0; the fields here are left as they are.
	 */
	public void resetCurrViewPage(){
		if(currPage != 0){
			mLiveViewPager.setCurrentItem(0);
		}
	}
	
	/**
	 * PTZ is allowed only for the selected streaming window while the pager is scaled to full.
	 * Fresh user rights are fetched and stored on the device; UserPtzControl 0 posts 106 and
	 * refuses. Then the channel must pass AppUtil.checkChannelRight with right type 3, else 107 is
	 * posted. If the rights query fails, the rights already stored on the device are used.
	 */
	public boolean checkChannelAuthorizedInPTZ() {
		boolean flag = false;
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (playVideoData.isUsed()) {
			if (mLiveViewPager != null && mLiveViewPager.isScaledToFull
					&& currPosition != -1) {

				EyeHomeDevice eyeHomeDevice = mDevicesManager
						.getEyeHomeDeviceByDevName(playVideoData
								.getDeviceName());
				UserRightParam right = getUsrRight(playVideoData
						.getDvrId());
				if (right != null) {
					eyeHomeDevice.setUsrRight(right);
					if (right.UserPtzControl == 0) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(106);
						}
						return flag;
					}
				}

				if (eyeHomeDevice.getUsrRight() != null
						&& AppUtil.checkChannelRight(
								eyeHomeDevice.getUsrRight(),
								playVideoData.getChannel(), 3)) {
					flag = true;
				} else {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(107);
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Maps a PTZ tool button id to the matching PTZController call for the selected streaming
	 * window, passing speed and stopFlag through; ids not listed do nothing.
	 */
	public void operateDirection(int id, int speed, int stopFlag) {
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData != null && playVideoData.isUsed()) {
			int dvrId = playVideoData.getDvrId();
			int channel = playVideoData.getChannel();
			if (id == R.id.ptz_tool_zoom_down) {
				mPtzController.cameraZoomout(dvrId, channel, speed, stopFlag);
			} else if (id == R.id.ptz_tool_zoom_up) {
				mPtzController.cameraZoomin(dvrId, channel, speed, stopFlag);
			} else if (id == R.id.ptz_tool_focus_down) {
				mPtzController.cameraFocusFar(dvrId, channel, speed, stopFlag);
			} else if (id == R.id.ptz_tool_focus_up) {
				mPtzController.cameraFocusNear(dvrId, channel, speed, stopFlag);
			} else if (id == R.id.ptz_tool_iris_down) {
				mPtzController.cameraIrisClose(dvrId, channel, speed, stopFlag);
			} else if (id == R.id.ptz_tool_iris_up) {
				mPtzController.cameraIrisOpen(dvrId, channel, speed, stopFlag);
			} else if (id == R.id.ptz_tool_arrow_right) {
				mPtzController.directionRight(dvrId, channel, speed, stopFlag);
			} else if (id == R.id.ptz_tool_arrow_right_down) {
				mPtzController.directionRightDown(dvrId, channel, speed, stopFlag);
			} else if (id == R.id.ptz_tool_arrow_right_up) {
				mPtzController.directionRightUp(dvrId, channel, speed, stopFlag);
			} else if (id == R.id.ptz_tool_arrow_left) {
				mPtzController.directionLeft(dvrId, channel, speed, stopFlag);
			} else if (id == R.id.ptz_tool_arrow_left_down) {
				mPtzController.directionLeftDown(dvrId, channel, speed, stopFlag);
			} else if (id == R.id.ptz_tool_arrow_left_up) {
				mPtzController.directionLeftUp(dvrId, channel, speed, stopFlag);
			} else if (id == R.id.ptz_tool_arrow_down) {
				mPtzController.directionDown(dvrId, channel, speed, stopFlag);
			} else if (id == R.id.ptz_tool_arrow_up) {
				mPtzController.directionUp(dvrId, channel, speed, stopFlag);
			} else if (id == R.id.ptz_tool_revolve_imageview) {
				mPtzController.directionAutoScan(dvrId, channel, speed, stopFlag);
			}
		}
	}

	/**
	 * Set, call and delete buttons all send presetPoint; set, point and flag come from the caller.
	 */
	public void operatePrePoint(int id, int set, int point, int flag) {
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData != null && playVideoData.isUsed()) {
			int dvrId = playVideoData.getDvrId();
			int channel = playVideoData.getChannel();
			if (id == R.id.ptzset_set || id == R.id.ptzset_call
					|| id == R.id.ptzset_del) {
				mPtzController.presetPoint(dvrId, channel, set, point, flag);
			}
		}
	}

	/**
	 * Always false, so playVoide never stops on this check.
	 */
	private boolean checkUpdataPasswd(String deviceName, int channel,
			int count, int position, EyeHomeDevice eyeHomeDevice, int dvrId,
			boolean isNotOnlyShowTime) {
		return false;
	}

	/**
	 * Fills a fresh UserRightParam through SCDevice; a negative return code or no SCDevice gives
	 * null, which callers treat as rights not yet known.
	 */
	public UserRightParam getUsrRight(int dvrId) {
		UserRightParam param = null;
		if (mScDevice != null) {
			UserRightParam userRight = new UserRightParam();
			int ret = mScDevice.getUserRight(dvrId, userRight);
			if (ret >= 0) {
				param = userRight;
			}
		}
		return param;
	}

	/**
	 * Starts streams once the device has a dvrId above 0. A single channel is started whether or
	 * not checkChannleIsOnline reports it online; for several, each online channel i starts in
	 * window currPageIndex + i.
	 */
	private void playVoide(final String deviceName, int channel, int count,
			int position, int type, boolean isNotOnlyShowTime) {

		EyeHomeDevice eyeHomeDevice = mDevicesManager
				.getEyeHomeDeviceByDevName(deviceName);
		int dvrId = eyeHomeDevice.getDvrId();
		if (dvrId > 0
				&& !checkUpdataPasswd(deviceName, channel, count, position,
						eyeHomeDevice, dvrId, isNotOnlyShowTime)) {
			if (count == 1) {
				if (mPlayMode == 0 && mDevicesManager.checkChannleIsOnline(dvrId, channel)) {
					startPlayVideo(deviceName, channel, position, dvrId,
							eyeHomeDevice, type, isNotOnlyShowTime);
				} else {
					startPlayVideo(deviceName, channel, position, dvrId,
							eyeHomeDevice, type, isNotOnlyShowTime);
				}
			} else if (count > 1) {
				for (int i = 0; i < count; i++) {
					if(mDevicesManager.checkChannleIsOnline(dvrId, i)){
						startPlayVideo(deviceName, i, i + currPageIndex, dvrId,
								eyeHomeDevice, type, isNotOnlyShowTime);
					}	
				}
			}
			isHaveOneChannelNoRight = false;
			isPopUserAuthorizedToast = false;
		}
	}

	/**
	 * Starts live streaming for one window. On the calling thread the window drops its in-use
	 * mark, stops recording if selected, stops its previous stream and takes the new channel. A
	 * worker thread then waits for login, polling every 500 ms while the window stays used, checks
	 * user and channel rights, skips the start for video loss or an offline channel and otherwise
	 * calls liveStart, then records the position and stream type and posts 178. In playback the
	 * thread only posts 214 a second later.
	 */
	private void startPlayVideo(final String deviceName, final int channel,
			final int position, final int dvrId,
			final EyeHomeDevice eyeHomeDevice, final int type,
			final boolean isNotOnlyShowTime) {
		final PlayVideoData playVideoData = getPlayVideoData(position);
		if (playVideoData.isUsed() && mExpandableListAdapter != null) {
			mExpandableListAdapter
					.removeInUsingData(playVideoData.getDeviceName(),
							playVideoData.getChannel());
		}
		if (isNotOnlyShowTime && currPosition == position) {
			if (playVideoData.isRecording()) {
				stopRecord(playVideoData);
			}
		}
		if (isNotOnlyShowTime && playVideoData.isUsed()) {
			if (mPlayMode == 0) {
				mScDevice.liveStop(playVideoData.getDvrId(),
						playVideoData.getChannel());
			} else {
				mScDevice.playStop(playVideoData.getDvrId(),
						playVideoData.getChannel(), isSync);
				// stopped, so the day search (searchDayDetail) starts the new channel
				playVideoData.setStop(true);
			}
		}
		setPlayVideoData(deviceName, dvrId, channel, position,
				isNotOnlyShowTime, type);
		if (isNotOnlyShowTime && position == 0 && isPush) {
			playVideoData.setPush(true);
			isPush = false;
		}
		new Thread() {
			@Override
			public void run() {
				// Device type is read now when a login response exists, else again once login
				// completes.
				int devType = -1;
				if(eyeHomeDevice.getLoginRsp()!=null){
					devType = AppUtil.getDeviceType(eyeHomeDevice);
				}
				while (true) {
					if (eyeHomeDevice.isLogined()) {
						if (mPlayMode == 0) {
							if(devType == -1){
								devType = AppUtil.getDeviceType(eyeHomeDevice);
							}
							// these device types need the channel status list before playing,
							// waited for as the login is
							if ((devType == Intents.DEV_TYPE_MDVR || devType == Intents.DEV_TYPE_NVR)
									&& eyeHomeDevice.getChnStatusList().size() <= 0) {
								if (!playVideoData.isUsed()) {
									break;
								}
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
								}
								continue;
							}
							// checkUserAuthority waits up to about five seconds for rights and
							// stores them on the device for the channel check that follows.
							checkUserAuthority(eyeHomeDevice, position, dvrId, channel,
									playVideoData);
							if (mPlayMode == 0) {
								// Right type 0 is checked for the channel; without it message 107
								// is posted and the window leaves its loading and used state.
								if (!AppUtil.checkChannelRight(
										eyeHomeDevice.getUsrRight(), channel,
										0)) {
									toastChannelAuthorized();
									playVideoData.setLoading(false);
									playVideoData.setUsed(false);
									return;
								}
							} else {
								if (!AppUtil.checkChannelRight(
										eyeHomeDevice.getUsrRight(), channel, 1)) {
									toastChannelAuthorized();
									playVideoData.setLoading(false);
									playVideoData.setUsed(false);
									return;
								}
							}
							// The start time in milliseconds becomes the window's flag and is
							// passed to liveStart; stream events carry it back, and
							// getPlayVideoDataPos matches dvrId, channel and flag, so events from
							// an earlier start of the same channel find no window.
							playVideoData.setFlag(System.currentTimeMillis());
							int streamType = type;
							// A type of -1 asks for the device's default stream from
							// getDefaultSupportStream.
							if(type == -1){
								streamType = getDefaultSupportStream(eyeHomeDevice,channel);
							}
							if (checkIsVideoLoss(eyeHomeDevice, position, channel)) {
								playVideoData.setVideoLoss(true);
								if (playVideoData.isLoading()) {
									playVideoData.setLoading(false);
								}
								if (playVideoData.isStop()) {
									playVideoData.setStop(false);
								}
								// This runs on the worker thread, so the channel list update is
								// posted to the pager's UI thread.
								mLiveViewPager.post(new Runnable() {
									@Override
									public void run() {
										if (mExpandableListAdapter != null) {
											mExpandableListAdapter.addInUsingData(
													playVideoData.getDeviceName(),
													playVideoData.getChannel());
										}
									}
								});
							} else {
								if (checkIsChannelOffline(eyeHomeDevice, position,
										channel)) {
									playVideoData.setChannelOffline(true);
									if (playVideoData.isLoading()) {
										playVideoData.setLoading(false);
									}
									if (playVideoData.isStop()) {
										playVideoData.setStop(false);
									}
									mLiveViewPager.post(new Runnable() {
										@Override
										public void run() {
											if (mExpandableListAdapter != null) {
												mExpandableListAdapter.addInUsingData(
														playVideoData.getDeviceName(),
														playVideoData.getChannel());
											}
										}
									});
								} else {
									mScDevice.liveStart(dvrId, channel,
											streamType,
											playVideoData.getFlag());
									playVideoData.setVideoLoss(false);
									playVideoData.setChannelOffline(false);
								}
							}
							// Worker threads add here while resets remove, so access holds the
							// list's lock; a position is listed once.
							synchronized (mPlayingPos) {
								if (!mPlayingPos.contains(position)) {
									mPlayingPos.add(position);
								}
							}
							playVideoData.setStreamType(streamType);
							if (mHandler != null) {
								Message msg = mHandler.obtainMessage();
								msg.what = 178;
								msg.arg1 = position;
								mHandler.sendMessage(msg);
							}

						} else {

							// Playback windows are not started here; message 214 with the position
							// is posted after 1000 ms.
							if (mHandler != null) {
								Message msg = mHandler.obtainMessage();
								msg.what = 214;
								msg.arg1 = position;
								mHandler.sendMessageDelayed(msg, 1000);
							}
						}
					} else if (playVideoData.isUsed()) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
						continue;
					}
					break;
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Starts a day search for a playback window. The previous date moves into the old fields
	 * first, which startPlayVideo(PlayVideoData, ...) compares to decide whether to post 211; a
	 * new flag identifies the reply, and 0xff is passed through as the type argument.
	 */
	public void searchDay(int position, int year, int month, int day,
			int streamType) {
		PlayVideoData playVideoData = getPlayVideoData(position);
		playVideoData.setOldYear(playVideoData.getYear());
		playVideoData.setOldMonth(playVideoData.getMonth());
		playVideoData.setOldDay(playVideoData.getDay());

		playVideoData.setYear(year);
		playVideoData.setMonth(month);
		playVideoData.setDay(day);
		playVideoData.setFlag(System.currentTimeMillis());
		mScDevice.searchDay(playVideoData.getDvrId(),
				playVideoData.getChannel(), year, month, day, 0xff,
				playVideoData.getFlag(), streamType);

	}

	/**
	 * Handles a failed start reported for dvrId, channel and flag; events whose flag matches no
	 * window are ignored. The window shows the request text again and is reset without a device
	 * stop and without losing its channel, and isLoading decides whether it stays in the loading
	 * state.
	 */
	public void processPlayVideoViewFail(PlayVideoData object, boolean isLoading) {
		int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
		if (position != -1) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(position);
			VideoViewerLayout multiViewLayout = getVideoViewerLayout(position);
			EyeHomeDevice dev = mDevicesManager
					.getEyeHomeDeviceByDvrID(object.getDvrId());

			StringBuffer channelInfo = new StringBuffer();
			int AnalogChNum = 0;
			int channel = object.getChannel();
			if (dev.getLoginRsp() != null) {
				if (AppUtil.getDeviceType(dev) == Intents.DEV_TYPE_MDVR) {
					AnalogChNum = dev.getLoginRsp().getAnalogChNum();
				}
			}

			channelInfo.append(object.getDeviceName() + " ");
			channelInfo.append(AppUtil
					.getChannelName(mContext, channel, dev, AnalogChNum));
			channelInfo.append(" "
					+ mContext.getString(R.string.request_start_play));
			playVideoData.setLoading(isLoading);
			multiViewLayout.getVideoViewer().loadingRefresh(object.getDvrId(),
					object.getChannel(), channelInfo.toString());
			multiViewLayout.getmReplayBtn().setVisibility(View.GONE);
			resetLiveMiniView(position, false, false, isLoading);
		}
	}

	/**
	 * Handles the first successful start of a streaming window; isPlaySuccessful blocks repeats.
	 * For the selected window in live mode the audio button and unmute follow the device type, and
	 * the channel list highlights it. Every matched window shows its channel label, leaves its
	 * loading and stopped state and is marked in use.
	 */
	public void processPlayVideoViewSuccessful(PlayVideoData object) {
		int position = getPlayVideoDataPos(object.getDvrId(), object.getChannel(), object.getFlag());
		if (position != -1) {
			PlayVideoData playVideoData = getPlayVideoData(position);
			EyeHomeDevice dev = mDevicesManager
					.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int devType = AppUtil.getDeviceType(dev);
			if (playVideoData.isUsed() && !playVideoData.isPlaySuccessful()) {
				playVideoData.setPlaySuccessful(true);
				if (playVideoData != null) {
					if (position == currPosition) {
						
						int type = 0;
						if (mPlayMode == 0) {
							if (!LiveFragment.isOpenAudio) {
								type = -1;
							}
							if(devType==Intents.DEV_TYPE_MDVR){
								if (dev.getLoginRsp().getAnalogChNum() == 0) {
									mHandler.sendEmptyMessage(170);
								} else {
									mHandler.sendEmptyMessage(169);
									if (LiveFragment.isOpenAudio) {
										mScDevice.liveMute(
												playVideoData.getDvrId(),
												playVideoData.getChannel(),
												type);
									}
								}
							}else if(devType==Intents.DEV_TYPE_NVR){
								mHandler.sendEmptyMessage(170);
							}else{
								mHandler.sendEmptyMessage(169);
								if (LiveFragment.isOpenAudio) {
									mScDevice.liveMute(
											playVideoData.getDvrId(),
											playVideoData.getChannel(),
											type);
								}
							}
						}
						if (mExpandableListAdapter != null) {
							mExpandableListAdapter.setSelectPosition(
									playVideoData.getDeviceName(),
									playVideoData.getChannel());
						}
					}
					EyeHomeDevice eyeHomeDevice = mDevicesManager
							.getEyeHomeDeviceByDvrID(object.getDvrId());
					StringBuffer channelInfo = new StringBuffer();
					int AnalogChNum = 0;
					int channel = object.getChannel();
					if (eyeHomeDevice.getLoginRsp() != null) {
						if (AppUtil.getDeviceType(eyeHomeDevice) == Intents.DEV_TYPE_MDVR) {
							AnalogChNum = eyeHomeDevice.getLoginRsp()
									.getAnalogChNum();
						}
					}
					channelInfo.append(object.getDeviceName() + " ");
					channelInfo.append(AppUtil.getChannelName(mContext,
							channel, eyeHomeDevice, AnalogChNum));
					VideoViewerLayout videoViewerLayout = getVideoViewerLayout(position);
					videoViewerLayout.getVideoViewer().playRefresh(
							object.getDvrId(), object.getChannel(),
							channelInfo.toString());
					
				}
				if (playVideoData.isLoading()) {
					playVideoData.setLoading(false);
				}
				if (playVideoData.isStop()) {
					playVideoData.setStop(false);
				}
				if (mExpandableListAdapter != null) {
					mExpandableListAdapter.addInUsingData(
							playVideoData.getDeviceName(), object.getChannel());
				}
			}

		}
	}

	/**
	 * The old dvrId and channel are kept before overwriting, so later code can tell whether the
	 * window changed. A window is marked used (streaming) only for a real start without video
	 * loss, and pause is cleared only then, while played and the channel are always set.
	 */
	private void setPlayVideoData(String name, int dvrId, int channel,
			int viewid, boolean isNotOnlyShowTime, int type) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(viewid);
		playVideoData.setOldChannel(playVideoData.getChannel());
		playVideoData.setOldDvrId(playVideoData.getDvrId());
		if (isNotOnlyShowTime && !playVideoData.isVideoLoss()) {
			playVideoData.setUsed(true);
		}
		playVideoData.setPlayed(true);
		playVideoData.setDvrId(dvrId);
		playVideoData.setDeviceName(name);
		playVideoData.setChannel(channel);
		playVideoData.setSingleFrame(false);
		playVideoData.setStreamType(type);
		if (isNotOnlyShowTime) {
			playVideoData.setPause(false);
		}
		playVideoData.setNotOnlyShowTime(isNotOnlyShowTime);
	}

	/**
	 * Clears the first other window showing the same device and channel; in playback its time bar
	 * goes back to default. The sync group is stopped first while sync is on.
	 */
	private void stopExistLiveMiniView(String name, int channel, int position) {
		int size = mPlayVideoDataList.size();
		if(isSync){
			mScDevice.stopPlaySync(true);
		}
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (position == i) {
				continue;
			} else {
				if (name.equals(playVideoData.getDeviceName())) {
					if (channel == playVideoData.getChannel()) {
						stopPlayVideoView(i, false, true, true);
						if (mPlayMode == 1) {
							mTimeBarsLayout.buildDefaultTimeBarbyPos(i);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Counts streaming windows across all 36 slots, not only the current page.
	 */
	public int getUsedMiniViewCounts() {
		int count = allWindowCount;
		int usingCount = 0;
		for (int i = 0; i < count; i++) {
			if (mPlayVideoDataList.get(i).isUsed()) {
				usingCount++;
			}
		}
		return usingCount;
	}

	/**
	 * Clears every played window whose device has this DDNS id, then removes the relay stop task
	 * for it.
	 */
	public void stopRelayPlayVideoInTask(String ddnsid) {
		for (int i = 0; i < allWindowCount; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData != null && playVideoData.isPlayed()) {
				EyeHomeDevice eyeHomeDevice = mDevicesManager
						.getEyeHomeDeviceByDevName(playVideoData
								.getDeviceName());
				if (eyeHomeDevice.getDdnsid().equals(ddnsid)) {
					stopPlayVideoView(i, false, true, true);
				}
			}
		}
		removeRelayPlayTimerTask(ddnsid);
	}

	public void clearRelayPlayTimerTaskList() {
		mTimerTaskManager.clearTimerTask();
	}

	/**
	 * Returns how many windows show the device, comparing names without case, rather than a
	 * position.
	 */
	public int getLiveMiniViewByName(String deviceName) {
		int count = mPlayVideoDataList.size();
		int pos = 0;
		for (int i = 0; i < count; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (deviceName.equalsIgnoreCase(playVideoData.getDeviceName())) {
				pos++;
			}
		}
		return pos;
	}

	/**
	 * True when any window has a channel assigned.
	 */
	public boolean checkAllVideoViewIsPlayed() {
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when any window of this device has a channel assigned.
	 */
	public boolean checkAllVideoViewIsPlayedByDvrId(int dvrId) {
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed()&&playVideoData.getDvrId() == dvrId) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * False as soon as any window is dragging its time bar.
	 */
	public boolean checkAllVideoViewIsDragingTimeBarStop() {
		int size = mPlayVideoDataList.size();
		boolean isDragingTimeBarAllStop = true;
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isDragingTimeBar()) {
					return false;
				}
			}
		}
		return isDragingTimeBarAllStop;
	}

	/**
	 * Counts windows with a channel assigned, streaming or not; setCountSyncPlay takes it as the
	 * expected number of sync starts.
	 */
	public int getAllVideoViewPlayedCount() {
		int count = 0;
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed()) {
					count++;
				}
			}
		}
		return count;
	}

	public int getAllVideoViewUsedCount() {
		int count = 0;
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isUsed()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * True when any window is paused; the sync pause and resume use it to see whether the group is
	 * already paused.
	 */
	private boolean checkAllVideoViewIsPause() {
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPause()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when any window is streaming.
	 */
	private boolean checkAllVideoViewIsUsed() {
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isUsed()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean checkSelectViewIsUsed() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (playVideoData != null && playVideoData.isUsed()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes each played, unpaused window as channel:deviceName:played:videoLoss:offline:index;
	 * e.g. channel 3 of "cam" in slot 5 gives "3:cam:true:false:false:5;". restoreLiveStatus
	 * splits on ':' and reads fields by index, so this layout must stay in step with it.
	 */
	private String getAllPlayedInfo() {
		int size = mPlayVideoDataList.size();
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isPlayed() && !playVideoData.isPause()) {
				data.append(playVideoData.getChannel() + ":");
				data.append(playVideoData.getDeviceName() + ":");
				data.append(playVideoData.isPlayed() + ":");
				data.append(playVideoData.isVideoLoss() + ":");
				data.append(playVideoData.isChannelOffline() + ":");
				data.append(i + ";");
			}
		}
		return data.toString().trim();
	}

	/**
	 * Returns null for positions outside the list, e.g. -1 after a reset.
	 */
	public PlayVideoData getPlayVideoData(int position) {
		if (mPlayVideoDataList.size() > position && position >= 0) {
			return mPlayVideoDataList.get(position);
		} else {
			return null;
		}
	}

	/**
	 * Finds the window for one particular start by dvrId, channel and start flag.
	 */
	public PlayVideoData getPlayVideoData(int dvrId, int channel, long flag) {
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (dvrId == playVideoData.getDvrId()
					&& channel == playVideoData.getChannel()
					&& flag == playVideoData.getFlag()) {
				return playVideoData;
			}
		}
		return null;
	}

	/**
	 * Ignores the flag, so it finds the first window showing this device and channel whatever
	 * start it came from; searchDayDetail uses it and then compares flags itself.
	 */
	public PlayVideoData getPlayVideoData(int dvrId, int channel) {
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (dvrId == playVideoData.getDvrId()
					&& channel == playVideoData.getChannel()) {
				return playVideoData;
			}
		}
		return null;
	}

	/**
	 * Index form of the flag lookup; -1 when the event belongs to no current start.
	 */
	public int getPlayVideoDataPos(int dvrId, int channel, long flag) {
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (dvrId == playVideoData.getDvrId()
					&& channel == playVideoData.getChannel()
					&& flag == playVideoData.getFlag()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Only wraps the ids and flag in a PlayVideoData carrier and posts message 109; the handler
	 * does the work.
	 */
	@Override
	public void viewUpdate(int dvrId, int channel, long flag) {
		if (mHandler != null) {
			Message message = mHandler.obtainMessage();
			message.what = 109;
			message.obj = new PlayVideoData(dvrId, channel, flag);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Routes stream events by type: live and playback results go to their mapping methods. In
	 * playback, a finished day search posts 218 a second later, and a finished month search is
	 * accepted only when its dvrId and flag match a pending query, which then stores the days
	 * value and posts 217.
	 */
	@Override
	public void viewInfoUpdate(int type, int data, int reserve, int dvrId,
			int channel, long flag) {
		if (type == Intents.PROCESS_LIVE_RESULT) {
			processPreviewAction(type, data, reserve, dvrId, channel, flag);
		} else if (type == Intents.PROCESS_PLAYBACK_RESULT) {
			processPlayRecordAction(type, data, reserve, dvrId, channel, flag);
		} else if (type == PlayInfo.NetMsgSearchDayDone.getValue()
				&& mPlayMode == 1) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 218;
				msg.obj = new PlayVideoData(dvrId, channel, flag);
				mHandler.sendMessageDelayed(msg, 1000);
			}

		} else if (type == PlayInfo.NetMsgSearchMonthDone.getValue()
				&& mPlayMode == 1) {
			SearchDeviceDaysData object = new SearchDeviceDaysData(dvrId, data,
					flag);
			if (checkSearchDeviceDaysDataExist(object)) {
				saveSearchDeviceDaysData(dvrId, data);
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 217;
					msg.obj = object;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Maps each live status code from PlayInfo to message 13-21 with a carrier holding dvrId,
	 * channel and flag; an unlisted code is still posted, with what left at 0.
	 */
	private void processPreviewAction(int type, int data, int reserve,
			int dvrId, int channel, long flag) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			if (data == PlayInfo.NetMsgPreviewWaitLogin.getValue()) {
				msg.what = 13;
			} else if (data == PlayInfo.NetMsgPreviewOpenStream.getValue()) {
				msg.what = 14;
			} else if (data == PlayInfo.NetMsgPreviewOpenStreamSuccess
					.getValue()) {
				msg.what = 15;
			} else if (data == PlayInfo.NetMsgPreviewOpenStreamFail.getValue()) {
				msg.what = 16;
			} else if (data == PlayInfo.NetMsgPreviewStreamClosed.getValue()) {
				msg.what = 17;
			} else if (data == PlayInfo.NetMsgPreviewDevOffLine.getValue()) {
				msg.what = 18;
			} else if (data == PlayInfo.NetMsgPreviewDevOnLine.getValue()) {
				msg.what = 19;
			} else if (data == PlayInfo.NetMsgPreviewCloseVideo.getValue()) {
				msg.what = 20;
			} else if (data == PlayInfo.NetMsgPreviewMaxPrevNumErr.getValue()) {
				msg.what = 21;
			}
			msg.obj = new PlayVideoData(dvrId, channel, flag);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Same mapping for playback status codes, to messages 22-28.
	 */
	private void processPlayRecordAction(int type, int data, int reserve,
			int dvrId, int channel, long flag) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			if (data == PlayInfo.NetMsgRecordPlayClosed.getValue()) {
				msg.what = 22;
			} else if (data == PlayInfo.NetMsgRecordPlayNoData.getValue()) {
				msg.what = 23;
			} else if (data == PlayInfo.NetMsgRecordPlayWaitLogin.getValue()) {
				msg.what = 24;
			} else if (data == PlayInfo.NetMsgRecordPlayOpenStream.getValue()) {
				msg.what = 25;
			} else if (data == PlayInfo.NetMsgRecordPlayOpenStreamSuccess
					.getValue()) {
				msg.what = 26;
			} else if (data == PlayInfo.NetMsgRecordPlayOpenStreamFail
					.getValue()) {
				msg.what = 27;
			} else if (data == PlayInfo.NetMsgRecordPlayMutexPlayback
					.getValue()) {
				msg.what = 28;
			}
			msg.obj = new PlayVideoData(dvrId, channel, flag);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs for each render event. For playback windows 0-3 not being dragged: after a progress
	 * drag, message 210 is posted once, 1.5 s later, with ProgressDragRun blocking repeats;
	 * otherwise 209 is posted every time. The frame is drawn only after a successful start and
	 * with no video loss or offline channel.
	 */
	public void startRender(PlayVideoData object) {
		int view = getPlayVideoDataPos(object.getDvrId(), object.getChannel(),
				object.getFlag());
		if (view != -1) {
			PlayVideoData playVideoData = getPlayVideoData(view);
			if (mPlayMode != 0 && view < 4 && playVideoData.isDragingTimeBar() == false) {
				if (playVideoData.isProgressDrag()) {
					if (playVideoData.isProgressDragRun() == false) {
						Message msg = mHandler.obtainMessage();
						msg.what = 210;
						msg.arg1 = view;
						mHandler.sendMessageDelayed(msg, 1500);
						playVideoData.setProgressDragRun(true);
					}
				} else {
					Message msg = mHandler.obtainMessage();
					msg.what = 209;
					msg.arg1 = view;
					mHandler.sendMessage(msg);
				}
			}
			if (playVideoData != null && playVideoData.isPlaySuccessful()
					&& !playVideoData.isVideoLoss()
					&& !playVideoData.isChannelOffline()) {
				((VideoViewerLayout) mDragGridViewAdapter.getItem(view))
						.videoViewerDraw();
			}
		}
	}

	/**
	 * Clears both drag flags so startRender goes back to posting 209.
	 */
	public void resetProgreeDrag(int position) {
		PlayVideoData playVideoData = getPlayVideoData(position);
		playVideoData.setProgressDrag(false);
		playVideoData.setProgressDragRun(false);
	}

	/**
	 * Null or empty ids are ignored.
	 */
	public void removeRelayPlayTimerTask(String ddnsid) {
		if (ddnsid != null && !ddnsid.equals("")) {
			mTimerTaskManager.removeTimerTask(ddnsid);
		}
	}

	/**
	 * For a login type 1 device on a P2P relay, schedules one stop task per DDNS id; after
	 * EXECUTE_TIME it posts 108 with the id, and message 133 reports the scheduling.
	 */
	private void startRelayPlayTimerTask(EyeHomeDevice eyeHomeDevice) {
		if (eyeHomeDevice.getLoginType() == 1
				&& eyeHomeDevice.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay
						.getValue()) {
			if (!mTimerTaskManager.isTimerTaskExist(eyeHomeDevice.getDdnsid())) {
				RalayStopTimerTask relayPlayTimerTask = new RalayStopTimerTask(
						eyeHomeDevice.getDdnsid()) {
					@Override
					public void run() {
						if (mHandler != null) {
							Message msg = mHandler.obtainMessage();
							msg.what = 108;
							Bundle data = new Bundle();
							data.putString("ddnsid", getDdnsid());
							msg.setData(data);
							mHandler.sendMessage(msg);
						}
					}
				};
				relayStopTimer.schedule(relayPlayTimerTask, EXECUTE_TIME);
				mTimerTaskManager.insertTimerTask(relayPlayTimerTask);
				if (mHandler != null) {
					mHandler.sendEmptyMessage(133);
				}
			}
		}
	}

	/**
	 * Updates the password in memory and in the database for the device's dvrId.
	 */
	public void updatePasswdByDeviceName(String deviceName, String passwd) {
		EyeHomeDevice eyeHomeDevice = mDevicesManager
				.getEyeHomeDeviceByDevName(deviceName);
		eyeHomeDevice.setUsrPassword(passwd);
		mDBhelper.updataPasswd(passwd, eyeHomeDevice.getDvrId());
	}

	/**
	 * Returns the list itself, so callers see and make changes directly.
	 */
	public List<PlayVideoData> getPlayVideoDataList() {
		return mPlayVideoDataList;
	}

	private void removeAllViewsInMultiViewLayout() {
	}

	public void cleanViewPagers() {
	}

	public void setExpandableListAdapter(
			ExpandableListAdapter mExpandableListAdapter) {
		this.mExpandableListAdapter = mExpandableListAdapter;
	}

	public void setShowType(int type) {
	}

	public void setScaledToFull(boolean isScaledToFull) {
	}

	public int getCurrPosition() {
		return currPosition;
	}

	public int getShowViews() {
		return mLiveViewPager.getmShowViews();
	}

	public int getmPlayMode() {
		return mPlayMode;
	}

	/**
	 * Returns null when the adapter is not set or position is negative; larger positions are left
	 * to the adapter.
	 */
	public VideoViewerLayout getVideoViewerLayout(int position) {
		VideoViewerLayout multiViewLayout = null;
		if (mDragGridViewAdapter != null && position >= 0) {
			multiViewLayout = (VideoViewerLayout) mDragGridViewAdapter
					.getItem(position);
		}
		return multiViewLayout;
	}

	public VideoViewerLayout getCurrVideoViewerLayout() {
		return (VideoViewerLayout) mDragGridViewAdapter.getItem(currPosition);
	}

	public void setOldCurrPosition(int oldCurrPosition) {
		this.oldCurrPosition = oldCurrPosition;
	}

	public void setCurrPosition(int currPosition) {
		this.currPosition = currPosition;
	}

	/**
	 * Steps playback one frame. In sync mode the group single-frame call goes out once, before the
	 * first active window among 0-3, then each such window is stepped and marked paused and
	 * single-frame; the selected window is muted when audio is on and the device is not an NVR.
	 * Returns 1 if any window stepped, else 0.
	 */
	public int playSingleFrame() {
		if (isSync) {
			int result = 0;
			boolean isFirst = true;
			for (int windowIndex = 0; windowIndex < 4; windowIndex++) {
				PlayVideoData playVideoData = getPlayVideoData(windowIndex);
				if (playVideoData != null && playVideoData.isPlayed()
						&& playVideoData.isUsed()) {
					if (isFirst) {
						mScDevice.playSingleFrameSync();
						isFirst = false;
					}
					int dvrId = playVideoData.getDvrId();
					int channel = playVideoData.getChannel();

					playVideoData.setPause(true);
					playVideoData.setSingleFrame(true);
					mScDevice.playSingleFrame(dvrId, channel);

					EyeHomeDevice dev = mDevicesManager
							.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
					int devType = AppUtil.getDeviceType(dev);
					if (currPosition == windowIndex
							&& isOpenAudio && devType!=Intents.DEV_TYPE_NVR) {
						mScDevice.playMute(dvrId, channel, 1);
					}
					result = 1;
				}
			}
			return result;
		} else {
			return playSingleFrame(currPosition);
		}
	}

	/**
	 * Steps the given window; returns 1 on a step, 0 when it has no active stream. The parameter
	 * shadows the field, so the comparison with this.currPosition decides audio.
	 */
	private int playSingleFrame(int currPosition) {
		int result = 1;
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData != null && playVideoData.isPlayed()
				&& playVideoData.isUsed()) {
			int dvrId = playVideoData.getDvrId();
			int channel = playVideoData.getChannel();
			EyeHomeDevice dev = mDevicesManager
					.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int devType = AppUtil.getDeviceType(dev);
			if (currPosition == this.currPosition
					&& isOpenAudio && devType!=Intents.DEV_TYPE_NVR) {
				mScDevice.playMute(dvrId, channel, 1);
			}
			mScDevice.playSingleFrame(dvrId, channel);
			playVideoData.setSingleFrame(true);
			playVideoData.setPause(true);
		} else {
			result = 0;
		}

		return result;
	}

	/**
	 * In sync mode each streaming window among 0-3 steps its own speed index (the per-window
	 * method skips its main playFF call while sync is on), then one playFFSync sends the speed of
	 * the last window that is played and streaming; e.g. all at index 4 stepped faster send 2. The
	 * label returned is that of the last streaming window processed.
	 */
	public String videoPlayFF(boolean isFast) {
		String s = "";
		if (isSync) {

			int multiple = 0;
			for (int i = 0; i < 4; i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if (playVideoData.isUsed()) {
					s = videoPlayFF(isFast, i);
				}
				if (playVideoData != null && playVideoData.isPlayed()
						&& playVideoData.isUsed()) {
					multiple = playVideoData.getPlaySpeedIndex();
				}
			}

			mScDevice.playFFSync(playSpeeds[multiple]);
		} else {
			s = videoPlayFF(isFast, currPosition);
		}
		return s;
	}

	/**
	 * Steps one window's speed index by one within 0-8, e.g. index 4 faster becomes 5, sends 2 and
	 * returns "x2". The selected window is unmuted only at normal speed with audio on and muted
	 * otherwise, except on an NVR. At either end the index stays put and the end label is
	 * returned, but a window in single-frame mode gets the end speed sent to leave it. Pause and
	 * single-frame are always cleared; a window with no stream returns "x1".
	 */
	public String videoPlayFF(boolean isFast, int currPosition) {
		String strSpeed = getSpeedInfo(4);
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData != null && playVideoData.isPlayed()
				&& playVideoData.isUsed()) {
			int dvrId = playVideoData.getDvrId();
			int channel = playVideoData.getChannel();
			int multiple = playVideoData.getPlaySpeedIndex();
			EyeHomeDevice dev = mDevicesManager
					.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int mDevPlayBackCap = 0;
			if (dev != null && dev.getLoginRsp() != null) {
				mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
			}
			if (isFast)
				multiple++;
			else
				multiple--;
			if (-1 < multiple && multiple < playSpeeds.length) {
				playVideoData.setPlaySpeedIndex(multiple);
				if(isSync == false){
					mScDevice.playFF(dvrId, channel, playSpeeds[multiple],
							mDevPlayBackCap);
				}
				
				int devType = AppUtil.getDeviceType(dev);
				if (currPosition == this.currPosition
						&& devType!=Intents.DEV_TYPE_NVR) {
					if (isOpenAudio && multiple == 4) {
						mScDevice.playMute(playVideoData.getDvrId(),
								playVideoData.getChannel(), 0);
					} else {
						mScDevice.playMute(playVideoData.getDvrId(),
								playVideoData.getChannel(), 1);
					}
				}
				strSpeed = getSpeedInfo(multiple);
			} else if (multiple >= playSpeeds.length) {
				strSpeed = getSpeedInfo(playSpeeds.length - 1);
				if (playVideoData.isSingleFrame()) {
					mScDevice.playFF(dvrId, channel,
							playSpeeds[playSpeeds.length - 1], mDevPlayBackCap);
					playVideoData.setSingleFrame(false);
				}
			} else if (multiple < 0) {
				strSpeed = getSpeedInfo(0);
				if (playVideoData.isSingleFrame()) {
					mScDevice.playFF(dvrId, channel, playSpeeds[0],
							mDevPlayBackCap);
					playVideoData.setSingleFrame(false);
				}
			}
			playVideoData.setSingleFrame(false);
			playVideoData.setPause(false);
		}

		return strSpeed;
	}

	/**
	 * Label for a speed index; indexes outside 0-8 give an empty string.
	 */
	public String getSpeedInfo(int multiple) {
		String strPeed = "";
		if (multiple == 0) {
			strPeed = "1/16";
		} else if (multiple == 1) {
			strPeed = "1/8";
		} else if (multiple == 2) {
			strPeed = "1/4";
		} else if (multiple == 3) {
			strPeed = "1/2";
		} else if (multiple == 4) {
			strPeed = "x1";
		} else if (multiple == 5) {
			strPeed = "x2";
		} else if (multiple == 6) {
			strPeed = "x4";
		} else if (multiple == 7) {
			strPeed = "x8";
		} else if (multiple == 8) {
			strPeed = "x16";
		}

		return strPeed;
	}

	/**
	 * Pause for the playback windows. With sync on the result is 1 when no window was paused yet;
	 * then, if any window streams, the group is set back to normal speed and paused, and each of
	 * windows 0-3 runs the per-window pause. The result is 0 when nothing streams. Without sync,
	 * isPlayAll pauses windows 0-3 one by one, else only the selection.
	 */
	public int pausePlayVideo(boolean isPlayAll) {
		if (isSync) {
			int result = 0;
			if (checkAllVideoViewIsPause() == false) {
				result = 1;
			}
			boolean isUse = checkAllVideoViewIsUsed();
			if (isUse) {
				if (result != 0) {
					mScDevice.playFFSync(playSpeeds[4]);
					mScDevice.playPauseSync();
					result = 1;
				}
			} else {
				result = 0;
			}
			for (int windowIndex = 0; windowIndex < 4; windowIndex++) {
				pausePlayVideo(windowIndex);
			}
			return result;
		} else {
			if (isPlayAll) {
				int result = 0;
				if (checkAllVideoViewIsPause() == false) {
					result = 1;
				}
				for (int windowIndex = 0; windowIndex < 4; windowIndex++) {
					pausePlayVideo(windowIndex);
				}
				return result;
			} else {
				return pausePlayVideo(currPosition);
			}
		}
	}

	/**
	 * Resume for the playback windows. With sync on and a window streaming, the group speed goes
	 * back to normal and the group resumes only if some window was paused. When more than one
	 * window among 0-3 has a channel but no stream, the 4-window full layout is set first, then
	 * each window runs the per-window resume.
	 */
	public int resumePlayVideo(boolean isPlayAll) {
		if (isSync) {
			int result = 0;
			if (checkAllVideoViewIsPause() == false) {
				result = 1;
			}
			boolean isUse = checkAllVideoViewIsUsed();
			if (isUse) {
				mScDevice.playFFSync(playSpeeds[4]);
				if (result == 0) {
					mScDevice.playResumeSync();
				}
			} else {
				result = 0;
			}
			if(getPlayedVideoNum()>1){
				selectedModeAndRefreshViews(4, false, true, false);
			}
			for (int windowIndex = 0; windowIndex < 4; windowIndex++) {
				resumePlayVideo(windowIndex);
			}
			return result;
		} else {
			if (isPlayAll) {
				int result = 0;
				if (checkAllVideoViewIsPause() == false) {
					result = 1;
				}
				if(getPlayedVideoNum()>1){
					selectedModeAndRefreshViews(4, false, true, false);
				}
				for (int windowIndex = 0; windowIndex < 4; windowIndex++) {
					resumePlayVideo(windowIndex);
				}
				return result;
			} else {
				return resumePlayVideo(currPosition);
			}
		}

	}

	/**
	 * Counts windows 0-3 that have a channel, are not loading and are not streaming, the ones a
	 * resume or replay would start again.
	 */
	private int getPlayedVideoNum() {
		int syncNum = 0;
		for (int i = 0; i < 4; i++) {
			PlayVideoData playVideoData = getPlayVideoData(i);
			if (playVideoData != null && playVideoData.isPlayed()
					&& !playVideoData.isLoading() && !playVideoData.isUsed()) {
				syncNum++;
			}
		}
		return syncNum;
	}

	/**
	 * Per-window pause toggle: a window with a channel but no stream is started again at normal
	 * speed and 0 is returned; a streaming, unpaused window is set to normal speed and paused,
	 * returning 1; -1 when it is already paused, loading or empty.
	 */
	public int pausePlayVideo(int currPosition) {
		int result = 1;
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int mDevPlayBackCap = 0;
		if (dev != null && dev.getLoginRsp() != null) {
			mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
		}
		if (playVideoData != null && playVideoData.isPlayed() && !playVideoData.isLoading()) {
			playVideoData.setNotOnlyShowTime(true);
			if (!playVideoData.isUsed()) {
				if(isSync == false){
					mScDevice.playFF(playVideoData.getDvrId(),
							playVideoData.getChannel(), playSpeeds[4],
							mDevPlayBackCap);
				}
				playVideoData.setPlaySpeedIndex(4);
				playVideoData.setPause(false);
				onViewStopDrag(playVideoData.getDeviceName(),
						playVideoData.getChannel(), 1, currPosition, -1, true);
				result = 0;
			} else if (!playVideoData.isPause()) {
				mScDevice.playFF(playVideoData.getDvrId(),
						playVideoData.getChannel(), playSpeeds[4],
						mDevPlayBackCap);
				playVideoData.setPlaySpeedIndex(4);
				playVideoData.setPause(true);
				playVideoData.setSingleFrame(false);
				mScDevice.playPause(playVideoData.getDvrId(),
						playVideoData.getChannel());
			} else {
				result = -1;
			}
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * Per-window resume: a streaming window that is paused, off normal speed or single-stepping
	 * goes back to normal speed and resumes, returning 0; a window with a channel but no stream is
	 * started again, returning 0; otherwise -1. The speed index was just set to 4, so the audio
	 * choice depends only on isOpenAudio.
	 */
	public int resumePlayVideo(int currPosition) {
		int result = -1;
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData != null && playVideoData.isPlayed() && !playVideoData.isLoading()) {
			playVideoData.setNotOnlyShowTime(true);
			EyeHomeDevice dev = mDevicesManager
					.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int mDevPlayBackCap = 0;
			if (dev != null && dev.getLoginRsp() != null) {
				mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
			}
			if (playVideoData.isUsed()) {
				if (playVideoData.isPause()
						|| playVideoData.getPlaySpeedIndex() != 4
						|| playVideoData.isSingleFrame()) {
					mScDevice.playFF(playVideoData.getDvrId(),
							playVideoData.getChannel(), playSpeeds[4],
							mDevPlayBackCap);
					playVideoData.setPlaySpeedIndex(4);
					playVideoData.setPause(false);
					playVideoData.setSingleFrame(false);
					mScDevice.playResume(playVideoData.getDvrId(),
							playVideoData.getChannel());
					int devType = AppUtil.getDeviceType(dev);
					if (currPosition == this.currPosition && devType!=Intents.DEV_TYPE_NVR) {
						if (isOpenAudio
								&& playVideoData.getPlaySpeedIndex() == 4) {
							mScDevice.playMute(playVideoData.getDvrId(),
									playVideoData.getChannel(), 0);
						} else {
							mScDevice.playMute(playVideoData.getDvrId(),
									playVideoData.getChannel(), 1);
						}
					}
					result = 0;
				}
			} else {
				if(isSync == false){
					mScDevice.playFF(playVideoData.getDvrId(),
							playVideoData.getChannel(), playSpeeds[4],
							mDevPlayBackCap);
				}
				playVideoData.setPlaySpeedIndex(4);
				playVideoData.setPause(false);
				onViewStopDrag(playVideoData.getDeviceName(),
						playVideoData.getChannel(), 1, currPosition, -1, true);
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Stops playback keeping channel data and returns whether anything was playing. Sync mode
	 * stops the group, stops windows 0-3 and resets the group speed to normal; otherwise isStopAll
	 * covers windows 0-3, else only the selection.
	 */
	public boolean stopPlayVideo(boolean isStopAll) {
		boolean wasPlaying;
		if (isSync) {
			mScDevice.stopPlaySync(true);
			wasPlaying = checkAllVideoViewIsPlayed();
			for (int i = 0; i < 4; i++) {
				stopPlayVideo(i);
			}
			mScDevice.playFFSync(playSpeeds[4]);
		} else {
			if (isStopAll) {
				wasPlaying = checkAllVideoViewIsPlayed();
				for (int i = 0; i < 4; i++) {
					stopPlayVideo(i);
				}
			} else {
				wasPlaying = stopPlayVideo(currPosition);
			}
		}

		return wasPlaying;
	}

	/**
	 * Puts a played window back to normal speed (the device call is skipped in sync), stops its
	 * stream without clearing the channel, and marks it paused; false when no channel is assigned.
	 */
	public boolean stopPlayVideo(int currPosition) {
		boolean result = true;
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		if (playVideoData != null && playVideoData.isPlayed()) {

			EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int mDevPlayBackCap = 0;
			if (dev != null && dev.getLoginRsp() != null) {
				mDevPlayBackCap = dev.getLoginRsp().getDevPlayBackCap();
			}
			if(isSync == false){
				mScDevice.playFF(playVideoData.getDvrId(),
						playVideoData.getChannel(), playSpeeds[4],
						mDevPlayBackCap);
			}
			playVideoData.setPlaySpeedIndex(4);
			stopPlayVideoView(currPosition, false, true, false);
			playVideoData.setPause(true);
			playVideoData.setSingleFrame(false);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Starts every window that has a channel but no stream, across all slots; when more than one
	 * among 0-3 qualifies, the 4-window full layout is set first.
	 */
	public void rePlayAllVideo() {
		if(getPlayedVideoNum()>1){
			selectedModeAndRefreshViews(4, false, true, false);
		}
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData != null && playVideoData.isPlayed()
					&& !playVideoData.isUsed()) {
				playVideoData.setNotOnlyShowTime(true);
				onViewStopDrag(playVideoData.getDeviceName(),
						playVideoData.getChannel(), 1, i, -1, true);
			}
		}
	}

	/**
	 * Playback only: asks the handler, through message 220, to run the month search for a device
	 * and channel.
	 */
	public void searchDaysInMonth(String deviceName, int channel) {
		if (mPlayMode != 0) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 220;

				Bundle data = new Bundle();
				data.putString("devicename", deviceName);
				data.putInt("channel", channel);
				msg.setData(data);
				mHandler.sendMessage(msg);

			}
		}
	}

	/**
	 * Month search with a cache. Rights are refreshed first, and UserPlayBack 0 posts 106 and
	 * stops. A cached entry with the same device name, month and stream type and days above 0 is
	 * posted with message 217 at once. Otherwise a query is sent unless one for this dvrId is
	 * still pending: a new flag and a pending entry are stored, then SCDevice.searchMonth runs.
	 */
	public void searchDays(String deviceName, int channel, int year, int month,
			int type, int streamType) {
		EyeHomeDevice eyeHomeDevice = mDevicesManager
				.getEyeHomeDeviceByDevName(deviceName);
		if (eyeHomeDevice != null) {
			SearchDeviceDaysData searchDeviceDaysData = null;
			int dataIndex;
			int dvrId = eyeHomeDevice.getDvrId();

			UserRightParam right = getUsrRight(dvrId);
			if (right != null) {
				eyeHomeDevice.setUsrRight(right);
				if (right.UserPlayBack == 0) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(106);
					}
					return;
				}
			}
			dataIndex = checkSearchChannelDataExistDyas(month, deviceName,streamType);

			if (dataIndex == -1) {
				searchDeviceDaysData = getSearchChannelDataExistDyas(dvrId);
				if (searchDeviceDaysData == null
						|| (searchDeviceDaysData != null && !searchDeviceDaysData
								.isSearchMonth())) {
					long flag = System.currentTimeMillis();
					saveSearchDeviceDaysData(deviceName, month, -1, dvrId,
							flag,streamType);
					// Channel bit mask: a negative channel selects bits 0-3 (value 15), otherwise
					// one bit, e.g. channel 2 gives 4.
					int channels = 0;
					if (channel < 0) {
						for (int j = 0; j < 4; j++) {
							channels = channels | (1 << j);
						}
					} else {
						channels = channels | (1 << channel);
					}
					mScDevice.searchMonth(dvrId, channels, year, month, type,
							flag,streamType);
				}
			} else {
				// A cache hit also clears the pending mark of this dvrId's entry.
				SearchDeviceDaysData searchDeviceDaysDataTemp = getSearchChannelDataExistDyas(dvrId);
				searchDeviceDaysDataTemp.setSearchMonth(false);
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 217;
					msg.obj = mSearchDeviceDaysDataList.get(dataIndex);
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Merged recording segments per dvrId, channel and date, filled by getVideoOneDayInfosList.
	 */
	private List<VideoOneDayInfo> mVideoOneDayInfoList = new ArrayList<VideoOneDayInfo>();

	/**
	 * Removes the first cached day whose channel equals the value given; the parameter is compared
	 * with the channel, not a window.
	 */
	public void delSelectVideoOneDayInfo(int position) {
		int size = mVideoOneDayInfoList.size();
		int index = -1;
		for (int i = 0; i < size; i++) {
			VideoOneDayInfo videoOneDayInfo = mVideoOneDayInfoList.get(i);
			if (videoOneDayInfo.getChannel() == position) {
				index = i;
				break;
			}
		}
		if (index != -1 && index < size) {
			mVideoOneDayInfoList.remove(index);
		}
	}

	/**
	 * Returns the cached segments for the window's device, channel and date, or, when isUse is
	 * true, fetches the day's records from SCDevice.searchDayDetail, merges them and caches the
	 * result. A null fetch returns null and caches nothing.
	 */
	public synchronized VideoOneDayInfo getVideoOneDayInfosList(
			boolean isUse, PlayVideoData playVideoData, int type) {
		int dvrId = playVideoData.getDvrId();
		int channel = playVideoData.getChannel();
		int year = playVideoData.getYear();
		int month = playVideoData.getMonth();
		int day = playVideoData.getDay();

		VideoOneDayInfo videoHourInfosListTemp = getExistVideoOneDayInfosList(
				dvrId, channel, year, month, day);
		if (videoHourInfosListTemp == null) {
			if (isUse) {
				ArrayList<SearchChannelObject> days = mScDevice
						.searchDayDetail(dvrId, channel);
				if (days == null) {
					return null;
				} else {
					videoHourInfosListTemp = new VideoOneDayInfo(dvrId,
							channel, year, month, day);

					// merges consecutive records of the same type into one segment
					SearchChannelObject searchDateTemp = new SearchChannelObject();

					int size = days.size();
					for (int i = 0; i < size; i++) {
						SearchChannelObject searchChannelObject = days.get(i);

						if (i == 0) {
							searchDateTemp.type = searchChannelObject.type;
							searchDateTemp.startHour = searchChannelObject.startHour;
							searchDateTemp.startMin = searchChannelObject.startMin;
							searchDateTemp.startSec = searchChannelObject.startSec;
							searchDateTemp.endHour = searchChannelObject.endHour;
							searchDateTemp.endMin = searchChannelObject.endMin;
							searchDateTemp.endSec = searchChannelObject.endSec;
						} else {
							int endSecondsTemp = TimeBarUtil.getSecondes(
									searchDateTemp.endHour,
									searchDateTemp.endMin,
									searchDateTemp.endSec);
							int startSeconds = TimeBarUtil
									.getSecondes(searchChannelObject.startHour,
											searchChannelObject.startMin,
											searchChannelObject.startSec);
							int endSeconds = TimeBarUtil.getSecondes(
									searchChannelObject.endHour,
									searchChannelObject.endMin,
									searchChannelObject.endSec);

							// A record ending no later than the current segment lies inside it and
							// is dropped. Otherwise a gap of more than one unit or a different
							// type closes the segment and starts a new one from the record, while
							// a touching or overlapping record of the same type only moves the
							// end. E.g. with TimeBarUtil.getSecondes values, a segment ending at
							// 4200 is extended by a record starting at 4201 and closed by one
							// starting at 4300.
							if (endSecondsTemp < endSeconds) {
								if ((endSecondsTemp < startSeconds && endSecondsTemp + 1 != startSeconds)
										|| searchDateTemp.type != searchChannelObject.type) {
									if (endSeconds > endSecondsTemp
											|| searchDateTemp.type != searchChannelObject.type) {
										int startSecondsTemp = TimeBarUtil.getSecondes(
												searchDateTemp.startHour,
												searchDateTemp.startMin,
												searchDateTemp.startSec);
										VideoHourOfDayInfo videoHourOfDayInfo = new VideoHourOfDayInfo(
												searchDateTemp.type,
												searchDateTemp.startHour,
												searchDateTemp.startMin,
												searchDateTemp.startSec,
												searchDateTemp.endHour,
												searchDateTemp.endMin,
												searchDateTemp.endSec,
												startSecondsTemp,
												endSecondsTemp);
										videoHourInfosListTemp
												.getVideoHourOfDayInfoList()
												.add(videoHourOfDayInfo);
										searchDateTemp.type = searchChannelObject.type;
										searchDateTemp.startHour = searchChannelObject.startHour;
										searchDateTemp.startMin = searchChannelObject.startMin;
										searchDateTemp.startSec = searchChannelObject.startSec;
										searchDateTemp.endHour = searchChannelObject.endHour;
										searchDateTemp.endMin = searchChannelObject.endMin;
										searchDateTemp.endSec = searchChannelObject.endSec;
									}
								} else {
									searchDateTemp.endHour = searchChannelObject.endHour;
									searchDateTemp.endMin = searchChannelObject.endMin;
									searchDateTemp.endSec = searchChannelObject.endSec;

								}
							}

						}

						// The last record always flushes the segment being built. An empty day
						// yields an entry with no segments; getExistVideoOneDayInfosList skips
						// such entries, so that day is fetched again next time.
						if (i == size - 1) {
							int startSecondsTemp = TimeBarUtil.getSecondes(
									searchDateTemp.startHour,
									searchDateTemp.startMin,
									searchDateTemp.startSec);
							int endSecondsTemp = TimeBarUtil.getSecondes(
									searchDateTemp.endHour,
									searchDateTemp.endMin,
									searchDateTemp.endSec);
							VideoHourOfDayInfo videoHourOfDayInfo = new VideoHourOfDayInfo(
									searchDateTemp.type,
									searchDateTemp.startHour,
									searchDateTemp.startMin,
									searchDateTemp.startSec,
									searchDateTemp.endHour,
									searchDateTemp.endMin,
									searchDateTemp.endSec,
									startSecondsTemp, endSecondsTemp);
							videoHourInfosListTemp
									.getVideoHourOfDayInfoList().add(
											videoHourOfDayInfo);
						}
					}

					mVideoOneDayInfoList.add(videoHourInfosListTemp);
				}
			}
		}

		return videoHourInfosListTemp;
	}

	/**
	 * Entries without segments never match, so only days with recordings count as cached.
	 */
	public synchronized VideoOneDayInfo getExistVideoOneDayInfosList(
			int dvrId, int channel, int year, int month, int day) {
		int size = mVideoOneDayInfoList.size();
		for (int i = 0; i < size; i++) {
			VideoOneDayInfo videoHourInfosList = mVideoOneDayInfoList.get(i);
			if (videoHourInfosList != null
					&& videoHourInfosList.getVideoHourOfDayInfoList().size() > 0) {
				if (videoHourInfosList.getDvrId() == dvrId
						&& videoHourInfosList.getChannel() == channel
						&& videoHourInfosList.getYear() == year
						&& videoHourInfosList.getMonth() == month
						&& videoHourInfosList.getDay() == day) {
					return videoHourInfosList;
				}
			}
		}
		return null;
	}

	public List<VideoOneDayInfo> getmVideoOneDayInfoList() {
		return mVideoOneDayInfoList;
	}

	/**
	 * Clears both search caches; the next month or day query goes to the device.
	 */
	public void destroyList() {
		mSearchDeviceDaysDataList.clear();
		mVideoOneDayInfoList.clear();
	}

	/**
	 * Per-tick time bar follow-up for a streaming, started playback window that is not being
	 * dragged. The play time (group time in sync) is compared with the bar's selected time;
	 * message 205 moves the bar when play is more than 500 ms ahead and either under 3 s ahead or
	 * the window has counted playCount ticks with a gap of 3 s or more. E.g. with playCount 10, a
	 * 5 s jump is passed on at the 10th such tick, after which the count restarts.
	 */
	public void refreshTimeBarsTimeForEachSec(int position) {
		PlayVideoData playVideoData = getPlayVideoData(position);
		long timestamp;
		if (!playVideoData.isDragingTimeBar()
				&& playVideoData.isPlayed() && playVideoData.isUsed()
				&& !playVideoData.isStop()) {

			if(isSync == false){
				 timestamp = mScDevice.getPlayTime(playVideoData.getDvrId(),
					playVideoData.getChannel());
			}else{
				 timestamp = mScDevice.getPlayTimeSync();
			}
			// Negative timestamps are ignored.
			if (timestamp >= 0) {
				TimeBarUtil timeBarUtil = mTimeBarsLayout.getTimeBarUtil(position);
				long currTime = TimeBarUtil.getTimeInMillis(timestamp);

				long selTime = (timeBarUtil.getSelectTime().getTimeInMillis());

				boolean isLarge = false;
				if ((currTime - selTime) < (3 * 1000)) {
					isLarge = true;
				}

				if (isLarge == false) {
					playVideoData.setLargeTimeCount(playVideoData
							.getLargeTimeCount() + 1);
				}

				if (playVideoData.getLargeTimeCount() == playVideoData
						.getPlayCount()) {
					isLarge = true;
					playVideoData.setLargeTimeCount(0);
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(currTime);
				if (mHandler != null && currTime > selTime
						&& (currTime - selTime) > 500 && isLarge) {
					// In sync mode all four windows get the same timestamp, each posted from its
					// own short thread.
					if(isSync){
						for(int i= 0;i<4;i++){
							final int pos =i;
							final long time = timestamp;
							 new Thread(){
								 @Override
								 public void run() {
									 Message msg = mHandler.obtainMessage();
										msg.what = 205;
										msg.arg1 = pos;
										Bundle data = new Bundle();
										data.putLong("timestamp", time);
										msg.setData(data);
										mHandler.sendMessage(msg);
										super.run();
								 }
							 }.start();
						}
					}else{
						Message msg = mHandler.obtainMessage();
						msg.what = 205;
						msg.arg1 = position;
						Bundle data = new Bundle();
						data.putLong("timestamp", timestamp);
						msg.setData(data);
						mHandler.sendMessage(msg);
					}
					
				}
			}
		}
	}

	/**
	 * Handles a finished day search for the window showing this device and channel. A flag that
	 * differs from the window's is a reply to an older start; stopPlayByNoData looks up by the
	 * event's flag and finds no window, so only the sync count drops. For the current start of a
	 * stopped window, recordings start playback from 00:00:00, or for a pushed window from
	 * pushPlayTime's time of day; no recordings clears the window and lowers the expected sync
	 * count.
	 */
	public void searchDayDetail(PlayVideoData object, int streamType) {
		PlayVideoData playVideoData = getPlayVideoData(object.getDvrId(),
				object.getChannel());
		if (playVideoData != null) {
			if (object.getFlag() != playVideoData.getFlag()) {
				stopPlayByNoData(object);
				if (isSync) {
					countSyncPlay--;
				}
				playSync(true);
			} else {
				if (playVideoData.isStop()) {
					VideoOneDayInfo videoOneDayInfo = getVideoOneDayInfosList(
							true, playVideoData, 3);
					if (videoOneDayInfo != null
							&& videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0) {

						if (playVideoData.isPush()) {
							Calendar calendar = Calendar.getInstance();
							if (pushPlayTime > 0) {
								calendar.setTimeInMillis(pushPlayTime);
								startPlayVideo(playVideoData,
										calendar.get(Calendar.HOUR_OF_DAY),
										calendar.get(Calendar.MINUTE),
										calendar.get(Calendar.SECOND), true, streamType);
							} else {
								startPlayVideo(playVideoData, 0, 0, 0, true,streamType);
							}
							playVideoData.setPush(false);
						} else {
							startPlayVideo(playVideoData, 0, 0, 0, true, streamType);
						}
					} else {
						stopPlayByNoData(object);
						if (isSync) {
							countSyncPlay--;
						}
						// E.g. 3 windows expected and one has no recordings: countSyncPlay becomes
						// 2, and once the other two starts are counted the sync start goes out.
						playSync(playVideoData.isNotOnlyShowTime());
					}
				}
			}
		} else {
			stopPlayByNoData(object);
			if (isSync) {
				countSyncPlay--;
			}
			playSync(true);
		}
	}

	/**
	 * Issues the shared sync start once the counted starts reach the expected number, only in sync
	 * mode and only for real playback; countPlay then restarts at 0.
	 */
	private void playSync(boolean isNotOnlyShowTime) {
		if (countSyncPlay == countPlay) {
			if(isSync){
				if (isNotOnlyShowTime) {
					mScDevice.startPlaySync();
				}
				countPlay = 0;
			}
			
		}
	}

	/**
	 * Clears the window for this exact start without sending a device stop, resets its time bar,
	 * and counts down the channels still being checked, posting 219 when none remain.
	 */
	private void stopPlayByNoData(PlayVideoData object) {
		int position = getPlayVideoDataPos(object.getDvrId(),
				object.getChannel(), object.getFlag());
		if (position != -1) {
			stopPlayVideoView(position, false, false, true);
			mTimeBarsLayout.buildDefaultTimeBarbyPos(position);
			mSelVideosNumForCheckVideoExist--;
			if (mSelVideosNumForCheckVideoExist == 0) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(219);
				}
			}
		}
	}

	/**
	 * Swaps two windows' time bar data, playback only.
	 */
	public void exchangeTimeBarDate(int srcPosition, int desPosition) {
		if (mPlayMode == 1) {
			mTimeBarsLayout.exchangeTimeBarData(srcPosition, desPosition);
		}
	}

	public void playPauseSync() {
		if (isSync) {
			mScDevice.playPauseSync();
		}

	}

	/**
	 * Seek after a time bar drag. In sync mode every streaming window among 0-3 seeks to its bar's
	 * selected time, the group is stopped and started again, then each window replays its record;
	 * without sync only the given window seeks.
	 */
	public synchronized void dragStopToPlay(int position) {
		if (isSync) {
			for (int i = 0; i < 4; i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if (playVideoData.isUsed() && playVideoData.isPlayed()) {
					dragStopToPlayVideoView(i);
				}
			}

			mScDevice.stopPlaySync(false);
			mScDevice.startPlaySync();

			for (int i = 0; i < 4; i++) {
				PlayVideoData playVideoData = getPlayVideoData(i);
				if (playVideoData.isUsed() && playVideoData.isPlayed()) {
					mScDevice.playReplayRecord(playVideoData.getDvrId(),
							playVideoData.getChannel());
				}
			}
		} else {
			dragStopToPlayVideoView(position);
		}
	}

	/**
	 * Starts recorded playback for a window from the given time to 23:59:59 of its stored date,
	 * under a new flag, when the window really plays. In sync mode the start is counted toward the
	 * shared sync start; message 211 with the window index and isSync reports a change of device,
	 * channel or date, found by comparing with the old fields. For the selected window the audio
	 * button and unmute follow the device type.
	 */
	public void startPlayVideo(PlayVideoData playVideoData, int startHour,
			int startMin, int startSec, boolean isRefresh, int streamType) {
		EyeHomeDevice eyeHomeDevice = mDevicesManager
				.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int mDevPlayBackCap = 0;
		if (eyeHomeDevice != null && eyeHomeDevice.getLoginRsp() != null) {
			mDevPlayBackCap = eyeHomeDevice.getLoginRsp().getDevPlayBackCap();
		}

		playVideoData.setFlag(System.currentTimeMillis());
		if (playVideoData.isNotOnlyShowTime()) {
			mScDevice.playStart(playVideoData.getDvrId(),
					playVideoData.getChannel(), playVideoData.getYear(),
					playVideoData.getMonth(), playVideoData.getDay(),
					startHour, startMin, startSec, 23, 59, 59, isSync,
					playVideoData.getFlag(), 255,
					mDevPlayBackCap,streamType);
		}
		// Outside sync mode countPlay stays 0; playSync acts only in sync mode anyway.
		if (isSync) {
			countPlay++;
		} else {
			countPlay = 0;
		}
		playSync(playVideoData.isNotOnlyShowTime());
		if (isRefresh) {
			if (playVideoData.getDvrId() != playVideoData.getOldDvrId()
					|| playVideoData.getChannel() != playVideoData
							.getOldChannel()
					|| playVideoData.getYear() != playVideoData.getOldYear()
					|| playVideoData.getMonth() != playVideoData.getOldMonth()
					|| playVideoData.getDay() != playVideoData.getOldDay()) {
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 211;
					// The lookup uses the flag set above, so arg1 is this window's own index.
					msg.arg1 = getPlayVideoDataPos(playVideoData.getDvrId(),
							playVideoData.getChannel(), playVideoData.getFlag());

					Bundle bundle = new Bundle();
					bundle.putBoolean("isSync", isSync);
					msg.setData(bundle);

					mHandler.sendMessage(msg);
				}
			}
		}
		if (playVideoData.isNotOnlyShowTime()) {
		}

		if (playVideoData.isNotOnlyShowTime()) {
			PlayVideoData currPlayVideoData = getPlayVideoData(currPosition);
			if (currPlayVideoData != null
					&& currPlayVideoData.getDvrId() == playVideoData.getDvrId()) {
				if (currPlayVideoData.getChannel() == playVideoData
						.getChannel()) {
					EyeHomeDevice dev = mDevicesManager
							.getEyeHomeDeviceByDvrID(currPlayVideoData
									.getDvrId());
					int devType = AppUtil.getDeviceType(dev);
					int type = 0;
					if (!isOpenAudio) {
						type = -1;
					}
					if(devType==Intents.DEV_TYPE_MDVR){
						if (dev.getLoginRsp().getAnalogChNum() == 0) {
							mHandler.sendEmptyMessage(170);
						} else {
							mHandler.sendEmptyMessage(169);
							if (isOpenAudio) {
								mScDevice.playMute(playVideoData.getDvrId(),
										playVideoData.getChannel(), type);
							}
						}
					}else if(devType==Intents.DEV_TYPE_NVR){
						mHandler.sendEmptyMessage(170);
					}else{
						mHandler.sendEmptyMessage(169);
						if (isOpenAudio) {
							mScDevice.playMute(playVideoData.getDvrId(),
									playVideoData.getChannel(), type);
						}
					}
				}
			}
		}
	}

	/**
	 * Toggles playback audio for the selected window: the device mute changes only at normal speed
	 * (index 4), and message 144 carries 0,1 when turning on and 1,0 when turning off.
	 */
	public void setSound() {
		PlayVideoData playVideoData = getPlayVideoData(currPosition);
		Message msg;
		if (!isOpenAudio) {
			isOpenAudio = true;
			if (playVideoData.getPlaySpeedIndex() == 4) {
				mScDevice.playMute(playVideoData.getDvrId(),
						playVideoData.getChannel(), 0);
			}
			msg = mHandler.obtainMessage(144, 0, 1);
		} else {

			isOpenAudio = false;
			if (playVideoData.getPlaySpeedIndex() == 4) {
				mScDevice.playMute(playVideoData.getDvrId(),
						playVideoData.getChannel(), 1);
			}
			msg = mHandler.obtainMessage(144, 1, 0);
		}
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Prepares sync playback for the channels selected in the channel list: every window is
	 * cleared, both check counters are set to the number selected, sync mode sets the expected
	 * starts and stops playback, then channel i goes to window i with isNotOnlyShowTime false, so
	 * no loading view is shown and the later playback start skips playStart while that flag stays
	 * false.
	 */
	public void searchSelectChannelTime() {
		stopAllPlayVideoViews();
		List<ChildInfo> list = mExpandableListAdapter.getmSyncListChildList();
		int size = list.size();
		mSelVideosNumForCheckVideoExist = size;
		mSelVideosNumForCheckDate = size;
		if (isSync) {
			setCountSyncPlay(size);
			stopPlayVideo(true);
		}
		for (int i = 0; i < size; i++) {
			ChildInfo listChild = list.get(i);
			onViewStopDrag(listChild.getDeviceName(), listChild.getChannel(),
					1, i, -1, false);
		}
	}

	public void setmTimeBarsLayout(TimeBarsLayout mTimeBarsLayout) {
		this.mTimeBarsLayout = mTimeBarsLayout;
	}

	/**
	 * Passes the index to the time bars only while the channel list is in sync mode.
	 */
	public void sendMessageDelayedAll(int index) {

		if (mExpandableListAdapter != null && mExpandableListAdapter.isSync()) {
			mTimeBarsLayout.sendMessageDelayedAll(index);
		}
	}

	public void showFullToolBar(boolean flag) {
	}

	/**
	 * Starts and stops live windows when the pager settles or is double-clicked; playback mode
	 * skips all of it.
	 */
	class LivePageChangeListener implements VideoViewerLayoutGroup.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Runs for any scroll state value outside mode 1. A double-click restarts the streaming
		 * windows of the page recorded before the switch, forcing stream type 1 when the layout
		 * now shows several windows. A normal page change stops streaming windows of the old page,
		 * except in one-window layout, starts windows with a channel but no stream on the new
		 * page, then records the page and posts 146.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
			boolean flag;
			int size;
			if (mPlayMode != 1) {
				currPage = mLiveViewPager.getCurrentItem();
				currPageIndex = currPage * mLiveViewPager.getmShowViews();
				if (mLiveViewPager.isDoubleClick()) {
					VideoViewerLayout oneVideoViewerLayout = null;

					// currPageIndex is recomputed from the layout shown in one-window view: its
					// old page index times the old page size, e.g. old page 2 of a 4-window layout
					// gives 8.
					if (oneShowViewPageIndex != -1) {
						oneVideoViewerLayout = (VideoViewerLayout) mLiveViewPager
								.getChildAt(oneShowViewPageIndex);
					}
					if (oneVideoViewerLayout != null) {
						currPageIndex = oneVideoViewerLayout.getOldPageIndex()
								* mLiveViewPager.getmOldShowViews();
					}

					int startIndex = 0;
					// When leaving a one-window live layout all 36 slots are checked, otherwise
					// just the old page's windows from currPageIndex.
					if (mPlayMode == 0
							&& mLiveViewPager.getmOldShowViews() == 1) {

						size = mPlayVideoDataList.size();
						startIndex = 0;
					} else {
						size = mLiveViewPager.getmOldShowViews();
						startIndex = currPageIndex;
					}
					for (int i = 0; i < size; i++) {
						int p = i + startIndex;
						PlayVideoData playVideoData = mPlayVideoDataList.get(p);
						if (playVideoData.isUsed()
								&& !playVideoData.isPause()
								&& !playVideoData.isStop()
								&& playVideoData.isPlayed()) {
							flag = true;
						} else {
							flag = false;
						}
						if (isFullScreen && mPlayMode == 1) {
							if (!playVideoData.isUsed()
									&& playVideoData.isPlayed()) {
								flag = true;
							} else {
								flag = false;
							}
						}
						if (flag) {
							if(mPlayMode == 0){
								if(mLiveViewPager.getmShowViews()!=1){
									playVideoData.setStreamType(1);
								}
							}
							int type = playVideoData.getStreamType();
							onViewStopDrag(playVideoData.getDeviceName(),
									playVideoData.getChannel(), 1, p, type,
									true);
						}

					}

					oldPage = mLiveViewPager.getmNormalViewPage();
				}

				if (oldPage != currPage && !mLiveViewPager.isDoubleClick()) {
					int size2 = mLiveViewPager.getmShowViews();
					for (int i = 0; i < size2; i++) {
						// Old page slot p = i + oldPage * page size and new page slot p2 = i +
						// currPageIndex, e.g. going from page 0 to page 1 with 4 windows pairs
						// slot 0 with 4, 1 with 5 and so on.
						int p = i + oldPage * mLiveViewPager.getmShowViews();
						PlayVideoData playVideoData = mPlayVideoDataList.get(p);
						if (playVideoData.isUsed()) {
							if (mLiveViewPager.getmShowViews() != 1) {
								stopPlayVideoView(p, false, true, false);
							}
						}

						int p2 = i + currPageIndex;
						PlayVideoData playVideoData2 = mPlayVideoDataList
								.get(p2);

						if (!playVideoData2.isUsed() && !playVideoData2.isPause() && playVideoData2.isStop() && playVideoData2.isPlayed()) {
							flag = true;
						} else {
							flag = false;
						}
						if (isFullScreen && mPlayMode == 1) {
							if (!playVideoData2.isUsed()
									&& playVideoData2.isPlayed()) {
								flag = true;
							} else {
								flag = false;
							}
						}
						if (flag) {
							int type = playVideoData2.getStreamType();
							onViewStopDrag(playVideoData2.getDeviceName(),
									playVideoData2.getChannel(), 1, p2, type,
									true);
						}

					}
					oldPage = currPage;
					if (mHandler != null) {
						mHandler.sendEmptyMessage(146);
					}
				}
			}
		}

		/**
		 * Keeps the page number in one-window view and selects the first window of a newly
		 * selected page, e.g. page 2 with 4 windows selects window 8; oldPage is updated later by
		 * onPageScrollStateChanged.
		 */
		@Override
		public void onPageSelected(int arg0) {
			if(mLiveViewPager.getmShowViews() ==1){
				oneShowViewPageIndex = arg0;
			}
			currPage = arg0;
			if (oldPage != currPage) {
				itemPositionClick(currPage * mLiveViewPager.getmShowViews());
			}
		}
	}

	/**
	 * Applies a finished time bar drag to one window: progress drag is marked so startRender posts
	 * 210 once, the gap counter is cleared and playCount raised to 90 so the bar is not pulled
	 * back soon, and a streaming window seeks to the bar's selected time through 23:59:59.
	 */
	public synchronized void dragStopToPlayVideoView(int position) {
		TimeBarUtil timeBarUtil = mTimeBarsLayout.getTimeBarUtil(position);
		PlayVideoData playVideoData = getPlayVideoData(position);
		playVideoData.setProgressDrag(true);
		playVideoData.setDragingTimeBar(false);
		playVideoData.setLargeTimeCount(0);
		playVideoData.setPlayCount(90);
		if (playVideoData.isUsed()) {
			Calendar calendar = timeBarUtil.getSelectTime();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			int sec = calendar.get(Calendar.SECOND);
			mScDevice
					.playSeek(playVideoData.getDvrId(),
							playVideoData.getChannel(), playVideoData.getYear(),
							playVideoData.getMonth(), playVideoData.getDay(),
							hour, min, sec, 23, 59, 59, isSync);
		}
	}

	/**
	 * A month search reply counts only when dvrId and flag match a stored query, so replies to
	 * replaced queries are dropped.
	 */
	private boolean checkSearchDeviceDaysDataExist(SearchDeviceDaysData object) {
		int size = mSearchDeviceDaysDataList.size();
		boolean found;
		for (int i = 0; i < size; i++) {
			SearchDeviceDaysData searchDeviceDaysData = mSearchDeviceDaysDataList
					.get(i);

			if (object.getDvrId() == searchDeviceDaysData.getDvrId()
					&& searchDeviceDaysData.getFlag() == object.getFlag()) {
				found = true;
				return found;
			}
		}

		found = false;
		return found;
	}

	/**
	 * Stores the days result for a known device and clears its pending mark.
	 */
	private void saveSearchDeviceDaysData(int dvrId, int days) {

		SearchDeviceDaysData searchDeviceDaysData;
		EyeHomeDevice eyeHomeDevice = mDevicesManager
				.getEyeHomeDeviceByDvrID(dvrId);
		if (eyeHomeDevice != null) {
			int i = checkSearchChannelDataExist(dvrId);
			if (i != -1) {
				searchDeviceDaysData = mSearchDeviceDaysDataList.get(i);
				searchDeviceDaysData.setSearchMonth(false);
				searchDeviceDaysData.setDays(days);
			}
		}

	}

	/**
	 * Keeps one entry per dvrId, creating or overwriting it, and marks it pending. searchDays
	 * passes days -1, so checkSearchChannelDataExistDyas, which needs days above 0, treats the
	 * entry as uncached until the reply arrives.
	 */
	public void saveSearchDeviceDaysData(String deviceName, int month,
			int days, int dvrId, long flag,int streamType) {
		SearchDeviceDaysData searchDeviceDaysData;

		if (mSearchDeviceDaysDataList.size() > 0) {
			int i = checkSearchChannelDataExist(dvrId);
			if (i == -1) {
				searchDeviceDaysData = new SearchDeviceDaysData(month, days,
						deviceName, dvrId, flag,streamType);
				mSearchDeviceDaysDataList.add(searchDeviceDaysData);
			} else {
				searchDeviceDaysData = mSearchDeviceDaysDataList.get(i);
				searchDeviceDaysData.setDays(days);
				searchDeviceDaysData.setMonth(month);
				searchDeviceDaysData.setFlag(flag);
				searchDeviceDaysData.setDeviceName(deviceName);
				searchDeviceDaysData.setStreamType(streamType);
			}
		} else {
			searchDeviceDaysData = new SearchDeviceDaysData(month, days,
					deviceName, dvrId, flag,streamType);
			mSearchDeviceDaysDataList.add(searchDeviceDaysData);
		}
		searchDeviceDaysData.setSearchMonth(true);
	}

	/**
	 * First entry for the dvrId, or null.
	 */
	private SearchDeviceDaysData getSearchChannelDataExistDyas(int dvrId) {
		int size = mSearchDeviceDaysDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				SearchDeviceDaysData searchDeviceDaysDataTemp = mSearchDeviceDaysDataList
						.get(i);
				if (searchDeviceDaysDataTemp.getDvrId() == dvrId) {
					return searchDeviceDaysDataTemp;
				}
			}
		}
		return null;
	}

	/**
	 * Cache hit test: same device name, month and stream type with days above 0; returns the index
	 * or -1.
	 */
	private int checkSearchChannelDataExistDyas(int month, String deviceName,int streamType) {
		int size = mSearchDeviceDaysDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				SearchDeviceDaysData searchDeviceDaysDataTemp = mSearchDeviceDaysDataList
						.get(i);
				if (searchDeviceDaysDataTemp.getDeviceName().equals(deviceName)) {
					if (searchDeviceDaysDataTemp.getMonth() == month) {
						if (searchDeviceDaysDataTemp.getStreamType() == streamType) {
							if (searchDeviceDaysDataTemp.getDays() > 0) {
								return i;
							}
						}
					}
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Index of the dvrId's entry, or -1.
	 */
	private int checkSearchChannelDataExist(int dvrId) {
		int size = mSearchDeviceDaysDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				SearchDeviceDaysData searchDeviceDaysDataTemp = mSearchDeviceDaysDataList
						.get(i);
				if (searchDeviceDaysDataTemp.getDvrId() == dvrId) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}

	public boolean isSync() {
		return isSync;
	}

	/**
	 * Arms the push start for the next real start in window 0.
	 */
	public void setPushPlayTime(long pushPlayTime) {
		isPush = true;
		this.pushPlayTime = pushPlayTime;
	}

	/**
	 * Sets the expected number of sync starts and restarts the count of starts made.
	 */
	public void setCountSyncPlay(int countSyncPlay) {
		this.countSyncPlay = countSyncPlay;
		countPlay = 0;
	}

	/**
	 * Posts message 10008 with the selected window's data.
	 */
	public void showPlaytypeWindow() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.obj = getPlayVideoData(currPosition);
			msg.what = 10008;
			mHandler.sendMessage(msg);

		}

	}

	public boolean isOpenAudio() {
		return isOpenAudio;
	}

	/**
	 * One-based page label, e.g. "2/5" on the second of five pages.
	 */
	public String getPageInfo() {
		return (mLiveViewPager.getCurrentItem() + 1) + "/"
				+ (mLiveViewPager.getmShowPageCount());
	}

	/**
	 * Picks a stream type when none was asked for: 2 without a login response or for types other
	 * than DVR, MDVR and NVR; 1 for a DVR; for MDVR and NVR the first supported of 2, 1, 0,
	 * keeping 2 if none is reported.
	 */
	private int getDefaultSupportStream(EyeHomeDevice eDevice, int channel) {
		int defaultStream = 2;
		if (eDevice != null&&eDevice.getLoginRsp()!=null) {
				int devType = AppUtil.getDeviceType(eDevice);
				if(devType == Intents.DEV_TYPE_DVR){
					return 1;
				}
				if (devType == Intents.DEV_TYPE_MDVR || devType == Intents.DEV_TYPE_NVR) {
					if (mDevicesManager.checkSupportStreamType(
							eDevice.getDvrId(), channel, 2)) {
						defaultStream = 2;
					} else if (mDevicesManager.checkSupportStreamType(
							eDevice.getDvrId(), channel, 1)) {
						defaultStream = 1;
					} else if (mDevicesManager.checkSupportStreamType(
							eDevice.getDvrId(), channel, 0)) {
						defaultStream = 0;
					}
				} else {
					defaultStream = 2;
				}
		}
		return defaultStream;
	}

	/**
	 * This and the next two ask DevicesManager whether the selected window's channel supports
	 * stream type 0, 1 or 2 in turn.
	 */
	public boolean isSupportMainStream() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		return mDevicesManager.checkSupportStreamType(
				playVideoData.getDvrId(), playVideoData.getChannel(), 0);
	}

	public boolean isSupportSubStream() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		return mDevicesManager.checkSupportStreamType(
				playVideoData.getDvrId(), playVideoData.getChannel(), 1);
	}

	public boolean isSupportSnapStream() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		return mDevicesManager.checkSupportStreamType(
				playVideoData.getDvrId(), playVideoData.getChannel(), 2);
	}

	/**
	 * True for an NVR or an MDVR with no analog channels, the same test the audio button code
	 * uses.
	 */
	public boolean checkIsNvr() {
		boolean result = false;
		if (mPlayVideoDataList.size() > 0) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
			EyeHomeDevice device = mDevicesManager
					.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int devType = AppUtil.getDeviceType(device);
			if (devType == Intents.DEV_TYPE_NVR) {
				result = true;
			} else if (devType == Intents.DEV_TYPE_MDVR) {
				if (device.getLoginRsp().getAnalogChNum() == 0) {
					result = true;
				}
			}
		}
		return result;

	}

	/**
	 * Sets the pager's screen count to the number of windows with a channel, across all slots.
	 */
	private void setChannelPlayCount() {
		int count = 0;
		for (int i = 0; i < mPlayVideoDataList.size(); i++) {
			PlayVideoData playVideoData1 = mPlayVideoDataList.get(i);
			if (playVideoData1.isPlayed()) {
				count++;
			}
		}
		mLiveViewPager.setmScreenCount(count);
	}

	public VideoViewerLayoutGroup getmLiveViewPager() {
		return mLiveViewPager;
	}

	/**
	 * Posts message 173 with arg1 1 or 0 by whether the selected streaming window's channel is a
	 * favorite, and arg2 0.
	 */
	public void liveIsFavorite() {
		PlayVideoData playVideoData = getPlayVideoData(currPosition);

		if (playVideoData == null || !playVideoData.isUsed()) {
			return;
		}

		String name = playVideoData.getDeviceName();
		int channel = playVideoData.getChannel();

		if (mDBhelper.isFavorite(name, channel)) {
			resetFavoriteBg(1,0);
		}else{
			resetFavoriteBg(0,0);
		}
	}

	public void resetFavoriteBg(int flag,int refBg) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 173;
			msg.arg1 = flag;
			msg.arg2 = refBg;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Tests bit 11 of the login response's page control value, e.g. 0x0800 gives true and 0x07FF
	 * false.
	 */
	public boolean checkHasSubStreamType(EyeHomeDevice dev) {
		int pageControl = dev.getLoginRsp().getPageControl();
		int result = (pageControl>>11) & 0x01;
		return  result==1;
	}

	public void setMonthData() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(179);
		}
	}

	/**
	 * Stores the values onViewStopDrag reads to pick the layout when coming from playback.
	 */
	public void isPlaybackMainstream(int streamtype, boolean isfromplayback) {
		this.streamType = streamtype;
		this.isFromPlayback = isfromplayback;
	}
	
	/**
	 * Compacts streaming windows to the front: positions are sorted and each is swapped into slot
	 * i, e.g. [5, 2] becomes [2, 5], then slot 2 swaps with 0 and 5 with 1, leaving [0, 1].
	 */
	private void reSortAllWindow(){
		synchronized (mPlayingPos) {
			Collections.sort(mPlayingPos);
			int size = mPlayingPos.size();
			for(int i=0;i<size;i++){
				if(i != mPlayingPos.get(i)){
					mLiveViewPager.swapVideoViewer(mPlayingPos.get(i),i);
					mPlayingPos.set(i,i);
					
				}
			}
		}
	}
	
	/**
	 * True when the channel's status reports vLossState 1, after posting 186 with position,
	 * viewer, dvrId and channel; false with no status list or a channel beyond it.
	 */
	private boolean checkIsVideoLoss(EyeHomeDevice eyeHomeDevice,int pos,int channel){
		boolean result = true;
		ArrayList<RemoteChnStatusRptData> chnStatusList = eyeHomeDevice.getChnStatusList();
		if(chnStatusList.size()==0){
			return false;
		}
		if(channel<chnStatusList.size()){
			RemoteChnStatusRptData remoteChnStatusRptData = chnStatusList.get(channel);
			DevChnInfoData devChnInfoData = remoteChnStatusRptData.getChnInfo();
			if(devChnInfoData.getvLossState()==1){
				VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(pos);
				if(mHandler!=null){
					Message message = mHandler.obtainMessage();
		    		message.what = 186;
		    		Bundle data = new Bundle();
		    		data.putInt("position", pos);
		    		message.setData(data);
		    		message.obj = videoViewerLayout.getVideoViewer();
		    		message.arg1 = eyeHomeDevice.getDvrId();
		    		message.arg2 = channel;
		    		mHandler.sendMessage(message);
				}
			}else{
				result = false;
			}
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * Tries up to 10 times, 500 ms apart, to read user rights, stopping early when the window no
	 * longer wants the stream. Found rights are stored on the device; UserPreview 0 posts 106 and
	 * takes the window out of loading and use. If no rights arrive, the device keeps what it had.
	 */
	private void checkUserAuthority(EyeHomeDevice dev,int view,int dvrId,int channel,PlayVideoData playVideoData){
		int count = 0;
		UserRightParam right = getUsrRight(dev.getDvrId());
		while (count != 10) {
			count++;
			if (right != null) {
				dev.setUsrRight(right);
				if (right.UserPreview == 0) {
					toastUserAuthorized();
					playVideoData.setLoading(false);
					playVideoData.setUsed(false);
				}
				break;
			} else {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			if(!playVideoData.isUsed()){
				break;
			}
			right = getUsrRight(dev.getDvrId());
		}
	}
	
	private void toastUserAuthorized(){
		if (mHandler != null) {
			mHandler.sendEmptyMessage(106);
		}
	}
	
	private void toastChannelAuthorized(){
		if (mHandler != null) {
			mHandler.sendEmptyMessage(107);
		}
	}
	
	/**
	 * True when the channel's current state is not 2, after posting 187; no status list or an
	 * unknown channel counts as online.
	 */
	private boolean checkIsChannelOffline(EyeHomeDevice eyeHomeDevice,int pos,int channel){
		boolean result = false;
		ArrayList<RemoteChnStatusRptData> chnStatusList = eyeHomeDevice.getChnStatusList();
		if(chnStatusList.size()==0 || channel >= chnStatusList.size()){
			return false;
		}
		RemoteChnStatusRptData remoteChnStatusRptData = chnStatusList.get(channel);
		DevChnInfoData devChnInfoData = remoteChnStatusRptData.getChnInfo();
		if(devChnInfoData.getCurChnState()!=2){
			VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(pos);
			if(mHandler!=null){
				Message message = mHandler.obtainMessage();
	    		message.what = 187;
	    		Bundle data = new Bundle();
	    		data.putInt("position", pos);
	    		message.setData(data);
	    		message.obj = videoViewerLayout.getVideoViewer();
	    		message.arg1 = eyeHomeDevice.getDvrId();
	    		message.arg2 = channel;
	    		mHandler.sendMessage(message);
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Re-checks every window of a device after a video loss alarm or a status report. A window
	 * that recovered is started again with its stream type and its flag cleared; one still
	 * affected keeps or gets the flag. Each check that finds a problem posts 186 or 187 again.
	 */
	public void refreshVideoStatus(int dvrId,int type){
		EyeHomeDevice eyeHomeDevice = mDevicesManager
				.getEyeHomeDeviceByDvrID(dvrId);
		if(type == PlayInfo.MsgVLossAlarm.getValue()){
			for (int i = 0; i < mPlayVideoDataList.size(); i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if(playVideoData.getDvrId() == dvrId){
					if(!checkIsVideoLoss(eyeHomeDevice,i,playVideoData.getChannel())){
						if(playVideoData.isVideoLoss()){
							onViewStopDrag(playVideoData.getDeviceName(),
									playVideoData.getChannel(), 1, i,
									playVideoData.getStreamType(), true);
							playVideoData.setVideoLoss(false);
						}
					}else{
						playVideoData.setVideoLoss(true);
					}
				}
			}
		}else if(type == PlayInfo.MsgDevStatReport.getValue()){
			for (int i = 0; i < mPlayVideoDataList.size(); i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if(playVideoData.getDvrId() == dvrId){	
					if(!checkIsChannelOffline(eyeHomeDevice,i,playVideoData.getChannel())){
						if(playVideoData.isChannelOffline()){
							onViewStopDrag(playVideoData.getDeviceName(),
									playVideoData.getChannel(), 1, i,
									playVideoData.getStreamType(), true);
							playVideoData.setChannelOffline(false);
						}
					}else{
						playVideoData.setChannelOffline(true);
					}
				}
			}
		}
	}

	/**
	 * Posts message 188 with the selected window's data.
	 */
	public void showOrHideFluentButton(){
		if(mHandler!=null){
			Message msg = mHandler.obtainMessage();
			msg.obj = getPlayVideoData(currPosition);
			msg.what = 188;
			mHandler.sendMessage(msg);
		}
	}

}
