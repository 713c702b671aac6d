package com.dallatia.rxcam.activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.DualTalkManager;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.IconPageIndicator;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.util.ArrayList;

public class LiveActivity extends AppBaseFragment {

	private View parentView;
	private RelativeLayout mLiveViewMenuLandLayout;
	private FrameLayout mLiveViewPagerLayout;
	private LinearLayout mLiveViewPageIndicatorLayout;

	private VideoViewerLayoutGroup mLiveViewPager;
	private PageIndicator mIndicator;

	private ProcessHandler mLiveHandler;

	private ResideMenu resideMenu;

	private int mViewPageWidthPort;
	private int mViewPageHeightPort;

	private int mViewPageWidthLand;
	private int mViewPageHeightLand;

	private int mLand;

	private ArrayList<PlayVideoData> mPlayVideoDataList;


	private LayoutEffectManager mLayoutEffectManager;

	private boolean isOnLive;
	private boolean isLiveToStop;

	private boolean isOpenAudio;
	private boolean isOnPauseBackground;
	private float mRawX;
	private LinearLayout live_stream_layout;

	private Bundle playVideoBundle;
	private boolean isFromDeviceAdd;

	private LayoutInflater inflater;
	private ViewGroup container;

	private DBhelper mDBhelper;
	private DataUpdater mDataUpdater;
	private DevicesManager mDevManager;
	private DragGridViewAdapter mDragGridViewAdapter;
	private DualTalkManager mDualTalkManager;
	private LinearLayout mLiveMenuBottomLand;
	private ButtonIcon mLivePlaySoundBtn;
	private LiveVideoViewerManager mLiveVideoViewerManager;
	private LinearLayout mPlayModeLayout;
	private SCDevice mScDevice;
	private TimerTaskManager mTimerTaskManager;

	View.OnClickListener onLivePlusImageBtnClickListener;

	View.OnTouchListener onLivePlusImageBtnTouchListener;

	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;


