package com.dallatia.rxcam.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.mediamanager.DualTalkManager;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.service.PNotificationService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.NotificationInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveActivity extends AppBaseFragment {
	public static boolean isShowPTZTool = false;

	private VideoViewerLayoutGroup mLiveViewPager;
	private PageIndicator mIndicator;
	private int mPages;
	private int mCurrPageIndex;
	private int mTotalViews;

	private int mCurrPosition; // 当前的位置
	private int oldPage;
	private int oldShowViews;
	private int oldPlayMode;
	private LinearLayout mSnapshotRecordLayout, live_stream_layout;
	private boolean isSecond;
	private boolean isFromDeviceAdd;
	private SCDevice mScDevice;
	private ButtonIcon mLivePlayStopAllBtn, mLivePlayStopBtn;
	private boolean isFullScreen;
	private int mChannelCount;
	private LinearLayout mToolBarLayout, mCloudLayout;
	private Button mClearBtn;
	private ButtonIconText mClearBtn_land;
	private boolean isStartPlayVideo;
	private LinearLayout mLiveToolBar;
	private ProcessHandler mLiveHandler;
	private boolean isLiveToStop;
	private int isShowBarType;
	private int isGoingToBePlayOrStopNum;
	private DataUpdater mDataUpdater;
	private boolean isRegister;
	private LiveVideoViewerManager mLiveVideoViewerManager;
	private boolean isPush;
	private Bundle playVideoBundle;
	private TimerTask mSCreenOnTask;
	private final Timer mSCreenOnTimer;
	private boolean isOnPauseBackground;
	private DBhelper mDBhelper;
	private DevicesManager mDevManager;
	private DragGridViewAdapter mDragGridViewAdapter;
	private DualTalkManager mDualTalkManager;
	private ArrayList<ChildInfo> mSelList;
	private ArrayList<PlayVideoData> mPlayVideoDataList;

	/**
	 * Replays a live-view request carried in playVideoBundle by pushing it through
	 * onActivityResult with synthetic codes. The bundle is cleared afterwards, so each request is
	 * replayed at most once.
	 */
	public void playVideoByNotification() {
		if (playVideoBundle != null) {
			if (isPush) {
				int alarmIndex = playVideoBundle.getInt("alarmindex", -1);
				int pushType = playVideoBundle.getInt("pushType", -1);
				if (pushType < 0)
					return;
				String deviceName = playVideoBundle.getString("devicename");
				String channel = playVideoBundle.getString("channel");
				// With no channel, requestCode 4 and resultCode 4 take the whole-device path in
				// progressPlayVideo, which opens every online channel of the device.
				if (channel == null || channel.equals("")) {
					Intent it = new Intent();
					Bundle data = new Bundle();
					deviceName = playVideoBundle.getString("devicename");
					data.putString("devicename", deviceName);
					it.putExtras(data);
					onActivityResult(4, 4, it);
				} else {
					if (pushType == 1) {
						// Each "-"-separated part is a number expanded by int2Bytes into entries
						// compared against '1', one per channel bit. The reverse index below
						// expects each part to contribute 32 entries, so that len equals bytesNum
						// * 32.
						String[] channelStr = AppUtil.String2StringsArr(
								channel, "-");
						int bytesNum = channelStr.length;
						byte[] channels = new byte[0];
						for (String str : channelStr) {
							channels = AppUtil.byteMerger(AppUtil
									.int2Bytes(Integer.parseInt(str)), channels);
						}
						int len = channels.length;
						int size = 0;
						for (int i = 0; i < len; i++) {
							if (channels[i] == '1') {
								size++;
							}
						}
						// The layout is switched only when at least one channel bit is set. With
						// no bits set, the current layout is kept.
						int count = AppUtil.getShowViews(size);
						if (size > 0) {
							selectedModeAndRefreshViews(count, false);
						}
						int index = 0;
						// Reading from the end makes i count up from the lowest bit, so i is the
						// channel number. For example, with one part, i = 0 reads channels[31].
						for (int i = 0; i < len; i++) {
							// 转16进制在通道的顺序是反的
							if (channels[bytesNum * 32 - i - 1] == '1')
							{
								// The first count selected channels play at once in views 0 to
								// count - 1. Later ones are only recorded in mPlayVideoDataList,
								// marked as played, with a position that wraps within a page.
								if (index < count) {

									Intent it = new Intent();
									Bundle data = new Bundle();
									data.putString("devicename", deviceName);
									data.putInt("channel", i);
									data.putInt("view", index);
									it.putExtras(data);
									onActivityResult(3, 2, it);

								} else {
									PlayVideoData playVideoData = (PlayVideoData) mPlayVideoDataList
											.get(index);
									playVideoData.setChannel(i);
									playVideoData.setDeviceName(deviceName);
									playVideoData.setPlayed(true);
									playVideoData.setPosition(index % count);
								}

								index++;
							}

						}
					} else {
						// A non-bitmask push names one channel in decimal and always lands in view
						// 0.
						int channelNum = Integer.parseInt(channel);
						Intent it = new Intent();
						Bundle data = new Bundle();
						data.putString("devicename", deviceName);
						data.putInt("channel", channelNum);
						data.putInt("view", 0);
						it.putExtras(data);
						onActivityResult(3, 2, it);
					}
				}
				// Clears the system notifications for this device and channel once its video has
				// been opened.
				if (alarmIndex != -1) {
					for (NotificationInfo notificationInfo : PNotificationService.mNotificationInfoList) {
						if (notificationInfo.deviceName.equals(deviceName)
								&& notificationInfo.channel == channel) {
							NotificationManager notifyMng = (NotificationManager) getActivity()
									.getSystemService(
											Context.NOTIFICATION_SERVICE);
							notifyMng.cancel(deviceName,
									notificationInfo.alarmIndex);
						}
					}
				}
			}
			// Cleared even when isPush is false, so a stale request cannot be replayed later.
			playVideoBundle = null;
		}
	}

	@Override
	public void onStop() {
		// Teardown runs only after a resume has set isLiveToStop.
		if (isLiveToStop) {
			if (mSCreenOnTask != null) {
				mSCreenOnTask.cancel();
			}
			// Makes the next onResume skip playVideoByNotification.
			isOnPauseBackground = true;
			// The live status is saved before the views are stopped, so it still reflects what was
			// playing.
			saveLiveStatus();
			if (checkAllVideoViewIsUsed()) {
				stopAllLivePlay(true);
			}

			setAllVideoViewsToNormalScreen();
			dismissPTZ();
			isShowBarType = -1;
			showOperationBtnInWindow();
			mDualTalkManager.resetDualTalker();
			showDualTalkBtnInWindow();
			// isRegister is reset so that onResume or onActivityResult registers the observer
			// again.
			mDataUpdater.unRegisterObserver(mLiveVideoViewerManager);
			isRegister = false;
			if (mToolBarLayout != null) {
				mToolBarLayout.setVisibility(View.VISIBLE);
			}
			if (mCloudLayout != null) {
				mCloudLayout.setVisibility(View.GONE);
			}
			if (isOrientationPort()) {
				mSnapshotRecordLayout.setVisibility(View.GONE);
			}
			if (isOrientationLand()) {
				live_stream_layout.setVisibility(View.GONE);
			}
			isShowPTZTool = false;
			isFullScreen = false;
			isSecond = false;
			refreshCloudStatus();
		}
		super.onStop();

	}

	/**
	 * In portrait the PTZ arrows live on the current grid cell. Otherwise the PTZ tool replaces
	 * the toolbar, so the toolbar is shown again.
	 */
	private void dismissPTZ() {
		if (isOrientationPort()) {
			VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter
					.getItem(mCurrPosition);
			if (isShowPTZTool) {
				videoViewLayout.hidePTZArrowTool();
			}
		} else {
			if (isShowPTZTool) {
				mLiveToolBar.setVisibility(View.VISIBLE);
				if (isOrientationLand()) {
					mCloudLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// Re-initialised on every resume because onStop resets the dual talker.
		mDualTalkManager.init(mLiveHandler, getActivity(), mScDevice);

		if (mLiveHandler != null && isSecond) {
			Message msg = mLiveHandler.obtainMessage();
			// The view count sent on a later resume comes from the selection list first, then the
			// added device's channel count, then the current layout.
			if (mSelList != null) {
				msg.arg1 = mSelList.size();
			} else if (isFromDeviceAdd) {
				msg.arg1 = mChannelCount;
			} else {
				msg.arg1 = mLiveViewPager.getmShowViews();
			}
			msg.what = 162;
			mLiveHandler.sendMessage(msg);
		}

		// Registration may already have been done by onActivityResult, which fragments receive
		// before onResume.
		if (!isRegister) {
			mDataUpdater.registerObserver(mLiveVideoViewerManager);
			isRegister = true;
		}
		if (!isOnPauseBackground && isPush) {
			playVideoByNotification();
		}
		// mSCreenOnTask is cancelled in onStop, so each resume schedules a fresh task: first after
		// 1000 ms, then every 2000 ms.
		if (isLiveToStop && !isPush) {
			if (mLiveHandler != null) {
				Message msg = mLiveHandler.obtainMessage();
				msg.what = 123;
				mLiveHandler.sendMessageDelayed(msg, 1000);
			}
			// Periodically checks whether the screen is on
			mSCreenOnTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 225;
					mLiveHandler.sendMessage(message);
				}
			};
			mSCreenOnTimer.schedule(mSCreenOnTask, 1000, 2000);

			isFromDeviceAdd = false;
		} else {
			// While isLiveToStop is false, a resume only arms it, so the next onStop runs the
			// teardown. isPush is cleared so notification playback happens once.
			if (!isLiveToStop) {
				isLiveToStop = true;
			}
			if (isPush) {
				isPush = false;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Also called directly by playVideoByNotification with synthetic codes, not only by
		// returning activities.
		super.onActivityResult(requestCode, resultCode, data);

		if (!isRegister) {
			mDataUpdater.registerObserver(mLiveVideoViewerManager);
			isRegister = true;
		}
		if (data != null) {
			isSecond = true;
			Bundle bundle = data.getExtras();

			boolean isFavorite = bundle.getBoolean("isFavorite");
			String deviceName = bundle.getString("devicename");
			int channel = bundle.getInt("channel");
			int streamType = bundle.getInt("playtype", -1);
			int previousView = bundle.getInt("view");
			mSelList = bundle.getParcelableArrayList("sel_list");

			isStartPlayVideo = bundle.getBoolean("isStartPlayVideo");
			if (isStartPlayVideo) {
				if (isOrientationPort()) {
					mClearBtn.setVisibility(View.GONE);
				} else {
					mClearBtn_land.setVisibility(View.GONE);
				}
			}
			// Precedence: favourites, then a selection list, then a single device or channel.
			if (isFavorite) {
				progressFavoriteListPlay();
			} else if (mSelList != null && mSelList.size() > 0) {
				progressPlayVideoList(mSelList);
			} else {
				progressPlayVideo(streamType, deviceName, requestCode,
						resultCode, previousView, channel);
			}
			if (checkCurrPageVideoViewIsPause()) {
				mLivePlayStopAllBtn.getIcon().setImageResource(
						R.drawable.livestopallbtn_replay);
			} else {
				mLivePlayStopAllBtn.getIcon().setImageResource(
						R.drawable.livestopallbtn);
			}
		}
	}

	private void progressPlayVideo(int streamType, String deviceName,
			int requestCode, int resultCode, int previousView, int channel) {
		EyeHomeDevice eDevice = mDevManager
				.getEyeHomeDeviceByDevName(deviceName);
		// -1 means the caller gave no stream type, so the channel's default is used.
		if (streamType == -1) {
			streamType = getDefaultSupportStream(eDevice, channel);
		}
		if (eDevice != null) {
			if (eDevice.getLoginRsp() == null) {
				LoginRsp loginRsp = mDevManager.scDevice.getLoginRsp(eDevice
						.getDvrId());
				eDevice.setLoginRsp(loginRsp);
			}
			if (eDevice.getLoginRsp() != null) {
				eDevice.setChannelNum(eDevice.getLoginRsp().getChannelNum());
			}

			UserRightParam right = eDevice.getUsrRight();
			// When preview rights are 0, a toast is shown and nothing is played.
			if (right != null && right.UserPreview == 0) {
				toastUserAuthorized();
			} else {
				if (resultCode == 4) {
					int count = eDevice.getChannelNum();
					oldPage = 0;
					int showViews;
					// 7 to 9 channels share the 9-view layout. For example, 8 channels give
					// getPageViews(9).
					if (count > 6 && count <= 9) {
						showViews = getPageViews(9);
					} else {
						showViews = getPageViews(count);
					}
					oldPlayMode = showViews;
					oldShowViews = showViews;
					// Page count over 80 slots. For example, 4 views per page gives 20 pages.
					mPages = (int) Math.ceil(80.0 / showViews);
					mTotalViews = mLiveViewPager.getChildCount();
					mCurrPageIndex = 0;
					setAllVideoViewsToNormalScreen();
					mLiveViewPager.setmShowViews(showViews);
					mLiveViewPager.requestLayout();
					mLiveViewPager.setCurrentItem(0);
					if (count > mTotalViews) {
						count = mTotalViews;
					}
					int showVideos = showViews;
					int pos = 0;
					if (count < showViews) {
						showVideos = count;
					}
					// Views beyond the device's channels are stopped up to 36.
					for (int i = count; i < 36; i++) {
						stopPreVideoView(i, false);
					}
					isGoingToBePlayOrStopNum = showViews;

					// Online channels are packed into consecutive views, so offline ones leave no
					// gap. Only the first showVideos start playing; the rest are assigned without
					// playing.
					for (int i = 0; i < count; i++) {
						if (mDevManager.checkChannleIsOnline(
								eDevice.getDvrId(), i)) {
							if (pos < showVideos) {
								playVideoAfterStopPreVideo(pos, deviceName, i,
										true, true, streamType);
							} else {
								playVideoAfterStopPreVideo(pos, deviceName, i,
										false, false, streamType);
							}
							pos++;
						}
					}
					mLivePlayStopAllBtn.getIcon().setImageResource(
							R.drawable.livestopallbtn);
					mLivePlayStopBtn.getIcon().setImageResource(
							R.drawable.livestopbtn);
				} else if (resultCode == 2) {
					if (requestCode == 3) {
						playVideoAfterStopPreVideo(previousView, deviceName,
								channel, true, true, streamType);
					} else if (requestCode == 4) {
						playVideoAfterStopPreVideo(previousView, deviceName,
								channel, true, false, streamType);
					} else {
						playVideoAfterStopPreVideo(mCurrPosition, deviceName,
								channel, true, true, streamType);
						previousView = mCurrPosition;
					}
					mLivePlayStopAllBtn.getIcon().setImageResource(
							R.drawable.livestopallbtn);
					// The single stop icon is reset only when the target view is the current one.
					if (previousView == mCurrPosition) {
						mLivePlayStopBtn.getIcon().setImageResource(
								R.drawable.livestopbtn);
					}
				}
				setChannelPlayCount();
				mIndicator.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Devices of types other than 1 or 6 always get stream 1. Types 1 and 6 prefer 2, then 1, then
	 * 0. Returns -1 when there is no device, no login response, or no supported stream.
	 */
	private int getDefaultSupportStream(EyeHomeDevice eDevice, int channel) {
		if (eDevice != null) {
			LoginRsp loginRsp = eDevice.getLoginRsp();
			if (loginRsp != null) {
				int devType = AppUtil.getDeviceType(eDevice);
				if (devType == 0 || (devType != 6 && devType != 1)) {
					return 1;
				} else {
					if (mDevManager.checkSupportStreamType(eDevice.getDvrId(),
							channel, 2)) {
						return 2;
					} else if (mDevManager.checkSupportStreamType(
							eDevice.getDvrId(), channel, 1)) {
						return 1;
					} else if (mDevManager.checkSupportStreamType(
							eDevice.getDvrId(), channel, 0)) {
						return 0;
					}
				}
			}
		}
		return -1;
	}

	private void progressPlayVideoList(ArrayList<ChildInfo> selList) {
		EyeHomeDevice[] devices = mDevManager.getAllDevices();
		if (devices != null && devices.length > 0) {
			int count = selList.size();
			if (count > 0) {
				oldPage = 0;
				int showViews;
				if (count > 6 && count <= 9) {
					showViews = getPageViews(9);
				} else {
					showViews = getPageViews(count);
				}
				oldPlayMode = showViews;
				oldShowViews = showViews;
				// Page count over 32 slots. For example, 9 views per page gives ceil(32 / 9) = 4
				// pages.
				mPages = (int) Math.ceil(32.0 / showViews);
				mTotalViews = mLiveViewPager.getChildCount();
				mCurrPageIndex = 0;
				setAllVideoViewsToNormalScreen();
				mLiveViewPager.setmShowViews(showViews);
				mLiveViewPager.requestLayout();
				mLiveViewPager.setCurrentItem(0);
				if (count > mTotalViews) {
					count = mTotalViews;
				}
				int showVideos = showViews;
				if (count < showViews) {
					showVideos = count;
				}
				// Every view is stopped first, so the list replaces whatever was playing.
				stopAllLivePlay(true);
				isGoingToBePlayOrStopNum = showVideos;
				for (int i = 0; i < count; i++) {
					ChildInfo childInfo = selList.get(i);
					EyeHomeDevice eDevice = mDevManager.getEyeHomeDeviceByDevName(childInfo.getDeviceName());
					if (eDevice != null) {
						boolean isLogined = eDevice.isLogined();
						// A device that is not logged in is skipped, but its index is not reused,
						// so its view stays empty.
						if (isLogined) {
							int streamType = getDefaultSupportStream(eDevice, i);
							if (eDevice.getLoginRsp() == null) {
								LoginRsp loginRsp = mDevManager.scDevice.getLoginRsp(eDevice.getDvrId());
								eDevice.setLoginRsp(loginRsp);
							}
							if (eDevice.getLoginRsp() != null) {
								eDevice.setChannelNum(eDevice.getLoginRsp().getChannelNum());
							}

							UserRightParam right = eDevice.getUsrRight();
							if (right != null && right.UserPreview == 0) {
								toastUserAuthorized();
								// Returning here also skips setChannelPlayCount and the indicator
								// refresh below.
								return;
							}

							if (i >= 36) {
								break;
							}
							if (i < showVideos) {
								playVideoAfterStopPreVideo(i, eDevice
										.getDeviceName(), childInfo
										.getChannel(), true, true,
										streamType);
							} else {
								playVideoAfterStopPreVideo(i, eDevice
										.getDeviceName(), childInfo
										.getChannel(), false, false,
										streamType);
							}
						}
					}
				}
				mLivePlayStopAllBtn.getIcon().setImageResource(
						R.drawable.livestopallbtn);
				mLivePlayStopBtn.getIcon().setImageResource(
						R.drawable.livestopbtn);
			}
		}

		setChannelPlayCount();

		mIndicator.notifyDataSetChanged();
	}

	private void progressFavoriteListPlay() {
		EyeHomeDevice[] devices = mDevManager.getAllDevices();
		if (devices != null && devices.length > 0) {
			List<ChildInfo> childInfos = mDBhelper.loadFavoriteChannels(devices);
			if (childInfos != null) {
				int count = childInfos.size();
				oldPage = 0;
				int showViews;
				// Exactly 9 favourites reach getPageViews(9) through the else branch as well.
				if (count > 6 && count < 9) {
					showViews = getPageViews(9);
				} else {
					showViews = getPageViews(count);
				}
				oldPlayMode = showViews;
				oldShowViews = showViews;
				mPages = (int) Math.ceil(32.0 / showViews);
				mTotalViews = mLiveViewPager.getChildCount();
				mCurrPageIndex = 0;
				setAllVideoViewsToNormalScreen();
				mLiveViewPager.setmShowViews(showViews);
				mLiveViewPager.requestLayout();
				mLiveViewPager.setCurrentItem(0);
				if (count > mTotalViews) {
					count = mTotalViews;
				}
				int showVideos = showViews;
				if (count < showViews) {
					showVideos = count;
				}
				for (int i = count; i < 36; i++) {
					stopPreVideoView(i, false);
				}
				isGoingToBePlayOrStopNum = showVideos;
				for (int i = 0; i < count; i++) {
					ChildInfo childInfo = childInfos.get(i);
					EyeHomeDevice eDevice = mDevManager
							.getEyeHomeDeviceByDevName(childInfo
									.getDeviceName());
					int streamType = getDefaultSupportStream(eDevice, i);
					// A favourite whose device no longer exists stops the whole loop and skips the
					// refresh below.
					if (eDevice == null) {
						return;
					}
					if (eDevice.getLoginRsp() == null) {
						LoginRsp loginRsp = mDevManager.scDevice
								.getLoginRsp(eDevice.getDvrId());
						eDevice.setLoginRsp(loginRsp);
					}
					if (eDevice.getLoginRsp() != null) {
						eDevice
								.setChannelNum(eDevice.getLoginRsp()
										.getChannelNum());
					}

					UserRightParam right = eDevice.getUsrRight();
					if (right != null && right.UserPreview == 0) {
						toastUserAuthorized();
						return;
					}

					if (i < showVideos) {
						playVideoAfterStopPreVideo(i, childInfo
								.getDeviceName(),
								childInfo.getChannel(), true, true,
								streamType);
					} else {
						playVideoAfterStopPreVideo(i, childInfo
								.getDeviceName(), childInfo
								.getChannel(), false, false, streamType);
					}
				}
				mLivePlayStopAllBtn.getIcon().setImageResource(
						R.drawable.livestopallbtn);
				mLivePlayStopBtn.getIcon().setImageResource(
						R.drawable.livestopbtn);
			}
		}

		setChannelPlayCount();
		mIndicator.notifyDataSetChanged();
	}

	/**
	 * Stops only the first view showing this device (name compared case-insensitively) and
	 * channel.
	 */
	private void checkAndStopSameVideoView(String deviceName, int channel) {
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.getChannel() == channel
					&& playVideoData.getDeviceName().equalsIgnoreCase(
							deviceName)) {
				stopPreVideoView(i, false);
				break;
			}
		}
	}
}
