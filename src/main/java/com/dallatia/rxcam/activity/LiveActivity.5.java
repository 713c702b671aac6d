package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.util.ArrayList;

public class LiveActivity extends AppBaseFragment {

	/** The current position of View Pager. */
	private int mCurrPageIndex;

	/** The current position of PlayVideoData data list. */
	private int mCurrPosition;

	/** Whether live audio is open. */
	private boolean isOpenAudio;

	/** The view pager's width in portrait. */
	private int mViewPageWidthPort;

	/** The total counts video view. */
	private int mTotalViews;

	/** The current Pages. */
	private int mPages;

	/** The position of the focused video view. */
	private int mSelPosInWindows;

	private int oldPlayMode;
	/** Whether is stop playback(view stop source). */
	private boolean isLiveToStop;

	private int oldShowViews;
	private int oneShowViewPageIndex;
	private int oldPage;
	private boolean isHasOneChannelNoRight;
	private boolean isPopUserAuthorizedToast;

	private RepeatingImageButton mCloudApertureOffBtn;
	private RepeatingImageButton mCloudFocusFarBtn;
	private RepeatingImageButton mCloudFocusNearBnt;
	private RepeatingImageButton mCloudScaleFocusNearBtn;
	private RepeatingImageButton mCloudScaleFocusFarBtn;
	private RepeatingImageButton mCloudApertureOnBtn;
	private RepeatingImageButton mCloudArrowUpBtn;
	private RepeatingImageButton mCloudArrowLeftBtn;
	private RepeatingImageButton mCloudArrowRightBtn;
	private RepeatingImageButton mCloudArrowDownBtn;
	private ButtonIcon mCloudSetBtn;
	private ButtonIcon mCloudSpeedBtn;
	private ButtonIcon mGoBackCloudBtn;

	private PTZCloudListener ptzCloudListener;

	private PageIndicator mIndicator;

	private DevicesManager mDevManager;
	private ProcessHandler mLiveHandler;

	private VideoViewerLayoutGroup mLiveViewPager;

	private View parentView;

	private DBhelper mDBhelper;
	private boolean isPTZDialogInit;

	/** How many video view to play video of gone currpage. */
	private int isGoingToBePlayOrStopNum;

	private ArrayList<PlayVideoData> mPlayVideoDataList;

	View.OnClickListener toolBarBtnonClickListener;

	/***
	 * whether the current channel supports the main stream
	 * 
	 * @return boolean
	 */
	private boolean isSupportMainStream() {
		PlayVideoData videoData = mPlayVideoDataList.get(mCurrPosition);
		// Stream types are 0 for main, 1 for sub and 2 for snapshot, matching the three checks
		// here.
		return mDevManager.checkSupportStreamType(videoData.getDvrId(), videoData.getChannel(),
				0);
	}

	/***
	 * whether the current channel supports the sub stream
	 * 
	 * @return boolean
	 */
	private boolean isSupportSubStream() {
		PlayVideoData videoData = mPlayVideoDataList.get(mCurrPosition);
		return mDevManager.checkSupportStreamType(videoData.getDvrId(), videoData.getChannel(), 1);
	}

	/***
	 * whether the current channel supports the snapshot stream
	 * 
	 * @return boolean
	 */
	private boolean isSupportSnapStream() {
		PlayVideoData videoData = mPlayVideoDataList.get(mCurrPosition);
		return mDevManager.checkSupportStreamType(videoData.getDvrId(), videoData.getChannel(), 2);
	}

	/***
	 * OnClick favorite button, then add and to be delete Favorites
	 */
	private void progressActionFavorite() {
		PlayVideoData videoData = mPlayVideoDataList.get(mCurrPosition);
		if (videoData.isUsed()) {
			String devName = videoData.getDeviceName();
			int channel = videoData.getChannel();
			// Toggles the favourite state for the current used view. The handler gets 132 after
			// adding and 149 after removing, and unused views are left unchanged.
			if (!mDBhelper.isFavorite(devName, channel)) {
				mDBhelper.saveFavorite(devName, channel);
				if (mLiveHandler != null) {
					mLiveHandler.sendEmptyMessage(132);
				}
			} else {
				mDBhelper.deleteFavorite(devName, channel);
				if (mLiveHandler != null) {
					mLiveHandler.sendEmptyMessage(149);
				}
			}
		}
	}