	// ---------------------------------------------------------------------------------------------
	// Fragment onCreateView Method
	// ---------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		parentView = inflater.inflate(R.layout.live, container, false);
		return parentView;
	}

	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Thirty-six slots are created before initPageView, which builds the view group from this
		// list. The loop below also expects the adapter to hold at least 36 items.
		for (int i = 0; i < 36; i++) {
			PlayVideoData playVideoData = new PlayVideoData();
			mPlayVideoDataList.add(playVideoData);
		}

		// The handler must exist before initDevice and initPageView, which pass mLiveHandler to
		// the managers, adapter and view group.
		initHandler();
		initDevice();
		initPageView();
		if (isOrientationPort()) {
			initPortView();
		}
		if (isOrientationLand()) {
			initLandView();
		}

		isOnLive = true;
		isLiveToStop = true;
		isOnPauseBackground = false;

		mLiveVideoViewerManager = new LiveVideoViewerManager(mLiveHandler);

		mDualTalkManager = DualTalkManager.getInstance();
		// This runs after isLiveToStop is set to true, because it may reset the flag to false when
		// a device name was passed in.
		playVideoForDeviceLogined();

		for (int i = 0; i < 36; i++) {
			((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer().getGLView().getRenderer().setType(0);
		}

		// playVideoForDeviceLogined sets the bundle to null when it carried a name, so this flag
		// is read only when no name was given.
		if (playVideoBundle != null) {
			isFromDeviceAdd = playVideoBundle.getBoolean("isFromDeviceAdd");
		}
	}



	private void initPortView() {

		// Both containers are emptied before the pager and indicator are added again. A View can
		// have only one parent, so adding it a second time throws IllegalStateException.
		if (mLiveViewPagerLayout != null) {
			mLiveViewPagerLayout.removeAllViews();
		}

		if (mLiveViewPageIndicatorLayout != null) {
			mLiveViewPageIndicatorLayout.removeAllViews();
		}

		mLiveViewPagerLayout = (FrameLayout) parentView.findViewById(R.id.pager_layout);
		// A width of 0 means the pager has not been measured yet, so the size is read on the first
		// layout pass.
		if (mViewPageWidthPort == 0) {
			ViewTreeObserver vto = mLiveViewPagerLayout.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// The listener is never removed, so this check makes the measurement and setup
					// run only on the first pass that sees width 0.
					if (mViewPageWidthPort == 0) {
						mViewPageWidthPort = mLiveViewPagerLayout
								.getMeasuredWidth();
						mViewPageHeightPort = mLiveViewPagerLayout
								.getMeasuredHeight();

						setViewPagePortWidthAndHeight();
					}
				}
			});
		} else {
			setViewPagePortWidthAndHeight();
		}

		mLiveViewPagerLayout.addView(mLiveViewPager);

		mLiveViewPager.requestLayout();

		mLiveViewPageIndicatorLayout = (LinearLayout) parentView.findViewById(R.id.indicator_layout);
		mLiveViewPageIndicatorLayout.addView((View) mIndicator);


		initHeadListener();
		initPlayTool();
		if (isOpenAudio) {
			mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_on);
		} else {
			mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_off);
		}

		initPlayModeToolBar();
		initSnapshotRecordBar();
		initCloudButton();
	}

	private void setViewPagePortWidthAndHeight() {

	}

	private void initLandView() {

		// Landscape size comes from the full display metrics rather than from a measured layout.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		mViewPageWidthLand = metric.widthPixels;
		mViewPageHeightLand = metric.heightPixels;

		if (mLiveViewPagerLayout != null) {
			mLiveViewPagerLayout.removeAllViews();
		}

		if (mLiveViewPageIndicatorLayout != null) {
			mLiveViewPageIndicatorLayout.removeAllViews();
		}

		mLiveViewMenuLandLayout = (RelativeLayout) parentView.findViewById(R.id.liveview_menu_land);

		mLiveViewPagerLayout = (FrameLayout) parentView.findViewById(R.id.pager_layout);
		// mLand stays 0 until the first landscape layout pass stores the measured width; after
		// that the listener is skipped.
		if (mLand == 0) {
			ViewTreeObserver vto = mLiveViewPagerLayout.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if (mLand == 0) {
						mLand = mLiveViewPagerLayout.getMeasuredWidth();
						setViewPageLandWidthAndHeight();
					}
				}
			});
		} else {
			setViewPageLandWidthAndHeight();
		}

		mLiveViewPagerLayout.addView(mLiveViewPager);

		mLiveViewPager.requestLayout();

		mLiveViewPageIndicatorLayout = (LinearLayout) parentView.findViewById(R.id.indicator_layout);
		mLiveViewPageIndicatorLayout.addView((View) mIndicator);


		if (mLiveHandler != null) {
			// Any pending 124 is removed first so only one stays queued, and each landscape setup
			// restarts the 8 second delay.
			mLiveHandler.removeMessages(124);
			Message msg = mLiveHandler.obtainMessage();
			msg.what = 124;
			mLiveHandler.sendMessageDelayed(msg, 8000L);
		}

		initPlayTool();
		if (isOpenAudio) {
			mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_on);
		} else {
			mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_off);
		}

		initPlayModeToolBar();
		initSnapshotRecordBar();
		initCloudButton();
	}

	private void setViewPageLandWidthAndHeight() {

		mLiveViewPagerLayout.requestLayout();
	}

	public void setTouchDown(float x) {
		mRawX = x;
	}

	public void setTouchUp(float pointX, float pointY) {

		// A horizontal move under 20 px counts as a tap; anything longer is a swipe and leaves the
		// landscape menu as it is.
		if (Math.abs(pointX - mRawX) < 20 && isOrientationLand()) {

			if (mLiveViewMenuLandLayout.isShown()) {

				Rect frameProgressbar = new Rect();
				Rect frameBottom = new Rect();
				Rect frameStreamLayout = new Rect();

				mPlayModeLayout.getHitRect(frameProgressbar);
				mLiveMenuBottomLand.getHitRect(frameBottom);
				live_stream_layout.getHitRect(frameStreamLayout);

				// getHitRect gives bounds relative to the parent, so the touch Y is shifted up by
				// the status bar height and clamped at 0. For example, pointY 30 with a 50 px bar
				// tests at h = 0.
				int hight = AppUtil.getStatusBarHeight(getActivity());
				int h = (int) (pointY - hight);
				if (h < 0) {
					h = 0;
				}

				// Hide the menu only when the touch is outside all of its controls
				if (!frameBottom.contains((int) pointX, h)
						&& !frameProgressbar.contains((int) pointX, h)
						&& !frameStreamLayout.contains((int) pointX, h)

				) {

					mLiveViewMenuLandLayout.setVisibility(View.GONE);
				}

			} else {
				mLiveViewMenuLandLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	private void initHeadListener() {
		mHead = (HeadLayout) parentView.findViewById(R.id.live_head);
		mHead.setTitle(R.string.home, R.string.title_menu_live, 0,
				R.drawable.live_add_channel);

		mHead.mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAllChannel();
			}
		});

		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is fetched from the host activity on the first press. The cast throws
				// ClassCastException if the host is not a MainActivity.
				if (resideMenu == null) {
					resideMenu = ((MainActivity) getActivity())
							.getResideMenu();
				}
				resideMenu.setmHandler(mLiveHandler);
				resideMenu.openMenu(R.drawable.menu_live);
			}
		});
	}

	// Number of views per page for the given channel count
	private int getPageViews(int channelCount) {
		int pageViews = 4;
		if (channelCount >= 0 && channelCount <= 4) {
			pageViews = 4;
		} else if (4 < channelCount && channelCount <= 6) {
			pageViews = 6;
		} else if (6 < channelCount && channelCount <= 8) {
			pageViews = 8;
		} else if (8 < channelCount && channelCount <= 9) {
			pageViews = 9;
		} else if (channelCount > 9) {
			pageViews = 16;
		}

		return pageViews;
	}

	private void initPageView() {

		mDragGridViewAdapter = new DragGridViewAdapter(getActivity(), onLivePlusImageBtnTouchListener, onLivePlusImageBtnClickListener, mLiveHandler);

		mLiveViewPager = new VideoViewerLayoutGroup(getActivity(),
				mPlayVideoDataList, mLiveHandler);
		mLiveViewPager.setAdapter(mDragGridViewAdapter);

		mLiveViewPager.setOnDragMultiViewListener(onDragMultiViewListener);

		mLiveViewPager.setLiveActivity(true);

		mIndicator = new IconPageIndicator(getActivity());
		mIndicator.setViewPager(mLiveViewPager);
		mIndicator.notifyDataSetChanged();
		mIndicator.setOnPageChangeListener(new LivePageChangeListener());

		mLiveViewPager.setCurrentItem(0);

		// The indicator is added here, and the port and land setups remove and add it again.
		mLiveViewPageIndicatorLayout = (LinearLayout) parentView.findViewById(R.id.indicator_layout);
		mLiveViewPageIndicatorLayout.addView((View) mIndicator);
	}

	/**
	 * Each guard keeps this from creating things twice if it is called again. The data updater is
	 * wired into mScDevice, so the SCDevice block must come first.
	 */
	private void initDevice() {
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(getActivity());
			mDevManager.setPlayHandler(mLiveHandler);
		}

		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
			mScDevice.init();
		}

		if (mTimerTaskManager == null) {
			mTimerTaskManager = TimerTaskManager.getInstance();
		}

		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			mScDevice.setDataUpdater(mDataUpdater);
		}

		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}

		if (mLayoutEffectManager == null) {
			mLayoutEffectManager = new LayoutEffectManager();
			mLayoutEffectManager.init(mLiveHandler, getActivity());
		}
	}

	/**
	 * A null or empty name does nothing. A given name is replayed through onActivityResult with
	 * code 4 on channel 0, and the bundle is then cleared so it plays only once.
	 */
	public void playVideoForDeviceLogined() {
		if (playVideoBundle != null) {
			String name = playVideoBundle.getString("name");

			if (name != null && !name.equalsIgnoreCase("")) {
				cleanSharedPreferences();

				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putString("devicename", name);
				data.putInt("channel", 0);
				intent.putExtras(data);
				onActivityResult(4, 4, intent);

				playVideoBundle = null;
				isLiveToStop = false;
			}
		}
	}

	/**
	 * One device can fill several slots, so every slot with this dvrId is checked. Playback
	 * restarts only when a slot changes from lost or offline back to normal.
	 */
	public void refreshVideoStatus(int dvrId, int type) {
		if (mDevManager != null) {
			EyeHomeDevice eyeHomeDevice = mDevManager
					.getEyeHomeDeviceByDvrID(dvrId);

			boolean videoLostFlag;

			if (type == PlayInfo.MsgVLossAlarm.getValue()
					|| type == PlayInfo.MsgRemoteCHStatusReq.getValue()) {
				for (int i = 0; i < mPlayVideoDataList.size(); i++) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (playVideoData.getDvrId() == dvrId) {
						videoLostFlag = checkIsVideoLoss(eyeHomeDevice, i, playVideoData.getChannel());
						if (videoLostFlag) {
							playVideoData.setVideoLoss(true);
						} else {
							if (playVideoData.isVideoLoss()) {
								playVideo(playVideoData.getDeviceName(), playVideoData.getChannel(),i);
								playVideoData.setVideoLoss(false);
							}
						}
					}
				}
			} else if (type == PlayInfo.MsgDevStatReport.getValue()) {

				for (int i = 0; i < mPlayVideoDataList.size(); i++) {
					PlayVideoData playVideoData = mPlayVideoDataList.get(i);
					if (playVideoData.getDvrId() == dvrId) {
						videoLostFlag = checkIsChannelOffline(eyeHomeDevice, i,playVideoData.getChannel());

						if (videoLostFlag) {
							playVideoData.setChannelOffline(true);
						} else {
							if (playVideoData.isChannelOffline()) {
								playVideo(playVideoData.getDeviceName(), playVideoData.getChannel(),
										i);
								playVideoData.setChannelOffline(false);
							}
						}
					}
				}

			}

		}

	}

}
