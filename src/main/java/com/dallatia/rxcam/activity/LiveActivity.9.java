package com.dallatia.rxcam.activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.CustomNumberPicker;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.mediamanager.DualTalkManager;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.util.ArrayList;
import java.util.Calendar;

public class LiveActivity extends AppBaseFragment {

	private LayoutInflater inflater;
	private View parentView;
	private ViewGroup container;

	private TextView mMsgText;	//正在播放的通道名称

	private ArrayList<PlayVideoData> mPlayVideoDataList;

	private int mTotalViews; //一个页面上显示的画面总数
	private int mViewPageWidthPort;
	private int mViewPageWidthLand;
	
	private int mSelPosInWindows; // 选择窗口位置
	private int mOldCurrPosition;
	private int mCurrPosition;  //选中窗口的索引
	private int mCurrPageIndex; //当前页面的第一个画面的索引
	
	private Button mClearBtn;
	private Button mBalancedBtn;
	private Button mFluentBtn;

	// Land
	private ButtonIconText mClearBtn_land;
	private ButtonIconText mBalancedBtn_land;
	private ButtonIconText mFluentBtn_land;

	private ButtonIcon mCloudSetBtn;
	public static boolean isShowPTZTool = false;
	private PTZController ptzController;
	
	private String videopath;
	
	private DBhelper mDBhelper;

	private DevicesManager mDevManager;
	private SCDevice mScDevice;
	private ProcessHandler mLiveHandler;

	private VideoViewerLayoutGroup mLiveViewPager;
	private DragGridViewAdapter mDragGridViewAdapter;
	private PageIndicator mIndicator;
	
	//PTZ dialog
	private android.app.Dialog ptzspeexDialog;
	private CustomNumberPicker numberPicker0;
	private CustomNumberPicker numberPicker1;
	private CustomNumberPicker numberPicker2;

	private DualTalkManager mDualTalkManager;

