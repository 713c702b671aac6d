package com.dallatia.rxcam.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonBGTextFlat;
import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RemoteVideoPlayActivity extends AppBaseFragment {

	private View parentView;
	private LayoutInflater inflater;
	private ViewGroup container;
	private Handler mLiveHandler;

	private FrameLayout mLiveViewPagerLayout; /* 解码视频布局 */
	private LinearLayout mPlaybackScreenLayout; /* 拉伸，原始等工具栏 */
	private LinearLayout mPlaybackPlaytypeLayout; /* 放大，缩小，平均，清空等工具栏 */
	private DevicesManager mDevManager; /* 设备管理 */
	private VideoViewerLayoutGroup mLiveViewPager; /* 解码播放器 */
	private DragGridViewAdapter mDragGridViewAdapter; /* 9宫格（4宫格） */

	private LinearLayout mTimeBarLayout; /* 时间轴 */
	private FrameLayout progressbarInnerFrameLayout; /* 时间轴 */
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView; /* 时间轴 */
	private CalendarProgressBar mCalendarProgressBar; /* 时间轴 */
	private ShowTimeProgressBar mShowTimeProgressBar; /* 时间轴 */
	private LinearLayout progressLayout; /* 进度布局 */
	private int showViews; /* 九宫格显示的个数 */

	private int mCurrPosition; /* 当前选中的通道 */

	/* 控制条 */
	private LinearLayout mPlaybackToolBarLayout;
	private ButtonIcon mPauseBtn;
	private ButtonIcon mStopBtn;
	private ButtonIcon mPlayTypeBtn;
	private ButtonIcon mSnapshotBtn;
	private ButtonIcon mRecordBtn;
	private ButtonIcon mSoundBtn;
	private ButtonIcon mSlowBtn;
	private ButtonIcon mFastBtn;
	private ButtonIcon mStepBtn;
	private TextView playbackSpeedText;
	private boolean isOnPauseBackground = false;

	private LayoutInflater mInflater;

	/** 设备与通道信息 */
	private TextView showDevInfoText;
	private TextView showChannelInfoText;

	/** 切换设备 通道 **/
	private ButtonIcon mToolArrowLeftBtn;
	private ButtonIcon mToolArrowRightBtn;
	private ButtonIcon mListBtn;
	private ButtonIcon mVideoScaleBtn;

	/** 音频开关 */
	private boolean isOpenAudio = false;

	/** 码流类型工具栏 */
	private LinearLayout mStreamtypetoolLayout;

	/** 放大，缩小，平均，清空等按钮 */
	private Button mStretchBtn; /* 拉伸。全屏显示 */
	private Button mOriginBtn; /* 原画显示 */
	private Button mFourThreeBtn; /* 4:3比例显示 */
	private Button mSixteenNineBtn; /* 16:9比例显示 */

	private ButtonBGTextFlat mClearBtn; /* 单屏显示 */
	private ButtonBGTextFlat mBalanceBtn; /* 平均显示 */

	private boolean isSetTimeBarWidth;

	private ViewPager mToolBarViewPager; /* 播放控制栏 */
	private ButtonIcon mScaleBtn; /* 放大按钮 */
	private ButtonIcon mReduceBtn; /* 缩小按钮 */
	private ArrayList<View> viewList; /* 播放控制栏集合 */

	private List<ButtonIcon> toolLayoutsList; /* 底部控制按钮集合 */

	/* 回放是否是停止状态 */
	private boolean isPlaybackToStop = true;

	/**
	 * 根据子项游标位置得到回放播放选中窗口的位置，找不到时返回-1
	 */
	public int getOperationPos(int tag) {

		// Scans the first 36 adapter slots, so the adapter must return an item for each index
		// 0..35. Each plus button's tag must be an Integer, or the cast throws.
		for (int i = 0; i < 36; i++) {
			VideoViewerLayout videoViewLayout = (VideoViewerLayout) mDragGridViewAdapter
					.getItem(i);
			int channelnumtag = (Integer) (videoViewLayout.getVideoViewer().getmLivePlusImageBtn()
					.getTag());
			if (channelnumtag == tag)
				return i;
		}
		return -1;
	}

	/**
	 * 初始化竖屏
	 */
	private void initPortView() {

		// Clearing the old containers first detaches mLiveViewPager and
		// progressbarInnerFrameLayout from their previous parents. Adding a view that still has a
		// parent throws, so this must come before the addView calls below.
		if (mLiveViewPagerLayout != null)
			mLiveViewPagerLayout.removeAllViews();

		if (mTimeBarLayout != null)
			mTimeBarLayout.removeAllViews();

		mTimeBarLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_progressbar_layout);
		mTimeBarLayout.addView(progressbarInnerFrameLayout);

		if (mPlaybackScreenLayout != null)
			mPlaybackScreenLayout.removeAllViews();
		mPlaybackScreenLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_screen_tool_layout);

		if (mPlaybackPlaytypeLayout != null)
			mPlaybackPlaytypeLayout.removeAllViews();
		mPlaybackPlaytypeLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_playtype_tool_layout);

		mLiveViewPagerLayout = (FrameLayout) parentView
				.findViewById(R.id.remotevideoplay_view);

		mStretchBtn = (Button) parentView
				.findViewById(R.id.playback_video_stretch);
		mStretchBtn.setOnClickListener(onClickListener);

		mOriginBtn = (Button) parentView
				.findViewById(R.id.playback_video_origin);
		mOriginBtn.setOnClickListener(onClickListener);

		mFourThreeBtn = (Button) parentView
				.findViewById(R.id.playback_video_four_three);
		mFourThreeBtn.setOnClickListener(onClickListener);

		mSixteenNineBtn = (Button) parentView
				.findViewById(R.id.playback_video_sixteen_nine);
		mSixteenNineBtn.setOnClickListener(onClickListener);

		mClearBtn = (ButtonBGTextFlat) parentView
				.findViewById(R.id.playback_clear_btn);
		mClearBtn.setOnClickListener(onClickListener);

		mBalanceBtn = (ButtonBGTextFlat) parentView
				.findViewById(R.id.playback_balanced_btn);
		mBalanceBtn.setOnClickListener(onClickListener);

		// A width of 0 means the view has not been measured yet. Its size is then read after the
		// first layout pass instead of now.
		if (mViewPageWidthPort == 0) {
			ViewTreeObserver vto = mLiveViewPagerLayout.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// The listener is never removed and fires on every layout. This check makes it
					// act once, on the first pass that gives a non-zero width. A pass that still
					// measures 0 leaves it to try again.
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

		// Added only after the container was emptied above, so re-running this method does not
		// stack a second copy.
		mLiveViewPagerLayout.addView(mLiveViewPager);

		mShowTimeProgressBar.setLandOrPort(false);

		initHeadListener();

		isSetTimeBarWidth = false;

		initPlayTool();

		changePlayToolBtnColor();

		setRemotePlayMsgIsVisiable();
	}

	private void setViewPagePortWidthAndHeight() {
	}

	private void initPlayTool() {
		mPlaybackToolBarLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_tool_bar);

		// The list is rebuilt on every call. Without clearing it, each rebuild would append the
		// same buttons again.
		toolLayoutsList.clear();

		mPauseBtn = (ButtonIcon) parentView.findViewById(R.id.playback_pause_btn);
		mPauseBtn.setOnClickListener(onClickListener);

		mStopBtn = (ButtonIcon) parentView.findViewById(R.id.playback_stop_btn);
		mStopBtn.setOnClickListener(onClickListener);

		mSnapshotBtn = (ButtonIcon) parentView
				.findViewById(R.id.playback_snapshot_btn);
		mSnapshotBtn.setOnClickListener(onClickListener);

		mRecordBtn = (ButtonIcon) parentView
				.findViewById(R.id.playback_record_btn);
		mRecordBtn.setOnClickListener(onClickListener);

		mSoundBtn = (ButtonIcon) parentView.findViewById(R.id.playback_sound_btn);
		mSoundBtn.setOnClickListener(onClickListener);

		mSlowBtn = (ButtonIcon) parentView.findViewById(R.id.playback_play_slow_btn);
		mSlowBtn.setOnClickListener(onClickListener);

		mFastBtn = (ButtonIcon) parentView.findViewById(R.id.playback_play_fast_btn);
		mFastBtn.setOnClickListener(onClickListener);

		mStepBtn = (ButtonIcon) parentView.findViewById(R.id.playstep_btn);
		mStepBtn.setOnClickListener(onClickListener);

		mPlayTypeBtn = (ButtonIcon) parentView
				.findViewById(R.id.playback_playtype_btn);
		mPlayTypeBtn.setOnClickListener(onClickListener);

		if (isOrientationPort()) {
			mToolArrowLeftBtn = (ButtonIcon) parentView
					.findViewById(R.id.device_arrow_left_btn);
			mToolArrowLeftBtn.setOnClickListener(onClickListener);

			mToolArrowRightBtn = (ButtonIcon) parentView
					.findViewById(R.id.device_arrow_right_btn);
			mToolArrowRightBtn.setOnClickListener(onClickListener);

			showDevInfoText = (TextView) parentView
					.findViewById(R.id.playback_devinfo_text);

			showChannelInfoText = (TextView) parentView
					.findViewById(R.id.playback_channelinfo_text);

			mVideoScaleBtn = (ButtonIcon) parentView
					.findViewById(R.id.playback_videoscale_btn);
			mVideoScaleBtn.setOnClickListener(onClickListener);
		} else {
			mListBtn = (ButtonIcon) parentView.findViewById(R.id.playback_list_btn);
			mListBtn.setOnClickListener(onClickListener);
		}

		playbackSpeedText = (TextView) parentView
				.findViewById(R.id.playback_Playff_text);

		/* 控制栏放入数组 */
		toolLayoutsList.add(mSlowBtn);
		toolLayoutsList.add(mPauseBtn);
		toolLayoutsList.add(mFastBtn);
		toolLayoutsList.add(mStepBtn);
		toolLayoutsList.add(mStopBtn);
		toolLayoutsList.add(mSnapshotBtn);
		toolLayoutsList.add(mRecordBtn);
		toolLayoutsList.add(mSoundBtn);
		if (isOrientationPort())
			toolLayoutsList.add(mVideoScaleBtn);

		// If the buttons still sit in this inflated bar, adding them to the pager pages below
		// would throw. So the bar is emptied first, and the pager becomes its only child.
		if (isOrientationPort())
			mPlaybackToolBarLayout.removeAllViews();

		/* 重新设置控制栏适配器 */
		int playToolBarSize = toolLayoutsList.size();

		if (isOrientationPort()) {
			viewList.clear();

			mToolBarViewPager = new ViewPager(getActivity());

			/* 反射：控制ViewPager切换速度 */
			try {
				// Swaps ViewPager's private scroller for FixedScroller to change the page-switch
				// speed. If the field is missing or cannot be set, the exceptions are ignored and
				// the default scroller stays.
				Field mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
				FixedScroller scroller = new FixedScroller(mToolBarViewPager.getContext(),
						sInterpolator);
				mScroller.set(mToolBarViewPager, scroller);
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			LinearLayout view1 = new LinearLayout(getActivity());
			view1.setLayoutParams(layoutParams);

			LinearLayout view2 = new LinearLayout(getActivity());
			view2.setLayoutParams(layoutParams);

			viewList.add(view1);
			viewList.add(view2);

			// Assumes at least five buttons in the list, which holds here since it always has 8 or
			// 9.
			for (int i = 0; i < 5; i++) {
				ButtonIcon buttonIcon = toolLayoutsList.get(i);
				buttonIcon.setVisibility(View.VISIBLE);
				view1.addView(buttonIcon);
			}

			// Page one ends with the right arrow to reach page two, and page two starts with the
			// left arrow. Both arrows are placed only when there are more than five buttons.
			if (playToolBarSize > 5) {
				mToolArrowRightBtn.setVisibility(View.VISIBLE);
				view1.addView(mToolArrowRightBtn);
			}

			if (playToolBarSize > 5) {
				mToolArrowLeftBtn.setVisibility(View.VISIBLE);
				view2.addView(mToolArrowLeftBtn);

				int i;
				for (i = 5; i < playToolBarSize; i++) {
					ButtonIcon buttonIcon = toolLayoutsList.get(i);
					buttonIcon.setVisibility(View.VISIBLE);
					view2.addView(buttonIcon);
				}

				// Pads page two with weight-1 empty views so its buttons keep the same width as on
				// page one. Example: 9 buttons give 4 on page two, so 5 - 4 = 1 spacer follows
				// them.
				int size2 = playToolBarSize - 5;

				if (size2 > 0) {
					for (i = 0; i < 5 - size2; i++) {
						LinearLayout vLayout = new LinearLayout(getActivity());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
						vLayout.setLayoutParams(params);
						view2.addView(vLayout);
					}
				}
			}

			// The page views are built once and kept in viewList. instantiateItem attaches the
			// stored view and returns it as its own key, so isViewFromObject only needs an
			// identity check.
			PagerAdapter pagerAdapter = new PagerAdapter() {

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				@Override
				public int getCount() {
					return viewList.size();
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView(viewList.get(position));
				}

				@Override
				public int getItemPosition(Object object) {
					return super.getItemPosition(object);
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					container.addView(viewList.get(position));
					return viewList.get(position);
				}
			};

			mToolBarViewPager.setAdapter(pagerAdapter);
			mPlaybackToolBarLayout.addView(mToolBarViewPager);

			mScaleBtn = (ButtonIcon) parentView
					.findViewById(R.id.scale_button);
			mScaleBtn.setOnClickListener(onClickListener);

			mReduceBtn = (ButtonIcon) parentView
					.findViewById(R.id.reduce_button);
			mReduceBtn.setOnClickListener(onClickListener);

		} else {
			mPlaybackToolBarLayout.setVisibility(View.VISIBLE);
		}

		mPlaybackToolBarLayout.requestLayout();

		mStreamtypetoolLayout = (LinearLayout) parentView
				.findViewById(R.id.playback_streamtype_tool);

		mTimeBarHorizontalScrollView
				.setBackgroundResource(R.color.time_bar_bg);

		setButtonState();
	}

	/**
	 * 设置播放状态下时间轴上方播放按钮状态
	 */
	private void setButtonState() {
		// mCurrPosition must index an existing entry of mPlayVideoDataList, which holds 4 entries
		// after onActivityCreated.
		PlayVideoData playVideoData = mPlayVideoDataList
				.get(mCurrPosition);
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData
				.getDvrId());
		int deviceType = AppUtil.getDeviceType(dev);
		// Sound is disabled for device type 1 and for an unused slot. Type 6 is also disabled when
		// it reports zero analog channels. In every other case the icon follows isOpenAudio and
		// the button stays clickable.
		if ( ( deviceType == 1) || !playVideoData.isUsed()) {
			mSoundBtn.getIcon().setImageResource(R.drawable.sound_disable);
			mSoundBtn.setClickable(false);
		} else if (deviceType == 6) {
			if (dev.getLoginRsp().getAnalogChNum() == 0) {
				mSoundBtn.getIcon().setImageResource(R.drawable.sound_disable);
				mSoundBtn.setClickable(false);
			} else {
				if (isOpenAudio) {
					mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
				} else {
					mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
				}
				mSoundBtn.setClickable(true);
			}
		} else {
			if (isOpenAudio) {
				mSoundBtn.getIcon().setImageResource(R.drawable.sound_on);
			} else {
				mSoundBtn.getIcon().setImageResource(R.drawable.sound_off);
			}
			mSoundBtn.setClickable(true);
		}
	}

	public static boolean isOnLine = false;

	private ArrayList<PlayVideoData> mPlayVideoDataList;

	private List<MultiViewLayout> mPageViews;

	class LivePageChangeListener implements VideoViewerLayoutGroup.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Records the group's page index when the scroll state becomes 1. onPageSelected later
			// reports that recorded index, not the newly selected position.
			if (state == 1) {
				mLiveViewPager.getCurrentItem();
				mCurrPageIndex = mLiveViewPager.getCurrPageIndex();

			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Fires only when the selected page differs from oldPage, so reselecting the same page
			// does nothing.
			if (oldPage != position) {
				onDragMultiViewListener.itemPositionClick(mCurrPageIndex);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		parentView = inflater.inflate(R.layout.remotevideoplay, container, false);

		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Four entries match setmScreenCount(4) below. They must exist before initPageView passes
		// the list to VideoViewerLayoutGroup.
		for (int i = 0; i < 4; i++){
			mPlayVideoDataList
					.add(new PlayVideoData());
		}

		// Created before initPageView, because the adapter and the viewer group keep this handler
		// when they are constructed.
		mLiveHandler = new ProcessHandler(this);

		initDevice();

		initPageView();

		// Each orientation is checked on its own, so at most one of the two layouts is built here.
		if (isOrientationPort())
			initPortView();
		if (isOrientationLand())
			initLandView();

		initTimbar();

		isOnLine = true;

		isPlaybackToStop = true;

		isOnPauseBackground = false;
		// Only the first showViews viewers have their renderer type reset to 0.
		for (int i = 0; i < showViews; i++) {
			((VideoViewerLayout) mDragGridViewAdapter.getItem(i)).getVideoViewer()
					.getGLView().getRenderer().setType(0);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initPageView() {
		// Builds the viewer group and the time bar views once. initPortView later re-parents them
		// into whichever layout is current.
		mPageViews = new ArrayList<MultiViewLayout>();

		mDragGridViewAdapter = new DragGridViewAdapter(getActivity(),
				onLivePlusImageBtnTouchListener, onLivePlusImageBtnClickListener,
				mLiveHandler);
		/* 初始化回放控件 */
		mLiveViewPager = new VideoViewerLayoutGroup(getActivity(), mPlayVideoDataList, mLiveHandler);
		mLiveViewPager.setAdapter(mDragGridViewAdapter);

		mLiveViewPager.setRemotePlayType(true);
		mLiveViewPager.setLiveActivity(false);
		mLiveViewPager.setOnDragMultiViewListener(onDragMultiViewListener);
		mLiveViewPager.setOnPageChangeListener(new LivePageChangeListener());
		mLiveViewPager.setmScreenCount(4);
		mLiveViewPager.setCurrentItem(0);

		progressbarInnerFrameLayout = new FrameLayout(getActivity());
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		progressbarInnerFrameLayout.setLayoutParams(layoutParam);
		progressbarInnerFrameLayout.setBackground(getResources().getDrawable(
				R.drawable.playback_playbar_bg));

		mTimeBarHorizontalScrollView = new TimeBarHorizontalScrollView(
				getActivity());
		FrameLayout.LayoutParams horizontalScrollViewParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// This params object is also given to mShowTimeProgressBar below. Changing it affects both
		// views.
		mTimeBarHorizontalScrollView.setLayoutParams(horizontalScrollViewParam);
		LinearLayout mCalendarProgressBarLayout = new LinearLayout(getActivity());
		FrameLayout.LayoutParams mCalendarProgressBarLayoutParam = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mCalendarProgressBarLayout.setLayoutParams(mCalendarProgressBarLayoutParam);
		mCalendarProgressBar = new CalendarProgressBar(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mCalendarProgressBar.setLayoutParams(lp);
		mCalendarProgressBarLayout.addView(mCalendarProgressBar);
		mTimeBarHorizontalScrollView.addView(mCalendarProgressBarLayout);
		mTimeBarHorizontalScrollView.setHorizontalScrollBarEnabled(false);
		progressbarInnerFrameLayout.addView(mTimeBarHorizontalScrollView);

		mShowTimeProgressBar = new ShowTimeProgressBar(getActivity());
		mShowTimeProgressBar.setLayoutParams(horizontalScrollViewParam);
		// Added after the scroll view, so in this FrameLayout the time display is drawn over the
		// scrolling calendar bar.
		progressbarInnerFrameLayout.addView(mShowTimeProgressBar);

		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root layout attributes in R.layout.progress are not
		// applied until the view is added to a container.
		progressLayout = (LinearLayout) mInflater.inflate(R.layout.progress, null);
	}

	/**
	 * 0 until the portrait container has been measured once. initPortView uses this to decide
	 * whether to wait for layout.
	 */
	int mViewPageWidthPort; /* ViewPager竖屏宽度 */
	int mViewPageHeightPort; /* ViewPager竖屏高度 */

	View.OnClickListener onClickListener;

	public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;

	/* 扩大播放区域 */
	View.OnTouchListener onLivePlusImageBtnTouchListener;

	/* 播放区域点击 */
	View.OnClickListener onLivePlusImageBtnClickListener;
}