	/***
	 * get Plays or stops video num
	 * 
	 */
	protected void getPlayorStopVideoNum(Boolean isPlaySingle, Boolean isStop) {
		// When playing a single view the count is 1. Otherwise it counts played but unused views
		// on the current page, or, when stopping, played and used views from the first index past
		// one page to the end. For example, with 4 views per page and 10 entries, stopping scans
		// indices 4 to 9.
		isGoingToBePlayOrStopNum = 0;
		if (isPlaySingle) {
			isGoingToBePlayOrStopNum = 1;
			return;
		}
		if (!isStop) {
			for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
				int postion = i + mCurrPageIndex;
				PlayVideoData videoData = mPlayVideoDataList.get(postion);
				if (videoData.isPlayed()) {
					if (!videoData.isUsed()) {
						isGoingToBePlayOrStopNum = isGoingToBePlayOrStopNum + 1;
					}
				}
			}
		} else {
			int size = mPlayVideoDataList.size();
			for (int i = mLiveViewPager.getmShowViews(); i < size; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (videoData.isPlayed()) {
					if (videoData.isUsed()) {
						isGoingToBePlayOrStopNum = isGoingToBePlayOrStopNum + 1;
					}
				}
			}
		}
	}

	/***
	 * check all live device view is play same stream.
	 * 
	 * @return the common stream type, or -1
	 */
	private int checkAllVideoIsUsedSameStream() {
		int playType = -1;
		int size = mPlayVideoDataList.size();
		// Returns -1 when no view is used or when used views differ in stream type. An empty list
		// throws at get(0) below.
		if (size > 1) {
			for (int i = 0; i < size; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (videoData.isUsed()) {
					if (playType == -1) {
						playType = videoData.getStreamType();
					} else if (playType != videoData.getStreamType()) {
						playType = -1;
						break;
					}
				}
			}
		} else {
			PlayVideoData videoData = mPlayVideoDataList.get(0);
			if (videoData.isUsed()) {
				playType = videoData.getStreamType();
			}
		}

		return playType;
	}

	private boolean checkAllVideoIsUsedFluStream() {
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (videoData.isUsed()) {
					EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(videoData.getDvrId());
					if (dev != null) {
						// True as soon as any used view belongs to a known device whose type is
						// not 2. Views whose device cannot be found are skipped.
						if (dev.getDeviceType() != 2) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/***
	 * check whether any view was played but is not in use.
	 * 
	 * @return
	 */
	private boolean checkAllVideoViewIsNotUsedAndPlayed() {
		// True if any view was played but is no longer in use.
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (!videoData.isUsed()) {
					if (videoData.isPlayed()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/***
	 * check whether any view is in use.
	 * 
	 * @return
	 */
	private boolean checkAllVideoViewIsUsed() {
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (videoData.isUsed()) {
					return true;
				}
			}
		}
		return false;
	}

	/***
	 * check whether any used view is not recording.
	 * 
	 * @return
	 */
	private boolean checkAllVideoViewIsNotRecording() {
		// True if any used view is not recording. An empty list gives false.
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (videoData.isUsed()) {
					if (!videoData.isRecording()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/***
	 * check whether any view is played.
	 * 
	 * @return
	 */
	private boolean checkAllVideoViewIsPlayed() {
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (videoData.isPlayed()) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean checkCurrPageVideoViewIsPause() {
		int size = mPlayVideoDataList.size();
		int currSize = mCurrPageIndex + mLiveViewPager.getmShowViews();
		// The page is checked only when it lies fully inside the list. Otherwise the result is
		// false.
		if (size > 0 && size >= currSize) {
			for (int i = mCurrPageIndex; i < currSize; i++) {
				PlayVideoData videoData = mPlayVideoDataList.get(i);
				if (videoData.isPlayed()) {
					if (videoData.isStop()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void initCloudButton() {
		// The go-back button is looked up only in landscape. The arrow buttons are null-checked,
		// while the zoom, focus and aperture buttons are dereferenced directly and must exist in
		// every layout this fragment inflates.
		if(isOrientationLand())
		{
			mGoBackCloudBtn=(ButtonIcon)parentView.findViewById(R.id.goback_liveplaycloud);
			mGoBackCloudBtn.setOnClickListener(toolBarBtnonClickListener);
		}
		mCloudSetBtn = (ButtonIcon) parentView.findViewById(R.id.cloudset_btn);
		mCloudArrowUpBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloud_arrow_up_btn);
		if (mCloudArrowUpBtn != null) {
			mCloudArrowUpBtn.setRepeatListener(ptzCloudListener);
		}
		mCloudArrowDownBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloud_arrow_down_btn);
		if (mCloudArrowDownBtn != null) {
			mCloudArrowDownBtn.setRepeatListener(ptzCloudListener);
		}
		mCloudArrowLeftBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloud_arrow_left_btn);
		if (mCloudArrowLeftBtn != null) {
			mCloudArrowLeftBtn.setRepeatListener(ptzCloudListener);
		}

		mCloudArrowRightBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloud_arrow_right_btn);
		if (mCloudArrowRightBtn != null) {
			mCloudArrowRightBtn.setRepeatListener(ptzCloudListener);
		}
		mCloudScaleFocusNearBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloudscalefocus_near_btn);
		mCloudScaleFocusNearBtn.setRepeatListener(ptzCloudListener);
		mCloudScaleFocusFarBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloudscalefocus_far_btn);
		mCloudScaleFocusFarBtn.setRepeatListener(ptzCloudListener);
		mCloudFocusNearBnt = (RepeatingImageButton) parentView.findViewById(R.id.cloudfocus_near_btn);
		mCloudFocusNearBnt.setRepeatListener(ptzCloudListener);
		mCloudFocusFarBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloudfocus_far_btn);
		mCloudFocusFarBtn.setRepeatListener(ptzCloudListener);
		mCloudApertureOnBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloudaperture_on_btn);
		mCloudApertureOnBtn.setRepeatListener(ptzCloudListener);
		mCloudApertureOffBtn = (RepeatingImageButton) parentView.findViewById(R.id.cloudaperture_off_btn);
		mCloudApertureOffBtn.setRepeatListener(ptzCloudListener);
		mCloudSpeedBtn = (ButtonIcon) parentView.findViewById(R.id.cloudspeex_btn);

		if (mCloudSetBtn != null) {
			mCloudSetBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PTZsetDialog();
				}
			});
		}

		if (mCloudSpeedBtn != null) {
			mCloudSpeedBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PTZspeexDialog();

				}
			});
		}

		// The PTZ dialog is built once, and only when attached to an activity. If no activity is
		// attached yet, a later call builds it.
		if (!isPTZDialogInit && getActivity() != null) {
			isPTZDialogInit = true;
			initPTZDialog();

		}
	}

	/***
	 * Enter channel to set the page, and get one video channel.
	 * 
	 */
	public void getOneChannel() {
		isLiveToStop = false;
		int toFectch = 1;
		// Request code 2 selects one channel and getAllChannel uses 4, so onActivityResult can
		// tell the two apart. The active views are passed along as "dataList".
		int requestCode = 2;
		Intent intent = new Intent(getActivity(), ChannelSetActivity.class);
		Bundle fetch = new Bundle();
		fetch.putInt("fetchDevice", toFectch);
		fetch.putInt("requestCode", requestCode);
		String data = getAllStopInfo();
		fetch.putString("dataList", data);
		intent.putExtras(fetch);
		startActivityForResult(intent, requestCode);
	}

	/***
	 * Enter channel to set the page, and get all video channel.
	 */
	private void getAllChannel() {
		isLiveToStop = false;
		// Resets the authorization flags so a new all-channel pick can report missing rights
		// again.
		isHasOneChannelNoRight = false;
		isPopUserAuthorizedToast = false;
		int toFetch = 1;
		int requestCode = 4;
		Intent intent = new Intent(getActivity(), ChannelSetActivity.class);
		Bundle fetch = new Bundle();
		fetch.putInt("fetchDevice", toFetch);
		fetch.putInt("requestCode", requestCode);
		String data = getAllStopInfo();
		fetch.putString("dataList", data);
		intent.putExtras(fetch);
		startActivityForResult(intent, requestCode);
	}

	/***
	 * save player status
	 */
	private void saveLiveStatus() {
		// Nothing is saved unless at least one view is in use. mCurrPosition must be a valid
		// index, because its stream type is stored too.
		if (checkAllVideoViewIsUsed()) {
			String data = getAllPlayedInfo();
			if (!data.equalsIgnoreCase("")) {
				SharedPreferences saveLiveContent = getActivity().getSharedPreferences("live", Context.MODE_PRIVATE);
				Editor editor = saveLiveContent.edit();
				editor.putString("datalist", data);
				editor.putInt("currPosition", mCurrPosition);
				editor.putInt("showViews", mLiveViewPager.getmShowViews());
				editor.putBoolean("isScaledToFull", mLiveViewPager.isScaledToFull());
				editor.putInt("focusView", mSelPosInWindows);
				editor.putInt("playViewCount", mLiveViewPager.getmScreenCount());
				editor.putInt("oldShowViews", mLiveViewPager.getmOldShowViews());
				editor.putInt("currPage", mLiveViewPager.getCurrentItem());
				editor.putInt("oldPlayMode", oldPlayMode);
				editor.putInt("oneShowViewPageIndex", oneShowViewPageIndex);
				editor.putInt("mNormalViewPage", mLiveViewPager.getmNormalViewPage());
				editor.putInt("playtype", mPlayVideoDataList.get(mCurrPosition).getStreamType());
				editor.putBoolean("isOpenAudio", isOpenAudio);
				editor.commit();
			}
		}
	}

	/***
	 * get played video info and save.
	 * 
	 */
	private String getAllPlayedInfo() {
		int size = mPlayVideoDataList.size();
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < size; i++) {
			PlayVideoData videodata = mPlayVideoDataList.get(i);
			// Writes one record per view in list order, ending with its index so restore can put
			// it back in the same slot.
			data.append(videodata.getChannel() + ":");
			data.append(videodata.getDeviceName() + ":");
			data.append(videodata.isPlayed() + ":");
			data.append(videodata.isUsed() + ":");
			data.append(videodata.isVideoLoss() + ":");
			data.append(videodata.isChannelOffline() + ":");
			data.append(i + ";");
		}
		return data.toString().trim();
	}

	/***
	 * get info of the used views that are playing and not stopped.
	 * 
	 */
	private String getAllStopInfo() {
		int size = mPlayVideoDataList.size();
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < size; i++) {
			PlayVideoData videodata = mPlayVideoDataList.get(i);
			if (videodata.isUsed()) {
				if (!videodata.isStop()) {
					// Only used views that are played and not stopped are listed, so the stop
					// field written below is always "false".
					if (videodata.isPlayed()) {
						data.append(videodata.getChannel() + ":");
						data.append(videodata.getDeviceName() + ":");
						data.append(videodata.isStop() + ":");
						data.append(i + ";");
					}
				}
			}
		}
		return data.toString().trim();
	}

	/***
	 * restore pages and settings.
	 */
	private void restoreLiveStatus() {
		if (getActivity() != null) {
			SharedPreferences restoreLiveContent = getActivity().getSharedPreferences("live", Context.MODE_PRIVATE);
			Editor editor = restoreLiveContent.edit();
			String data = restoreLiveContent.getString("datalist", "").trim();
			try {
				if (!"".equals(data)) {
					String dataArray[] = data.split(";");
					if (dataArray != null && dataArray.length > 0) {
						mCurrPosition = restoreLiveContent.getInt("currPosition", 0);
						mSelPosInWindows = restoreLiveContent.getInt("focusView", 0);
						mLiveViewPager.setmShowViews(restoreLiveContent.getInt("showViews", 4));
						// The 4-view layout needs no message. In 1-view mode the handler gets the
						// layout to return to (oldShowViews) rather than 1.
						if (mLiveHandler != null && mLiveViewPager.getmShowViews() != 4) {
							Message message = mLiveHandler.obtainMessage();
							if (mLiveViewPager.getmShowViews() == 1) {
								message.arg1 = restoreLiveContent.getInt("oldShowViews", 0);
							} else {
								message.arg1 = mLiveViewPager.getmShowViews();
							}
							message.what = 162;
							mLiveHandler.sendMessage(message);
						}
						// focusView is read again after the layout message has been queued.
						mSelPosInWindows = restoreLiveContent.getInt("focusView", 0);
						mPages = restoreLiveContent.getInt("pages", 8);
						oldPlayMode = restoreLiveContent.getInt("oldPlayMode", 4);
						mLiveViewPager.setmScreenCount(restoreLiveContent.getInt("playViewCount", 0));
						mLiveViewPager.setScaledToFull(restoreLiveContent.getBoolean("isScaledToFull", false));
						mLiveViewPager.setmOldShowViews(restoreLiveContent.getInt("oldShowViews", 0));
						mLiveViewPager.setmNormalViewPage(restoreLiveContent.getInt("mNormalViewPage", 0));
						mTotalViews = mLiveViewPager.getChildCount();
						oldShowViews = mLiveViewPager.getmShowViews();
						oneShowViewPageIndex = restoreLiveContent.getInt("oneShowViewPageIndex", -1);
						int currPage = restoreLiveContent.getInt("currPage", 0);
						isOpenAudio = restoreLiveContent.getBoolean("isOpenAudio", false);
						oldPage = currPage;
						mLiveViewPager.setCurrentItem(currPage, mViewPageWidthPort);
						// The first data index of the current page is page times views per page,
						// for example page 2 with 4 views gives index 8.
						mCurrPageIndex = mLiveViewPager.getCurrentItem() * mLiveViewPager.getmShowViews();
						mLiveViewPager.requestLayout();
						mIndicator.notifyDataSetChanged();
						int size = dataArray.length;
						restoreLiveContent.getInt("playtype", -1);
						if (mPlayVideoDataList != null) {
							// Records are replayed only when the list has at least as many entries
							// as were saved. Otherwise the restored layout is kept but no stream
							// is restarted.
							if (mPlayVideoDataList.size() >= size && mDevManager != null) {
								String[] dataValues;
								PlayVideoData videoData;
								for (int i = 0; i < size; i++) {
									dataValues = dataArray[i].split(":");
									// Each record is
									// "channel:name:played:used:videoLoss:offline:index", so field
									// 6 is the list slot it was saved from. A device name holding
									// ':' or ';' would shift the fields, and the parse error would
									// land in the catch, which drops the saved state.
									videoData = mPlayVideoDataList.get(Integer.valueOf(dataValues[6]));
									videoData.setChannel(Integer.valueOf(dataValues[0]));
									videoData.setDeviceName(dataValues[1]);
									videoData.setPlayed(Boolean.valueOf(dataValues[2]));
									videoData.setUsedBeforeSaveStatus(Boolean.valueOf(dataValues[3]));
									videoData.setVideoLoss(Boolean.valueOf(dataValues[4]));
									videoData.setChannelOffline(Boolean.valueOf(dataValues[5]));
									videoData.setPosition(Integer.valueOf(dataValues[6]));
									videoData.setStop(false);
								}

								// This must run after the flags above are restored, because it
								// counts played but unused views on the current page from those
								// flags.
								getPlayorStopVideoNum(false, false);
								for (int i = 0; i < size; i++) {
									videoData = mPlayVideoDataList.get(i);
									// Views that were playing, had video loss or were offline are
									// all restarted. Positions come from the list order, which
									// matches the saved indices because every slot 0..n-1 was
									// written.
									if (videoData.isUsedBeforeSaveStatus() || videoData.isVideoLoss() || videoData.isChannelOffline()) {
										playVideo(videoData.getDeviceName(), videoData.getChannel(), videoData.getPosition());
									}
								}
							}
						}
					}
				} else {
					mLiveViewPager.requestLayout();
				}
			} catch (Exception e) {
				editor.clear();
				editor.commit();
			}
			// The saved state is consumed on every path: it is cleared after a successful restore,
			// after a parse failure and when nothing was stored, so a second restore without a new
			// save finds nothing.
			editor.clear();
			editor.commit();
		}
	}

	/***
	 * clear the saved live status.
	 */
	private void cleanSharedPreferences() {
		if (getActivity() != null) {
			SharedPreferences restoreLiveContent = getActivity().getSharedPreferences("live", Context.MODE_PRIVATE);
			// Discards any saved live state without restoring it.
			Editor editor = restoreLiveContent.edit();
			editor.clear();
			editor.commit();
		}
	}

	/***
	 * play video
	 */
	private void playVideo(String devicename, int channel, int position) {
		if (position >= 0 && position < mPlayVideoDataList.size()) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("devicename", devicename);
			bundle.putInt("channel", channel);
			bundle.putInt("view", position);
			intent.putExtras(bundle);
			// This reuses the channel-picker result path (request 3, result 2) so a restored view
			// starts the same way as a freshly chosen channel. Positions outside the list are
			// ignored without any notice.
			onActivityResult(3, 2, intent);
		}
	}

}