	/**
	 * 启动录像
	 */
	private void startALLRecordState() {
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			CustomToast.makeText(this.getActivity(),
					this.getString(R.string.nostorage), 5000, 0)
					.show();
		} else {
			// One timestamp is taken per call, so every recording started in the same pass is
			// saved with the same time value.
			String time = String.valueOf(Calendar.getInstance()
					.getTimeInMillis());
			
			// Only the windows on the current page are visited: window i maps to list index i +
			// mCurrPageIndex, and indexes outside the list are skipped.
			for (int i=0; i < mLiveViewPager.getmShowViews(); i++) {
				int pos = i + mCurrPageIndex;
				if (mPlayVideoDataList.size() > pos && pos >= 0) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
					if( playVideoData != null && playVideoData.isUsed() && !playVideoData.isVideoLoss()) {
						if (mScDevice == null) {
							continue;
						}
						
						final int dvrId = playVideoData.getDvrId();
						final  int channel = playVideoData.getChannel();
						// The recording flag is set before the threads start, so a repeated call
						// skips channels already recording instead of starting a second recording.
						if (playVideoData.isRecording()) {
							continue;
						} else {
							playVideoData.setRecording(true);
						}

						// File names use the 1-based channel number, so channel 0 is named with
						// "1".
						final String imageName = AppUtil.getMediaFileName("IMAGE", String.valueOf(channel + 1));
						final String imagepath = ApplicationAttr.getSnapshotImageDir() + imageName;
						final String videoName = AppUtil.getMediaFileName("VIDEO", String.valueOf(channel + 1));
						final String videopath = ApplicationAttr.getRecordVideoDir() + videoName;
						// The snapshot and the recording run on two separate threads with no
						// ordering between them; neither blocks the UI thread.
						new Thread() {
							public void run() {
								mScDevice.snapshot(dvrId, channel, imagepath, 0);
								super.run();
							}
						}.start();
						new Thread() {
							public void run() {
								mScDevice.liveStartRecord(dvrId,channel, videopath);
							}
						}.start();

						// The database row is written right away and does not wait for the
						// snapshot or recording thread to finish.
						mDBhelper.saveRecord(playVideoData.getDvrId(),playVideoData.getDeviceName(), playVideoData.getChannel(), videoName, imageName, time );
					}
				}
			}
			showOperationBtnInWindow();
		}
	}


	/**
	 * 停止录像
	 */
	private void stopALLRecordState() {
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			CustomToast.makeText(this.getActivity(),
					this.getString(R.string.nostorage), 5000, 0)
					.show();
		} else {
			boolean isExist = false;
			for (int i=0; i < this.mLiveViewPager.getmShowViews(); i++) {
				int pos = i + mCurrPageIndex;
				if (mPlayVideoDataList.size() > pos && pos >= 0) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
					if( playVideoData == null || !playVideoData.isUsed()) {
						continue;
					}

					if (mScDevice != null) {
						final  int dvrId = playVideoData.getDvrId();
						final  int channel = playVideoData.getChannel();
						// Only windows flagged as recording are stopped, and the flag is cleared
						// before the stop thread runs.
						if (playVideoData.isRecording()) {
							playVideoData.setRecording(false);
							new Thread() {
								public void run() {
									mScDevice.liveStopRecord(dvrId, channel);
								}
							}.start();
							isExist = true;
						}
					}
				}
				if (isExist)
					showToast(R.string.record_done);
			}
			showOperationBtnInWindow();
		}
	}

	/**
	 * 刷新云台控制条状态.
	 */
	private void refreshCloudStatus() {
		VideoViewerLayout videoViewLayout = (VideoViewerLayout)mDragGridViewAdapter.getItem(mCurrPosition);
		if (!isShowPTZTool ) {
			videoViewLayout.hidePTZArrowTool();
		}
	}


	/**
	 * The fluent button is shown only for device type 2 whose ability reports snap stream support;
	 * a null device or null ability hides it.
	 */
	private boolean isHideFluentBtn(EyeHomeDevice dev) {
		if (dev == null || dev.getDeviceType() != 2 || dev.getDevAbility() == null || !dev.getDevAbility().isSnapStreamAbility()) {
			return true;
		}

		return false;
	}


	/** 切换不同的码流模式的时候改变字体颜色.
	  *	0 普清模式
	  * 1 均衡模式
	  * 2 流畅模式
	  */
	public void setBtnTextColorByStreamType( int streamType) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
		if (playVideoData.isUsed()) {
			EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			boolean bHide = isHideFluentBtn(dev);
			
			if (bHide) {
				mFluentBtn.setVisibility(View.GONE);
			} else {
				mFluentBtn.setVisibility(View.VISIBLE);
			}
			
			// With the fluent button hidden, stream type 2 highlights the balanced button instead.
			if ( streamType == 2) {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				
				if (mFluentBtn.getVisibility() == View.VISIBLE) {
					mBalancedBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
					mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));	
				} else {
					mBalancedBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				}
			} else if (streamType == 1) {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mBalancedBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
			} else if( streamType == 0) {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				mBalancedBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
			} else {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mBalancedBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
			}
		}
	}

	
	// Land
	public void setBtnTextColorByStreamType_land( int streamType) {

		// Runs only when not in portrait, since the landscape buttons are the ones updated here.
		if (!isOrientationPort()) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
			if (playVideoData.isUsed()) {
				EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
				boolean bHide = false;
				// Unlike isHideFluentBtn, a null device here leaves the landscape fluent button
				// visible.
				if (dev != null && (dev.getDeviceType() != 2 || dev.getDevAbility() == null || !dev.getDevAbility().isSnapStreamAbility())) {
					bHide = true;
				}

				if (bHide) {
					mFluentBtn_land.setVisibility(View.GONE);
				} else {
					mFluentBtn_land.setVisibility(View.VISIBLE);
				}

				// In landscape the selected button uses list_transparent and the others use black.
				if ( streamType == 2) {
					mClearBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
					if (mFluentBtn_land.getVisibility() == View.VISIBLE) {
						mBalancedBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
						mFluentBtn_land.getTextView().setTextColor(getResources().getColor(R.color.list_transparent));
					} else {
						mBalancedBtn_land.getTextView().setTextColor(getResources().getColor(R.color.list_transparent));
					}
				} else if (streamType == 1) {
					mClearBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
					mBalancedBtn_land.getTextView().setTextColor(getResources().getColor(R.color.list_transparent));
					mFluentBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
				} else if( streamType == 0) {
					mClearBtn_land.getTextView().setTextColor(getResources().getColor(R.color.list_transparent));
					mBalancedBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
					mFluentBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
				} else {
					mClearBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
					mBalancedBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
					mFluentBtn_land.getTextView().setTextColor(getResources().getColor(R.color.black));
				}
			}
		}

	}


	/**
	 * 不同码流显示不同View
	 * @param type, 0:普清模式 1:均衡模式 2:流畅模式
	 */
	private void resetPlayTypeInVideo(int type, boolean isChangeAllChannel) {

		// Only windows that are both used and playing are switched; each one goes through
		// onActivityResult with request code 3 and result code 2, carrying its view index and the
		// new type.
		if (isChangeAllChannel) {
			int size = mPlayVideoDataList.size();
			PlayVideoData playVideoData = null;
			for (int i=0; i<size; i++) {
				playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isUsed() && playVideoData.isPlayed()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("devicename", playVideoData.getDeviceName());
					bundle.putInt("channel", playVideoData.getChannel());
					bundle.putInt("view", i);
					bundle.putInt("playtype", type);
					intent.putExtras(bundle);
					onActivityResult(3, 2, intent);
					playVideoData.setOldStreamType(type);
				}
			}
		} else {
			PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
			if (playVideoData.isUsed() && playVideoData.isPlayed()) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("devicename", playVideoData.getDeviceName());
				bundle.putInt("channel", playVideoData.getChannel());
				bundle.putInt("view", mCurrPosition);
				bundle.putInt("playtype", type);
				intent.putExtras(bundle);
				onActivityResult(3, 2, intent);
				playVideoData.setOldStreamType(type);
			}
		}
	}
	
	/**
	 * 设置通道名称
	 * 
	 */
	private void setChannelMsg(final int viewnum) {
		// The label is only changed when viewnum is the selected window; calls for other windows
		// just return after the checks.
		if (  viewnum >= 0 && viewnum <= mTotalViews && mPlayVideoDataList.size() > 0 ) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(viewnum);
			EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			if ( dev == null ) {
				if ( viewnum == mCurrPosition && mMsgText != null)
					mMsgText.setText("");
				return;
			}
			String devName = dev.getDeviceName();
			// An empty or missing device name returns without touching the current label.
			if (devName == null || devName.equals("")) {
				return;
			}
		
			if ( viewnum == mCurrPosition) {
				if (playVideoData.isUsed()) {
					StringBuffer currPlayText = new StringBuffer();
					int AnalogChNum = 0;
					// The analog channel count is passed to the channel name only for device type
					// 6 with a login response.
					if (dev.getLoginRsp() != null && AppUtil.getDeviceType(dev) == 6) {
						AnalogChNum = dev.getLoginRsp().getAnalogChNum();
					}
					currPlayText.append(devName+"-");
					currPlayText.append(AppUtil.getChannelName(getActivity(), playVideoData.getChannel(), dev, AnalogChNum));
					// The suffix is added only for P2P devices using a DDNS id; any tunnel status
					// other than relay shows [P2P].
					if (dev.getP2pType() != 0 && dev.isUseDDNSid()) {
						int tunnelStatus = dev.getP2pConnectStatus();
						if ( tunnelStatus == PlayInfo.NetTypeP2PRelay.getValue()) {
							currPlayText.append(" [RELAY]");
						} else {
							currPlayText.append(" [P2P]");
						}
					}
					if (mMsgText != null)
					mMsgText.setText(currPlayText);
				} else {
					if (mMsgText != null)
					mMsgText.setText("");
				}
			}
		}
	}

	public void setAllViewPageScrolling(boolean isViewPageScrolling) {

	}

	/**
	 * 改变选择窗口的背景
	 */
	private void setSelectedVideoViewsBGColor() {

		// The old window is reset before the current one is marked, so when both indexes are equal
		// the window ends up selected.
		VideoViewerLayout oldLayout = (VideoViewerLayout)mDragGridViewAdapter.getItem(mOldCurrPosition);
		if (oldLayout != null)
			oldLayout.setBgColor(true);

		VideoViewerLayout currLayout = (VideoViewerLayout)mDragGridViewAdapter.getItem(mCurrPosition);
		if (currLayout != null)
			currLayout.setBgColor(false);

	}
	

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// The video views are reset before the container is cleared and the layout is inflated
		// again for the new orientation.
		mLiveViewPager.resetVideoView();
		
		container.removeAllViews();

		parentView = inflater.inflate(R.layout.live, container, true);

		// Each orientation restores the same pager item, using the page width saved for that
		// orientation.
		if (isOrientationPort()) {
			initPortView();
			mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), mViewPageWidthPort);
			mIndicator.notifyDataSetChanged();
			// The channel name is only set in portrait.
			setChannelMsg(mCurrPosition);
		} else {
			initLandView();
			mLiveViewPager.setCurrentItem(mLiveViewPager.getCurrentItem(), mViewPageWidthLand);
			mIndicator.notifyDataSetChanged();
		}

		mDragGridViewAdapter.initPTZArrowTool();
		// The PTZ arrow tool always starts hidden after a rotation.
		isShowPTZTool = false;
		refreshCloudStatus();

		// Message 163 with arg1 = 1 asks the handler to show the talk window again while a dual
		// talk is active.
		if (mDualTalkManager.isDuakTalking() && mLiveHandler != null) {
			Message msg = mLiveHandler.obtainMessage();
			msg.what = 163; // 重新显示对讲窗口
			msg.arg1 = 1;
			mLiveHandler.sendMessage(msg);
		}

		showDualTalkBtnInWindow();

		showOperationBtnInWindow();

		// The parent handler runs last, after the new layout and its buttons are set up.
		super.onConfigurationChanged(newConfig);
		
	}

	private boolean isOrientationPort(){
		return this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT;
	}

	private boolean isOrientationLand(){
		return this.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE;
	}	
	
	
	private void removeAllViewsInMultiViewLayout() {

	}

	/**
	 * mSelPosInWindows of -1 means no window is selected, and then no dialog is shown.
	 */
	public void PTZsetDialog(){
		if ( mSelPosInWindows != -1 ) {
			final android.app.Dialog ptzsetDialog = new android.app.Dialog(getActivity(), R.style.dialog_style);
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View ptzsetDialogView = inflater.inflate(R.layout.live_ptzset_dialog, null);
			// The PTZ set button icon shows its pressed state while the dialog is showing and
			// reverts when it is dismissed.
			ptzsetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mCloudSetBtn.getIcon().setImageResource(R.drawable.ptz_set_selector);
				}
			});

			ptzsetDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					mCloudSetBtn.getIcon().setImageResource(R.drawable.ptz_set_pre_selector);
				}
			});
			
			numberPicker0 = (CustomNumberPicker) ptzsetDialogView.findViewById(R.id.numberPicker0);
			numberPicker1 = (CustomNumberPicker) ptzsetDialogView.findViewById(R.id.numberPicker1);
			numberPicker2 = (CustomNumberPicker) ptzsetDialogView.findViewById(R.id.numberPicker2);
			
			ButtonIconText ptzset_del = (ButtonIconText) ptzsetDialogView.findViewById(R.id.ptzset_del);
			ptzset_del.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The point number joins the three picker values as digits, e.g. 0, 1 and 5
					// give "015", which parses to 15.
					String pointStr = String.valueOf(numberPicker0.getValue()) + String.valueOf(numberPicker1.getValue()) + String.valueOf(numberPicker2.getValue());
					if (pointStr.length() == 0 || !AppUtil.checkStrIsNum(pointStr)) {
						return;
					}
					
					int point = Integer.parseInt(pointStr);
					
					PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
					if (playVideoData.isUsed()){
						EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
						int dvrId = dev.getDvrId();
						int channel = playVideoData.getChannel();
						// A missing channel right (checked with value 3) shows a toast and keeps
						// the dialog open. An unused window skips the action but still dismisses
						// the dialog.
						if( !AppUtil.checkChannelRight(dev.getUsrRight(), channel, 3) ) {
							toastChannelAuthorized(); //无权限
							return ;
						} 
						// Preset action code 3 deletes, 2 calls and 1 sets the point.
						ptzController.presetPoint(dvrId, channel, 3, point, 0); // 删除预置点
					} 
					
					ptzsetDialog.dismiss();
					
				}
			});
			
			ButtonIconText ptzset_call = (ButtonIconText) ptzsetDialogView.findViewById(R.id.ptzset_call);
			ptzset_call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String pointStr = String.valueOf(numberPicker0.getValue()) + String.valueOf(numberPicker1.getValue()) + String.valueOf(numberPicker2.getValue());
					if (pointStr.length() == 0 || !AppUtil.checkStrIsNum(pointStr)) {
						return;
					}
					
					int point = Integer.parseInt(pointStr);
					
					PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
					if (playVideoData.isUsed()){
						EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
						int dvrId = dev.getDvrId();
						int channel = playVideoData.getChannel();
						if( !AppUtil.checkChannelRight(dev.getUsrRight(), channel, 3) ) {
							toastChannelAuthorized(); //无权限
							return ;
						} 
						ptzController.presetPoint(dvrId, channel, 2, point, 0); // 调用预置点
					} 
					
					ptzsetDialog.dismiss();
				}
			});
			
			ButtonIconText ptzset_set = (ButtonIconText) ptzsetDialogView.findViewById(R.id.ptzset_set);
			ptzset_set.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String pointStr = String.valueOf(numberPicker0.getValue()) + String.valueOf(numberPicker1.getValue()) + String.valueOf(numberPicker2.getValue());
					if (pointStr.length() == 0 || !AppUtil.checkStrIsNum(pointStr)) {
						return;
					}
					
					int point = Integer.parseInt(pointStr);
					
					PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
					if (playVideoData.isUsed()){
						EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
						int dvrId = dev.getDvrId();
						int channel = playVideoData.getChannel();
						if( !AppUtil.checkChannelRight(dev.getUsrRight(), channel, 3) ) {
							toastChannelAuthorized(); //无权限
							return ;
						} 
						ptzController.presetPoint(dvrId, channel, 1, point, 0); // 设置预置点
					} 
					
					ptzsetDialog.dismiss();

				}
			});
			
			ptzsetDialog.setContentView(ptzsetDialogView);
			ptzsetDialog.setCanceledOnTouchOutside(true);
			ptzsetDialog.show();
		}
	}


	public void PTZspeexDialog(){
		// The isShowing check keeps the already built dialog from being shown twice.
		if ( mSelPosInWindows != -1 && !ptzspeexDialog.isShowing()) {
			ptzspeexDialog.show();
		}
	}

}
