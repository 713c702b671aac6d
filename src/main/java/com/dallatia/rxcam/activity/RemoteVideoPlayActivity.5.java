package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.Dialog;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.PlaybackVideoViewerManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SnapshotInfo;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class RemoteVideoPlayActivity extends AppBaseFragment {
	private ButtonIcon mSnapshotBtn;
	private ButtonIcon mRecordBtn;
	private ButtonIcon mVideoScaleBtn;

	private PlaybackVideoViewerManager mPlaybackVideoViewerManager;
	private Bundle playVideoBundle;

	private TimeBarUtil mTimeBarUtil;
	private boolean isPush, isStopThread, isSetTimeBarWidth;
	private Dialog mWarningDialog;

	private boolean isPlaybackToStop = true;
	private TimerTask mSCreenOnTask;
	private final Timer mSCreenOnTimer;
	private boolean isRegister;
	private boolean isOnPauseBackground = false;
	// 当前选中的item
	private int mCurrPosition;
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private Calendar mCurrCalendar;

	private View parentView;
	private TextView showDevInfoText, showChannelInfoText;
	private SCDevice mScDevice;
	private DataUpdater mDataUpdater;
	private DevicesManager mDevManager;
	private DBhelper mDBhelper;

	private LayoutEffectManager mLayoutEffectManager;

	private CalendarProgressBar mCalendarProgressBar;
	private ShowTimeProgressBar mShowTimeProgressBar;
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
	private FrameLayout progressbarInnerFrameLayout;

	private ResideMenu resideMenu;
	private Handler mLiveHandler;

	private int mCurrPageIndex;
	private int mNormalScreenWidth, mNormalScreenHeight;
	private int showViews;
	private int isShowBarType;

	private TimerTaskManager mTimerTaskManager;
	private boolean isOnSnapShotAll;

	@Override
	public void onStop() {
		
		// Streams are torn down only when leaving normally. Stopped windows are stopped again and
		// all others are paused, so onResume can resume exactly the paused ones.
		if (isPlaybackToStop) {
			isStopThread = true;
			isOnPauseBackground = true;
			for (int i = 0; i < mPlayVideoDataList.size(); i++) {
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (mPlayVideoData.isStop()) {
					stopPlayVideo(i);
				} else {
					pausePlayVideo(i);
				}
			}

			if (mSCreenOnTask != null) {
				mSCreenOnTask.cancel();
			}
			isShowBarType = -1;
			showOperationBtnInWindow();
			isRegister = false;
			mDataUpdater.unRegisterObserver(mPlaybackVideoViewerManager);
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		
		super.onResume();
		// isRegister keeps the observer from being registered twice. onStop unregisters it and
		// clears the flag.
		if (!isRegister) {
			mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
			isRegister = true;
		}
		// The bundle is reloaded only on a fresh push, not when coming back from the background.
		// initReusltData clears playVideoBundle, so each bundle is used once.
		if (!isOnPauseBackground && isPush) {
			initReusltData(playVideoBundle);
		}

		if (isPlaybackToStop && !isPush) {
			if (mLiveHandler != null) {
				Message msg = mLiveHandler.obtainMessage();
				// Message 123 is posted with a 100 ms delay.
				msg.what = 123;
				mLiveHandler.sendMessageDelayed(msg, 100);
			}
			for (int i = 0; i < mPlayVideoDataList.size(); i++) {
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (mPlayVideoData.isPause()) {
					pauseOrPlayVideo(i);
				}
			}
			// The first tick comes after 1 s and then every 2 s, each posting 225. onStop cancels
			// the task, and each resume schedules a new one.
			mSCreenOnTask = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 225;
					mLiveHandler.sendMessage(message);
				}
			};
			mSCreenOnTimer.schedule(mSCreenOnTask, 1000, 2000);
		} else {
			if (!isPlaybackToStop) {
				isPlaybackToStop = true;
			}
			if (isPush) {
				isPush = false;
			}
		}
	}

	private void saveSnapshot(final int pos) {
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTABLE)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_UNMOUNTABLE)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_REMOVED)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_REMOVED)) {
			showToast(R.string.nostorage);
		} else {
			// A position inside [0, showViews) snapshots one window. Any other value, such as -1,
			// snapshots every window on the current page.
			if (pos >= 0 && pos < showViews) {
				final PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
				if (playVideoData.isUsed() && mScDevice != null) {
					// File names use the one-based channel, so channel 0 becomes "1".
					final String imagepath = AppUtil.getMediaFileName("IMAGE",
							String.valueOf(playVideoData.getChannel() + 1));
					final int dvrId = playVideoData.getDvrId();
					final int channel = playVideoData.getChannel();
					new Thread() {
						@Override
						public void run() {
							
							int ret = SCDevice
									.snapshot(dvrId,
											channel,
											ApplicationAttr
													.getSnapshotImageDir()
													+ imagepath, 0);
							if (ret > 0) {
								mDBhelper.savePicture(
										playVideoData.getDeviceName(),
										playVideoData.getChannel(), imagepath,
										String.valueOf(Calendar.getInstance()
												.getTimeInMillis()),
										playVideoData.getDvrId());
								if (mLiveHandler != null) {
									mLiveHandler
											.sendEmptyMessage(501);
								}
							}
						}
					}.start();
				}
			} else {
				if (!isOnSnapShotAll) {
					new Thread() {
						@Override
						public void run() {
							
							isOnSnapShotAll = true;
							// snapshotCapture and releaseSnapshotCapture bracket the whole batch.
							// The last argument to snapshot is 1 here and 0 for a single shot.
							SCDevice.snapshotCapture();
							int gotPicnum = 0, startPictureNum = mCurrPageIndex, upCount = 0;
							int snapViews = showViews;
							SnapshotInfo[] info = new SnapshotInfo[snapViews];
							for (int i = 0; i < snapViews; i++) {
								info[i] = new SnapshotInfo();
							}

							// All pictures in one batch share this single timestamp.
							String time = String.valueOf(Calendar.getInstance()
									.getTimeInMillis());
							// Reads list entries mCurrPageIndex through mCurrPageIndex + showViews
							// - 1. Used windows are packed at the front of info, and the unused
							// slots keep gotPic false.
							for (int i = startPictureNum; i < (startPictureNum + snapViews); i++) {
								PlayVideoData playVideoData = mPlayVideoDataList
										.get(i);
								if (playVideoData.isUsed() && mScDevice != null) {
									info[gotPicnum].dvrId = playVideoData
											.getDvrId();
									info[gotPicnum].channel = playVideoData
											.getChannel();
									info[gotPicnum].devName = playVideoData
											.getDeviceName();
									info[gotPicnum].imagepath = AppUtil
											.getMediaFileName("IMAGE",
													String.valueOf(i));
									info[gotPicnum].gotPic = true;
									gotPicnum++;
								}
							}
							for (int i = 0; i < snapViews; i++) {
								if (info[i].gotPic) {
									int ret = SCDevice
											.snapshot(info[i].dvrId,
													info[i].channel,
													ApplicationAttr
															.getSnapshotImageDir()
															+ info[i].imagepath,
													1);
									if (ret > 0) {
										mDBhelper.savePicture(info[i].devName,
												info[i].channel,
												info[i].imagepath, time,
												info[i].dvrId);
										upCount++;
									}
								}
							}
							SCDevice.releaseSnapshotCapture();
							isOnSnapShotAll = false;
							// 501 is posted only if at least one picture was saved.
							if (upCount > 0 && mLiveHandler != null) {
								mLiveHandler.sendEmptyMessage(501);
							}
						}
					}.start();
					// isOnSnapShotAll is set inside the worker, and the caller waits 500 ms before
					// returning.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 录制视频，如果用户点击进入录制按钮，进行图标按钮展示 如果用户再次点击录制按钮，进行图标按钮隐藏
	 */
	private void doRecordPlaybackVideo() {
		
		// Toggles between 1 (buttons shown) and -1 (hidden). Any other value shows them.
		if (isShowBarType == 1) {
			isShowBarType = -1;
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);
		} else {
			isShowBarType = 1;
			mSnapshotBtn.getIcon().setImageResource(R.drawable.live_snapshot);
			mRecordBtn.getIcon().setImageResource(R.drawable.liverecord);
			mVideoScaleBtn.getIcon().setImageResource(R.drawable.videoscale);
		}
		showOperationBtnInWindow();
	}

	/**
	 * 显示设备、通道，进行录像搜索
	 */
	private void initReusltData(Bundle bundle) {
		
		// Setting isStopThread first ends any earlier login-wait loop before the new one starts.
		// Otherwise two loops could run searchDay for the same window.
		isStopThread = true;
		final PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
		if (bundle != null) {
			isPush = bundle.getBoolean("push");
			if (isPush) {
				playVideoData.setDeviceName(bundle.getString("devicename"));
				playVideoData.setChannel(bundle.getInt("channel"));
				long playTime = bundle.getLong("play_time");
				Calendar calendar = Calendar.getInstance();
				// A play_time of zero or less keeps the current date.
				if (playTime > 0) {
					calendar.setTimeInMillis(playTime);
				}
				playVideoData.setYear(calendar.get(Calendar.YEAR));
				// Calendar.MONTH is zero-based, so March gives 2 and is stored as 3.
				playVideoData.setMonth(calendar.get(Calendar.MONTH) + 1);
				playVideoData.setDay(calendar.get(Calendar.DATE));
				playVideoData.setAlarmType(bundle.getInt("type"));
			}
			playVideoBundle = null;
		}

		if (showChannelInfoText != null) {
			StringBuffer devInfoText = new StringBuffer();
			StringBuffer ChnInfoText = new StringBuffer();
			if (bundle != null) {
				devInfoText.append(playVideoData.getDeviceName());
				ChnInfoText.append(getString(R.string.channel) + " ");
				final int channelIndex = playVideoData.getChannel();
				// Pads to two digits: index 0 shows "Channel 01" and index 9 shows "Channel 10".
				// Without a bundle both labels are set to empty text.
				if (channelIndex >= 9) {
					ChnInfoText.append(channelIndex + 1);
				} else {
					ChnInfoText.append("0" + (channelIndex + 1));
				}
			}
			showDevInfoText.setText(devInfoText);
			showChannelInfoText.setText(ChnInfoText);
		}

		final EyeHomeDevice dev = mDevManager
				.getEyeHomeDeviceByDevName(playVideoData.getDeviceName());
		if (dev != null) {
			new Thread() {
				@Override
				public void run() {
					isStopThread = false;
					// Polls every 500 ms until the device logs in or isStopThread is set
					// elsewhere. After the first logged-in pass it always breaks, so at most one
					// search is made.
					while (!isStopThread) {
						if (!dev.isLogined()) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
						} else {
							UserRightParam usrRight = getUserRight(dev
									.getDvrId());
							// A 106 message is sent only when rights were read and they deny this
							// channel. If the rights cannot be read (null), the search still goes
							// ahead.
							if (usrRight != null
									&& !AppUtil.checkChannelRight(usrRight,
											playVideoData.getChannel(), 1)
									&& mLiveHandler != null) {
								mLiveHandler
										.sendEmptyMessage(106);
							} else {
								playVideoData.setDvrId(dev.getDvrId());
								playVideoData.setFlag(System
										.currentTimeMillis());
								// Login is checked again because it may drop between the loop test
								// and this point.
								if (dev.isLogined()) {
									mScDevice.searchDay(
											playVideoData.getDvrId(),
											playVideoData.getChannel(), playVideoData.getYear(),
											playVideoData.getMonth(),
											playVideoData.getDay(),
											playVideoData.getAlarmType(),
											playVideoData.getFlag(),
											playVideoData.getPlaybackStreamType());
								}
								isStopThread = true;
							}
							break;
						}

					}
				}
			}.start();
		}
	}

	/**
	 * 初始化TimeBar,CalendarProgressBar设置世界标准时间, 初始化TimeBarHorizontalScrollView
	 * 监听GlobalLayout事件，设置TimeBar宽度
	 */
	private void initTimbar() {
		
		// The calendar is kept in UTC so day boundaries match the time bar.
		mCurrCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		mTimeBarUtil = new TimeBarUtil(3);
		mCalendarProgressBar.setmTimeBarUtil(mTimeBarUtil);
		mShowTimeProgressBar.setMTimeBarUtil(mTimeBarUtil);

		mTimeBarHorizontalScrollView.init(mShowTimeProgressBar, mLiveHandler,
				mTimeBarUtil);
		ViewTreeObserver vto = progressbarInnerFrameLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				
				// Global layout fires on every layout pass. This flag makes only the first
				// measured size build the time bar.
				if (!isSetTimeBarWidth) {
					mNormalScreenWidth = progressbarInnerFrameLayout
							.getMeasuredWidth();
					mNormalScreenHeight = progressbarInnerFrameLayout
							.getMeasuredHeight();

					isSetTimeBarWidth = true;
					PlayVideoData playVideoData = getPlayVideoData(mCurrPosition);
					buildTimeBar(mCurrPosition, mNormalScreenWidth,
							mNormalScreenHeight,
							playVideoData.isUsed());

				}

			}

		});
	}

	private void initDevice() {
		
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
			mScDevice.init();
		}
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(getActivity());
			mDevManager.setPlayHandler(mLiveHandler);
		}
		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			mScDevice.setDataUpdater(mDataUpdater);
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}
		// The viewer manager is rebuilt on every call so it is bound to the current mLiveHandler.
		// The singletons above are fetched only once.
		mPlaybackVideoViewerManager = new PlaybackVideoViewerManager(
				mLiveHandler);
		// 和当前mLiveHandler绑定
		if (mTimerTaskManager == null) {
			mTimerTaskManager = TimerTaskManager.getInstance();
		}
		if (mLayoutEffectManager == null) {
			mLayoutEffectManager = new LayoutEffectManager();
			mLayoutEffectManager.init(mLiveHandler, getActivity());
		}
	}

	private UserRightParam getUserRight(int dvrId) {
		UserRightParam param = null;
		if (mScDevice != null) {
			UserRightParam userRight = new UserRightParam();

			int ret = mScDevice.getUserRight(dvrId, userRight);
			// A negative return means the rights could not be read, and null is returned. Null is
			// also returned when there is no device.
			if (ret >= 0) {
				param = userRight;
			}
		}
		return param;
	}

	/**
	 * 构建TimeBar，通过VideoOneDayInfo 的list画出时间轴
	 * 
	 * @param position
	 *            子孩子的位置
	 * @param width
	 *            TimeBar的宽度
	 * @param height
	 *            TimeBar的高度
	 * @param hasVideoTime
	 *            是否有录像时间,据此画出不同的时间轴
	 */
	private void buildTimeBar(int position, int width, int height,
			boolean hasVideoTime) {
		
		// 只处理当前选中的Position
		if (position == mCurrPosition) {
			final PlayVideoData playVideoData = getPlayVideoData(position);
			if (playVideoData != null) {
				ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) mCalendarProgressBar
						.getLayoutParams();
				// The bar width is passed through TimeBarUtil, and the layout uses the width it
				// returns, not the raw width.
				mTimeBarUtil.setTimeBarWidth(width);
				params.width = (int) mTimeBarUtil.getmTimeBarWidth();
				params.height = height;
				mCalendarProgressBar.setLayoutParams(params);

				moveTo();
				mCalendarProgressBar.setHasVideoTime(hasVideoTime);
				final List<VideoOneDayInfo> list = getmVideoOneDayInfoList();
				if (hasVideoTime && list != null && list.size() > 0) {
					// The day info is built off the UI thread. Message 202 then lets the handler
					// redraw.
					new Thread() {
						public void run() {
							
							VideoOneDayInfo videoOneDayInfo = getExistVideoOneDayInfosList(
									playVideoData.getDvrId(),
									playVideoData.getChannel(),
									playVideoData.getYear(),
									playVideoData.getMonth(),
									playVideoData.getDay());
							mCalendarProgressBar.init(videoOneDayInfo);

							if (mLiveHandler != null) {
								mLiveHandler.sendEmptyMessage(202);
							}
						}
					}.start();
				} else {
					// With no recordings, or an empty list, the bar only redraws.
					mCalendarProgressBar.invalidate();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	
	
	private void resetDialogHideTime() {
		
		if (mLiveHandler != null) {
			// Any pending 168 is removed so only one hide timer exists. Each call restarts the 5 s
			// countdown.
			mLiveHandler.removeMessages(168);
			Message msg = mLiveHandler.obtainMessage();
			msg.what = 168;
			mLiveHandler.sendMessageDelayed(msg, 5000);// 5秒后执行
		}
	}

	private void initHeadListener() {
		mHead = (HeadLayout) parentView.findViewById(R.id.remoteplay_head);
		mHead.setTitle(R.string.home, R.string.title_menu_remote_play, 0,
				R.drawable.live_add_channel);

		mHead.mNextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				gotoSelAllActivity();
			}

		});

		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (resideMenu == null) {
					resideMenu = ((MainActivity) getActivity()).getResideMenu();
				}
				resideMenu.setmHandler(mLiveHandler);
				resideMenu.openMenu(R.drawable.menu_live);

			}
		});
	}

	/**
	 * 跳到选择窗口的界面
	 */
	private void gotoSelAllActivity() {
		
		// Clearing isPlaybackToStop makes onStop leave every stream running while the channel
		// picker is open. onResume sets it back to true in its else branch, so only this one trip
		// skips the stop.
		isPlaybackToStop = false;
		Intent intent = new Intent(getActivity(), RemotePlaybackSelChannelActivity.class);
		Bundle fetch = new Bundle();
		int toFetch = 1;
		int requestCode = 4;
		fetch.putInt("fetchDevice", toFetch);
		// The request code is sent both in the bundle and to startActivityForResult.
		fetch.putInt("requestCode", requestCode);
		String data = getAllStopInfo();
		fetch.putString("dataList", data);
		intent.putExtras(fetch);
		startActivityForResult(intent, requestCode);
	}

	private void showDialog(String msg) {
		
		FragmentActivity activity = getActivity();
		mWarningDialog = new Dialog(activity,
				activity.getString(R.string.warning_dialog_title), msg, null,
				null);
		// The dialog can't be dismissed by touch or back. getActivity must be non-null here.
		mWarningDialog.setCanceledOnTouchOutside(false);
		mWarningDialog.setCancelable(false);
		mWarningDialog.setStyle(1);
		mWarningDialog.show();
	}

}
