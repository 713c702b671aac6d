package com.dallatia.rxcam.activity;

import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SnapshotInfo;
import java.util.ArrayList;
import java.util.Calendar;

public class LiveActivity extends AppBaseFragment {
	private DBhelper mDBhelper;
	private DragGridViewAdapter mDragGridViewAdapter;
	private DevicesManager mDevManager;
	private SCDevice mScDevice;
	private ProcessHandler mLiveHandler;
	private VideoViewerLayoutGroup mLiveViewPager;

	private String videopath;
	private int mTotalViews;

	private int mCurrPageIndex;
	private TextView mMsgText;
	// current selected pos
	private int mCurrPosition;

	private TimerTaskManager mTimerTaskManager;

	private int isShowBarType;
	private boolean isOnLive;
	private boolean isOnSnapShotAll;
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private ArrayList<Integer> mPlayingPos;

	private void stopLivePlay(int stopView, boolean isClose) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(stopView);
		mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());

		if (playVideoData != null) {
			playVideoData.setPlaySuccessful(false);
		}
		if ((playVideoData.isUsed() || playVideoData.isLoading())
				&& mScDevice != null) {
			int stopdvrId = playVideoData.getDvrId();
			int stopChannel = playVideoData.getChannel();
			// This must run before setUsed(false) below, because changeRecordState ignores slots
			// that are not used.
			if (playVideoData.isRecording()) {
				changeRecordState(stopView, false);
			}
			if (stopView == mCurrPosition) {
				if (mMsgText != null) {
					mMsgText.setText("");
				}
				mLiveHandler.sendEmptyMessage(170);
				mScDevice.liveMute(stopdvrId, stopChannel, -1);
			}
			mScDevice.liveStop(stopdvrId, stopChannel);
			removeLiveAnimAndView(stopView, 0);
			EyeHomeDevice dev = mDevManager
					.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			if (dev.isUseDDNSid()) {
				String ddnsid = dev.getDdnsid();
				int usedDDSNIDCount = 0;
				// Counts the other used views and skips stopView itself, which is still marked
				// used at this point.
				for (int i = 0; i < mTotalViews; i++) {
					PlayVideoData playVideoDataTemp = mPlayVideoDataList.get(i);
					if (playVideoDataTemp.isUsed() && i != stopView) {
						EyeHomeDevice otherDev = mDevManager
								.getEyeHomeDeviceByDvrID(playVideoDataTemp.getDvrId());
						if (otherDev.isUseDDNSid()
								&& ddnsid.equalsIgnoreCase(otherDev.getDdnsid())) {
							usedDDSNIDCount++;
						}
					}
				}
				// The DDNS timer is removed only when no other used view points at a device with
				// the same DDNS id (compared ignoring case). For example, two views on two devices
				// that share one id: stopping one of them keeps the timer running for the other.
				if (usedDDSNIDCount == 0
						&& mTimerTaskManager.isTimerTaskExist(ddnsid)) {
					mTimerTaskManager.removeTimerTask(ddnsid);
				}
			}
			playVideoData.setUsed(false);
			playVideoData.setLoading(false);

			if (isClose) {

				playVideoData.setChannel(-1);
				dev.setUsrRight(null);
				playVideoData.setDvrId(-1);

				playVideoData.setPlayed(false);
				playVideoData.setStreamType(-1);
				// Integer.valueOf makes ArrayList remove the entry equal to stopView, not the
				// entry at index stopView.
				mPlayingPos.remove(Integer.valueOf(stopView));

			}

		}

		// This runs even when the slot was neither used nor loading, so closing an idle slot still
		// clears its device, channel and playing entry.
		if (isClose) {
			playVideoData.setUsed(false);
			playVideoData.setChannel(-1);
			playVideoData.setDvrId(-1);
			playVideoData.setPlayed(false);
			playVideoData.setStreamType(-1);
			mPlayingPos.remove(Integer.valueOf(stopView));

		}
		setChannelPlayCount();

	}

	private void stopAllLivePlay(boolean isClose) {
		stopAllLiveVideoViews(isClose);
		removeLiveAnimAndView(0, mTotalViews);


	}

	private void stopAllLiveVideoViews(boolean isClose) {
		if (mMsgText != null) {
			mMsgText.setText("");
		}
		stopAllRelayTimerTask();
		int size = mPlayVideoDataList.size();

		if (mScDevice != null) {

			// mPlayingPos is cleared only when mScDevice exists. Without a device the list and the
			// slots are left as they are.
			if (isClose) {
				mPlayingPos.clear();

			}
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				// Recording is stopped in its own pass before the stop loop clears isUsed, since
				// changeRecordState acts only on used slots.
				if (playVideoData.isUsed() && playVideoData.isRecording()) {
					changeRecordState(i, false);
				}
			}

			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData != null) {
					playVideoData.setPlaySuccessful(false);
				}
				// Slots marked video loss are also stopped and muted here, and their loss flag is
				// reset.
				if (playVideoData.isUsed() || playVideoData.isLoading()
						|| playVideoData.isVideoLoss()) {
					int dvrId = playVideoData.getDvrId();
					int channel = playVideoData.getChannel();

					mLiveHandler.sendEmptyMessage(170);
					mScDevice.liveMute(dvrId, channel, -1);

					mScDevice.liveStop(dvrId, channel);

					playVideoData.setUsed(false);
					playVideoData.setVideoLoss(false);
				}
				playVideoData.setLoading(false);
				if (isClose) {
					playVideoData.setChannel(-1);
					playVideoData.setDvrId(-1);
					playVideoData.setPlayed(false);
				}
			}
		}
		setChannelPlayCount();

	}

	private void stopAppointedLiveVideoViews(boolean isClose, int view) {
		if (mMsgText != null) {
			mMsgText.setText("");
		}
		stopAllRelayTimerTask();
		int size = mPlayVideoDataList.size();

		if (mScDevice != null) {
			for (int i = 0; i < size; i++) {
				// The appointed view keeps streaming and recording. Only the other views are
				// stopped, and none of them are muted here.
				if (i != view) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (playVideoData.isUsed() && playVideoData.isRecording()) {
						changeRecordState(i, false);
					}
				}
			}

			for (int i = 0; i < size; i++) {
				if (i != view) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (playVideoData != null) {
						playVideoData.setPlaySuccessful(false);
					}
					if (playVideoData.isUsed() || playVideoData.isLoading()) {
						int dvrId = playVideoData.getDvrId();
						int channel = playVideoData.getChannel();

						mScDevice.liveStop(dvrId, channel);
						playVideoData.setUsed(false);
					}
					playVideoData.setLoading(false);
					if (isClose) {
						playVideoData.setChannel(-1);

						playVideoData.setDvrId(-1);
						playVideoData.setPlayed(false);
						// Removes by value, as in stopLivePlay.
						mPlayingPos.remove(Integer.valueOf(i));
					}
				}
			}
		}
		setChannelPlayCount();

	}

	private void playVideoAfterStopPreVideo(final int pos,
			final String deviceName, final int channel, final boolean isPlay,
			boolean isStopSameVideo, final int streamType) {
		// With isPlay true, stopPreVideoView leaves the slot loading and played, so it shows the
		// loading state while the new stream starts.
		stopPreVideoView(pos, isPlay);

		if (isStopSameVideo) {
			checkAndStopSameVideoView(deviceName, channel);
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);

		playVideoData.setChannel(channel);
		playVideoData.setDeviceName(deviceName);
		playVideoData.setPlayed(true);
		playVideoData.setStop(false);
		// startRender passes this flag to getRenderView, together with the device and channel.
		playVideoData.setFlag(System.currentTimeMillis());

		// handleLiveStart runs on a worker thread, so the slot fields above are set before it
		// starts.
		new Thread() {
			public void run() {
				handleLiveStart(deviceName, channel, pos, isPlay, streamType);
				super.run();
			}
		}.start();

	}

	private void stopPreVideoView(int pos, boolean isPlay) {

		if (pos == mCurrPosition) {
			if (mMsgText != null) {
				mMsgText.setText("");
			}
		}

		EyeHomeDevice dev = null;
		VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter
				.getItem(pos);

		if (videoViewerLayout != null) {
			videoViewerLayout.hidePTZArrowTool();
			PlayVideoData playVideoData = mPlayVideoDataList.get(pos);

			if (playVideoData != null) {
				playVideoData.setPlaySuccessful(false);
			}

			if (isPlay) {
				videoViewerLayout.getVideoViewer().loadingRefresh(-1, -1, null);
			} else {
				videoViewerLayout.getVideoViewer().stopRefresh(-1, -1);
			}

			if ((playVideoData.isUsed() || playVideoData.isLoading())
					&& mScDevice != null) {
				dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData
						.getDvrId());

				int stopdvrId = playVideoData.getDvrId();
				int stopChannel = playVideoData.getChannel();

				if (playVideoData.isRecording()) {
					changeRecordState(pos, false);
				}

				if (mCurrPosition == pos) {
					mLiveHandler.sendEmptyMessage(170);
					mScDevice.liveMute(stopdvrId, stopChannel, -1);
				}

				mScDevice.liveStop(stopdvrId, stopChannel);

				if (dev != null && dev.isUseDDNSid()) {
					String ddnsid = dev.getDdnsid();
					int usedDDSNIDCount = 0;
					for (int i = 0; i < mTotalViews; i++) {
						PlayVideoData playVideoDataTemp = mPlayVideoDataList
								.get(i);
						if (playVideoDataTemp.isUsed() && i != pos) {
							EyeHomeDevice otherDev = mDevManager
									.getEyeHomeDeviceByDvrID(playVideoDataTemp
											.getDvrId());
							if (otherDev.isUseDDNSid()
									&& ddnsid.equalsIgnoreCase(otherDev
											.getDdnsid())) {
								usedDDSNIDCount++;
							}
						}
					}
					if (usedDDSNIDCount == 0
							&& mTimerTaskManager.isTimerTaskExist(ddnsid)) {
						mTimerTaskManager.removeTimerTask(ddnsid);
					}
				}
			}
			playVideoData.setUsed(false);

			// A slot being replaced stays loading and played. A slot that is only being stopped is
			// reset to idle.
			if (isPlay) {
				playVideoData.setLoading(true);
				playVideoData.setPlayed(true);
			} else {
				playVideoData.setLoading(false);
				playVideoData.setPlayed(false);
			}
			playVideoData.setChannel(-1);
			if (dev != null) {
				dev.setUsrRight(null);
			}

			playVideoData.setDvrId(-1);
			// The stop flag set here is cleared again by playVideoAfterStopPreVideo after this
			// returns.
			playVideoData.setStop(true);
			playVideoData.setVideoLoss(false);
			if (mPlayingPos.contains(pos)) {
				mPlayingPos.remove(Integer.valueOf(pos));

			}
			setChannelPlayCount();
		}

	}

	/**
	 * With count > 0 the loop refreshes adapter items 0 up to the shown-view count, without the
	 * page offset, and view is ignored. With count 0 only view is refreshed, and only if it is
	 * within 0..35.
	 */
	private void startLiveAnim(int view, int count) {
		if (count > 0) {
			for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
				((VideoViewerLayout) mDragGridViewAdapter.getItem(i))
						.getVideoViewer().loadingRefresh(-1, -1, null);
			}
		} else {
			if (view >= 0 && view < 36) {
				((VideoViewerLayout) mDragGridViewAdapter.getItem(view))
						.getVideoViewer().loadingRefresh(-1, -1, null);
			}

		}

	}

	/**
	 * With count > 0, slots 0..count-1 are stopped and view is ignored. Otherwise only view is
	 * stopped.
	 */
	private void removeLiveAnimAndView(int view, int count) {
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				VideoViewerLayout videoViewerLayout = ((VideoViewerLayout) mDragGridViewAdapter
						.getItem(i));
				videoViewerLayout.getVideoViewer().stopRefresh(
						playVideoData.getDvrId(), playVideoData.getChannel());
				videoViewerLayout.hidePTZArrowTool();
			}
		} else {
			PlayVideoData playVideoData = mPlayVideoDataList.get(view);
			VideoViewerLayout videoViewerLayout = ((VideoViewerLayout) mDragGridViewAdapter
					.getItem(view));
			videoViewerLayout.getVideoViewer().stopRefresh(
					playVideoData.getDvrId(), playVideoData.getChannel());
			videoViewerLayout.hidePTZArrowTool();
		}
	}

	public void startRender(PlayVideoData object) {

		if (isOnLive) {
			if (object == null) {
				return;
			}
			int view = getRenderView(object.getDvrId(), object.getChannel(),
					object.getFlag());

			// Draws only views on the current page. For example, page index 4 with 4 shown views
			// accepts views 4 through 7.
			if ((view != -1)
					&& (view >= mCurrPageIndex && view < (mCurrPageIndex + mLiveViewPager
							.getmShowViews()))) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(view);
				if (playVideoData.isUsed() && playVideoData.isPlaySuccessful()
						&& !playVideoData.isVideoLoss()
						&& (!playVideoData.isChannelOffline())) {
					((VideoViewerLayout) mDragGridViewAdapter.getItem(view))
							.videoViewerDraw();
				}
			}
		}

	}

	private void showOperationBtnInWindow() {
		for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
			int pos = i + mCurrPageIndex;
			showOperationBtnInWindow(pos);
		}

	}

	private void setAllSnapshotPress(boolean pressed) {
		for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
			int pos = mCurrPageIndex + i;
			VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter
					.getItem(pos);
			Button buttonIcon = videoViewLayout.getmOperationBtn();
			PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
			if (playVideoData.isUsed()) {
				if (pressed) {
					buttonIcon.setBackgroundResource(R.drawable.snapshot_btn_pre);
				} else {
					buttonIcon.setBackgroundResource(R.drawable.snapshot_btn_selector);
				}

			}
		}
	}

	private void hideOperationBtnInWindow() {
		for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
			int pos = i + mCurrPageIndex;
			VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter
					.getItem(pos);
			videoViewLayout.getmOperationBtn().setVisibility(View.GONE);
		}

	}

	private void showOperationBtnInWindow(int pos) {
		VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter
				.getItem(pos);
		if (videoViewLayout != null) {
			Button buttonIcon = videoViewLayout.getmOperationBtn();
			PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
			if (playVideoData.isUsed()) {
				if (playVideoData.isVideoLoss()) {
					buttonIcon.setVisibility(View.GONE);
				} else {
					// bar type 0 shows the snapshot button, 1 the record button
					if (isShowBarType == 0 || isShowBarType == 1) {
						buttonIcon.setVisibility(View.VISIBLE);
						if (isShowBarType == 1) {
							if (playVideoData.isRecording()) {
								buttonIcon
										.setBackgroundResource(R.drawable.record_btn_pre_selector);
							} else {
								buttonIcon
										.setBackgroundResource(R.drawable.record_btn_selector);
							}
						} else if (isShowBarType == 0) {
							buttonIcon
									.setBackgroundResource(R.drawable.snapshot_btn_selector);
						}
					} else {
						buttonIcon.setVisibility(View.GONE);
					}
				}
			} else {
				buttonIcon.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Returns the first of slots 0..35 whose plus button tag equals tag, or -1 if none does.
	 */
	public int getOperationPos(int tag) {
		for (int i = 0; i < 36; i++) {
			VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter
					.getItem(i);
			if (((Integer) videoViewLayout.getVideoViewer()
					.getmLivePlusImageBtn().getTag()) == tag)
				return i;
		}
		return -1;

	}

	private void saveSnapshot(int pos) {
		// Goes ahead unless storage is unmountable or removed, which is looser than the
		// MEDIA_MOUNTED check in changeRecordState.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTABLE)
				&& !Environment.getExternalStorageState().equals(
						Environment.MEDIA_REMOVED)) {
			// A pos outside the list, for example -1, selects the batch snapshot of the current
			// page.
			if (pos >= 0 && pos < mPlayVideoDataList.size()) {
				final PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
				if (playVideoData.isUsed() && mScDevice != null) {
					// The file name uses channel + 1, so channel 0 gives "1".
					final String imagepath = AppUtil.getMediaFileName(
							"IMAGE", String.valueOf(playVideoData.getChannel() + 1));
					final int dvrId = playVideoData.getDvrId();
					final int channel = playVideoData.getChannel();

					new Thread() {
						public void run() {
							int ret = SCDevice.snapshot(dvrId, channel,
									ApplicationAttr.getSnapshotImageDir()
											+ imagepath, 0);
							if (ret > 0) {
								mDBhelper.savePicture(
										playVideoData.getDeviceName(),
										playVideoData.getChannel(), imagepath,
										String.valueOf(Calendar.getInstance()
												.getTimeInMillis()),
										playVideoData.getDvrId());
								if (mLiveHandler != null) {
									mLiveHandler.sendEmptyMessage(501);
								}
							}
						}
					}.start();
				}
			} else {
				// snapshot every playing view of the current page
				if (!isOnSnapShotAll) {

					new Thread() {
						public void run() {
							isOnSnapShotAll = true;
							SCDevice.snapshotCapture();
							int ret;
							int count = 0;
							int num = 0;
							// The page index and view count are read once, so a page change during
							// the batch does not shift the range.
							int pageIndex = mCurrPageIndex;
							int snapViews = mLiveViewPager.getmShowViews();
							SnapshotInfo[] info = new SnapshotInfo[snapViews];
							for (int n = 0; n < snapViews; n++) {
								info[n] = new SnapshotInfo();
							}
							// All pictures in one batch share a single timestamp.
							String time = String.valueOf(Calendar
									.getInstance().getTimeInMillis());

							for (int index = pageIndex; index < pageIndex
									+ snapViews; index++) {
								PlayVideoData playVideoData = mPlayVideoDataList
										.get(index);
								if (playVideoData.isUsed() && mScDevice != null) {

									// Used views are packed to the front of info. For example,
									// with 4 shown views and 2 in use, info[0] and info[1] are
									// filled and info[2] and info[3] keep gotPic false and are
									// skipped.
									info[num].dvrId = playVideoData.getDvrId();
									info[num].channel = playVideoData
											.getChannel();
									info[num].devName = playVideoData
											.getDeviceName();

									// Batch names use the slot position + 1, not the channel.
									info[num].imagepath = AppUtil
											.getMediaFileName("IMAGE",
													String.valueOf(index + 1));

									info[num].gotPic = true;
									num++;

								}
							}
							for (int m = 0; m < snapViews; m++) {

								if (info[m].gotPic == true) {

									// Batch snapshots pass 1 as the last argument and run between
									// snapshotCapture and releaseSnapshotCapture.
									ret = SCDevice.snapshot(
											info[m].dvrId,
											info[m].channel,
											ApplicationAttr.getSnapshotImageDir()
													+ info[m].imagepath, 1);
									if (ret > 0) {
										mDBhelper.savePicture(
												info[m].devName,
												info[m].channel,
												info[m].imagepath, time,
												info[m].dvrId);
										count++;
									}
								}
							}
							SCDevice.releaseSnapshotCapture();
							isOnSnapShotAll = false;
							// The handler is notified only if at least one picture was saved.
							if (count > 0) {
								if (mLiveHandler != null) {
									mLiveHandler.sendEmptyMessage(501);
								}
							}
						}
					}.start();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
			}
		} else {
			showToast(R.string.nostorage);
		}
	}

	private void changeRecordState(int pos, boolean isShowMsg) {
		PlayVideoData playVideoData = null;
		// An out-of-range pos or an unused slot makes this method do nothing.
		if (mPlayVideoDataList.size() > pos && pos >= 0) {
			PlayVideoData playVideoDataTemp = mPlayVideoDataList.get(pos);
			if (playVideoDataTemp.isUsed()) {
				playVideoData = playVideoDataTemp;
			}

		}

		if (playVideoData != null && mScDevice != null) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				CustomToast
						.makeText(getActivity(),
								getString(R.string.nostorage), 5000, 0)
						.show();
			} else {
				final int dvrId = playVideoData.getDvrId();
				final int channel = playVideoData.getChannel();
				if (!playVideoData.isRecording()) {
					// The state flips and the button is redrawn before the start threads run, and
					// the database row is saved without waiting for the result of liveStartRecord.
					playVideoData.setRecording(true);
					showOperationBtnInWindow(pos);

					// The thumbnail and the video file share the channel + 1 suffix.
					final String imageName = AppUtil.getMediaFileName("IMAGE",
							String.valueOf(channel + 1));
					final String imagepath = ApplicationAttr
							.getSnapshotImageDir() + imageName;
					final String videoName = AppUtil.getMediaFileName("VIDEO",
							String.valueOf(channel + 1));
					final String videopath = ApplicationAttr.getRecordVideoDir() + videoName;

					new Thread() {
						public void run() {

							SCDevice.snapshot(dvrId, channel, imagepath, 0);

							super.run();
						}
					}.start();
					new Thread() {
						public void run() {
							mScDevice.liveStartRecord(dvrId, channel,
									videopath);
						}
					}.start();

					mDBhelper.saveRecord(
							playVideoData.getDvrId(),
							playVideoData.getDeviceName(),
							playVideoData.getChannel(), videoName, imageName,
							String.valueOf(Calendar.getInstance()
									.getTimeInMillis()));

				} else if (playVideoData.isRecording()) {
					playVideoData.setRecording(false);
					showOperationBtnInWindow(pos);
					new Thread() {
						public void run() {
							mScDevice.liveStopRecord(dvrId, channel);
						}
					}.start();

					// Stop paths inside this class pass false, so no toast is shown when views are
					// closed.
					if (isShowMsg) {
						showToast(R.string.record_done);
					}
				}
			}
		}

	}

}
