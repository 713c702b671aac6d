package com.dallatia.rxcam.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.MenuData;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends AppBaseFragment {
	private List<MenuData> mPlayModeList;
	private LinearLayout mPlayModeLayout;
	
	private ButtonIcon mShowFourWindowsBtn, mShowSixWindowsBtn;
	private ButtonIcon mShowEightWindowsBtn, mShowNineWindowsBtn;
	private ButtonIcon mShowSixteenWindowsBtn;
	
	
	private ArrayList<View> viewList;
	private ViewPager mToolBarViewPager;
	private LinearLayout mLiveScreenLayout;
	private LinearLayout mSnapshotRecordLayout;
	private LinearLayout mLiveToolBar, mLiveTooLBarLayout;
	private Button mCaptureAllBtn, mStartRecordAllBtn, mStopRecordAllBtn;
	private Button mClearBtn, mBalancedBtn, mFluentBtn;
	private Button mStretchBtn, mOriginBtn, mFourThreeBtn, mSixteenNineBtn;
	private LinearLayout mToolBarLayout, mLiveSnapButtonLayout, mCloudLayout;
	private LinearLayout mLivePlayTypeBtn_layout, mLiveFavoriteBtn_layout;
	private LinearLayout mLivePlayStopAllBtn_layout, mLiveListBtn_layout, 
						 mLivePlayStopBtn_layout, mLivePlayCloudBtn_layout;
	private LinearLayout mLivePlayRecordBtn_layout, mLivePlayScreenBtn_layout;
	private LinearLayout mLivePlaySoundBtn_layout, mLiveDualTalkBtn_layout;
	private LinearLayout mLiveSnapshotBtn_layout;
	
	
	private ButtonIcon mLivePlayStopBtn, mLivePlayStopAllBtn, mLiveSnapshotBtn;
	private ButtonIcon mLivePlayRecordBtn, mLiveListBtn;
	private ButtonIcon mLivePlayCloudBtn, mLivePlayTypeBtn;
	private ButtonIcon mLivePlayScreenBtn, mLivePlaySoundBtn;
	private ButtonIcon mLiveFavoriteBtn, mLiveDualTalkBtn;
	private List<LinearLayout> toolLayoutsList;   //工具栏图标列表
	
	//左右箭头工具栏图标
	private ButtonIcon mToolArrowLeftBtn, mToolArrowRightBtn;
	
	//工具栏图标按钮间的横线
	private View mLivePlayScreenBtn_line, mLivePlayRecordBtn_line, mLiveSnapshotBtn_line, 
				 mLivePlayTypeBtn_line;
	
	private TextView mMsgText;
	
	/**
	 * Indexed by mCurrPosition when the toolbar button state is set.
	 */
	private ArrayList<PlayVideoData> mPlayVideoDataList;  
	
	private boolean isOpenAudio = false;
	private DevicesManager mDevManager;
	private ViewGroup container;
	private int mCurrPosition = 0;
	//工具栏横屏单独视图
	private LinearLayout  live_stream_layout,live_record_btlayout;
	private LinearLayout  mLiveMenuBottomLand;
	private View parentView;
	private ButtonIconText mCaptureAllBtn_land ,mStartRecordAllBtn_land,mStopRecordAllBtn_land , mClearBtn_land,mBalancedBtn_land, mFluentBtn_land ; 
	private ButtonIcon  close_btn;
	private VideoViewerLayoutGroup mLiveViewPager;
	View.OnClickListener toolBarBtnonClickListener;
	View.OnClickListener playModeOnClickListener;
	View.OnClickListener snapshotRecordOnClickListener;
	
	/**
	 * 初始化视频预览播放工具栏
	 */

	private void initPlayTool(){
		// Cleared first so a repeated call does not stack duplicate entries; the toolbar layout
		// and viewList are emptied below for the same reason.
		toolLayoutsList.clear();
		
		mLiveMenuBottomLand = (LinearLayout) parentView.findViewById(R.id.liveview_menu_bottom_land);
		mLiveToolBar = (LinearLayout) parentView.findViewById(R.id.livetool_layout);
		mLiveTooLBarLayout = (LinearLayout) parentView.findViewById(R.id.live_tool_bar);
		mLivePlayStopBtn_layout = (LinearLayout) parentView.findViewById(R.id.liveplaystop_layout); 
		mLivePlayStopBtn = (ButtonIcon) parentView.findViewById(R.id.liveplaystop);	
		mLivePlayStopAllBtn_layout = (LinearLayout) parentView.findViewById(R.id.liveplaystopall_layout); 
		mLivePlayStopAllBtn = (ButtonIcon) parentView.findViewById(R.id.liveplaystopall);	
		mLivePlaySoundBtn_layout = (LinearLayout) parentView.findViewById(R.id.liveplaysound_layout); 
		mLivePlaySoundBtn = (ButtonIcon) parentView.findViewById(R.id.liveplaysound);	
		mLivePlayScreenBtn_layout = (LinearLayout) parentView.findViewById(R.id.videosizebtn_layout); 
		mLivePlayScreenBtn = (ButtonIcon) parentView.findViewById(R.id.videosizebtn);
		mLivePlayScreenBtn_line = (View) parentView.findViewById(R.id.videosizebtn_line);
		mLiveSnapshotBtn_layout = (LinearLayout) parentView.findViewById(R.id.liveplaysnapshot_layout); 
		mLiveSnapshotBtn = (ButtonIcon) parentView.findViewById(R.id.liveplaysnapshot);
		mLiveSnapshotBtn_line = (View) parentView.findViewById(R.id.liveplaysnapshot_line);
		mLivePlayRecordBtn_layout = (LinearLayout) parentView.findViewById(R.id.liveplaysrecord_layout); 
		mLivePlayRecordBtn = (ButtonIcon) parentView.findViewById(R.id.liveplaysrecord);
		mLivePlayRecordBtn_line =  (View) parentView.findViewById(R.id.liveplaysrecord_line);
		mLiveListBtn_layout = (LinearLayout) parentView.findViewById(R.id.liveplaylist_layout); 
		mLiveListBtn = (ButtonIcon) parentView.findViewById(R.id.liveplaylist);
		mLivePlayCloudBtn_layout = (LinearLayout) parentView.findViewById(R.id.liveplaycloud_layout); 
		mLivePlayCloudBtn = (ButtonIcon) parentView.findViewById(R.id.liveplaycloud);
		mLivePlayTypeBtn_layout = (LinearLayout) parentView.findViewById(R.id.playtype_layout);
		mLivePlayTypeBtn = (ButtonIcon) parentView.findViewById(R.id.playtype);
		mLivePlayTypeBtn_line = (View) parentView.findViewById(R.id.liveplaytype_line);
		mLiveFavoriteBtn_layout = (LinearLayout) parentView.findViewById(R.id.favorite_layout);
		mLiveFavoriteBtn = (ButtonIcon) parentView.findViewById(R.id.favorite);		
		mLiveDualTalkBtn_layout = (LinearLayout) parentView.findViewById(R.id.livedualtalk_layout);
		mLiveDualTalkBtn = (ButtonIcon) parentView.findViewById(R.id.livedualtalk);
		mToolArrowLeftBtn = (ButtonIcon) parentView.findViewById(R.id.device_arrow_left_btn);
		mToolArrowRightBtn =  (ButtonIcon) parentView.findViewById(R.id.device_arrow_right_btn);
		mCloudLayout = (LinearLayout) parentView.findViewById(R.id.liveplay_cloudtool);
		mLiveSnapButtonLayout = (LinearLayout) parentView.findViewById(R.id.liveplay_snapandrecord_button);
		mToolBarLayout = (LinearLayout) parentView.findViewById(R.id.toolbar_layout);
		mLiveScreenLayout = (LinearLayout) parentView.findViewById(R.id.live_screen_tool_layout);
		
		
		// The order of additions is the order on screen: landscape puts the list button first, and
		// portrait appends the screen button last.
		if (isOrientationLand()) {
			toolLayoutsList.add(mLiveListBtn_layout);			
		}
		toolLayoutsList.add(mLiveSnapshotBtn_layout);
		toolLayoutsList.add(mLivePlayRecordBtn_layout);
		toolLayoutsList.add(mLivePlayTypeBtn_layout);
		toolLayoutsList.add(mLivePlayStopAllBtn_layout);						 			
		toolLayoutsList.add(mLivePlaySoundBtn_layout);
	
		if (isOrientationPort()) {
			toolLayoutsList.add(mLivePlayScreenBtn_layout);
		}
			
		int playToolBarSize = toolLayoutsList.size();
		mLiveTooLBarLayout.removeAllViews();
		
		if (isOrientationPort()) {
			
			viewList.clear();
			
			mToolBarViewPager = new ViewPager(getActivity());
			// replace the pager's scroller to control the page switch animation
			try{
				Field mField;
				// Swaps the support ViewPager's private "mScroller" field for a FixedScroller with
				// an accelerate-decelerate curve. If the field is absent or cannot be set, the
				// exception is dropped and the pager keeps its default scroller.
				mField = ViewPager.class.getDeclaredField("mScroller");
				mField.setAccessible(true);
				 
				Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
				// Built with the pager's own context, since it replaces that pager's scroller.
				FixedScroller scroller = new FixedScroller(mToolBarViewPager.getContext(), sInterpolator);
				mField.set(mToolBarViewPager, scroller);
				}catch(NoSuchFieldException e){
				}catch (IllegalArgumentException e){
				}catch (IllegalAccessException e){
				}
				 
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			
			 
			LinearLayout view1 = new LinearLayout(getActivity());
			view1.setLayoutParams(layoutParams);
			LinearLayout view2 = new LinearLayout(getActivity());
			view2.setLayoutParams(layoutParams);
			
			viewList.add(view1);
			viewList.add(view2);		
		
			int i;
			// Portrait puts the first five entries on page one, so get(i) throws
			// IndexOutOfBoundsException if the list has fewer than five. When only the portrait
			// branch applies, the list holds six: snapshot, record, play type, stop all, sound and
			// screen.
			for(i = 0; i < 5; i++){
				LinearLayout buttonIcon = toolLayoutsList.get(i);
				buttonIcon.setVisibility(View.VISIBLE);
				view1.addView(buttonIcon);	
			}
			
			
			// Arrows appear only when a second page exists. The right arrow closes page one and
			// the left arrow opens page two.
			if (playToolBarSize > 5) {
				
				mToolArrowRightBtn.setVisibility(View.VISIBLE);
				view1.addView(mToolArrowRightBtn);
			}	
					
			if (playToolBarSize > 5) {
				mToolArrowLeftBtn.setVisibility(View.VISIBLE);
				view2.addView(mToolArrowLeftBtn);
				
				for(i = 5; i < playToolBarSize; i++){
					LinearLayout buttonIcon = toolLayoutsList.get(i);
					buttonIcon.setVisibility(View.VISIBLE);
					view2.addView(buttonIcon);
				}
				
				// fill the second page with empty slots so the buttons keep their width
				int size2 = playToolBarSize - 5;
				if (size2 > 0) {
					// Example: six entries give size2 = 1. Page two then gets the left arrow, one
					// button and four weight-1 spacers, matching page one's five buttons plus
					// arrow. Past ten entries, 5 - size2 goes negative and no spacer is added.
					for (i = 0; i < (5-size2); i++) {
						LinearLayout vLayout = new LinearLayout(getActivity());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
						vLayout.setLayoutParams(params);
						view2.addView(vLayout);
					}
				}
			}
			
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
					// The page leaves the container but stays in viewList, so instantiateItem can
					// add the same view back later.
					container.removeView(viewList.get(position));
				}

				@Override
				public int getItemPosition(Object object) {
					// The default is POSITION_UNCHANGED, so existing pages are not rebuilt when
					// the adapter is told its data changed.
					return super.getItemPosition(object);
				}
				
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					container.addView(viewList.get(position));
					return viewList.get(position);
				}
			};
			
			mToolBarViewPager.setAdapter(pagerAdapter);
			
			
			mLiveTooLBarLayout.addView(mToolBarViewPager);
			
		}else{
			// Landscape shows every entry in a single row, with no pager and no arrows.
			mLiveTooLBarLayout.setVisibility(View.VISIBLE);
			int i;
			for(i = 0; i < playToolBarSize; i++){
				LinearLayout buttonIcon = toolLayoutsList.get(i);
				buttonIcon.setVisibility(View.VISIBLE);
				mLiveTooLBarLayout.addView(buttonIcon);	
				
			}
			
		}
		
		mLiveTooLBarLayout.requestLayout();
		
		mMsgText = (TextView) parentView.findViewById(R.id.liveplay_msg_textview);
		mLivePlayStopBtn.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayStopAllBtn.setOnClickListener(toolBarBtnonClickListener);
		mLiveSnapshotBtn.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayScreenBtn.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayRecordBtn.setOnClickListener(toolBarBtnonClickListener);
		mLiveListBtn.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayCloudBtn.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayTypeBtn.setOnClickListener(toolBarBtnonClickListener);
		mLiveFavoriteBtn.setOnClickListener(toolBarBtnonClickListener);
		mLiveDualTalkBtn.setOnClickListener(toolBarBtnonClickListener);
		
		// Arrow listeners are set only in portrait, the only mode that places the arrows.
		if (isOrientationPort()) {
			mToolArrowLeftBtn.setOnClickListener(toolBarBtnonClickListener);
			mToolArrowRightBtn.setOnClickListener(toolBarBtnonClickListener);
		}
		
		mLivePlaySoundBtn.setOnClickListener(toolBarBtnonClickListener);
		
		setButtonState();

	}
	/**
	 * Reads mPlayVideoDataList at mCurrPosition, so the list must be non-empty and the index in
	 * range. Device type 6 allows sound only when getAnalogChNum() is non-zero, type 1 never
	 * allows it, and any other type always does.
	 */
	private void setButtonState(){
		PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
		EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		final int deviceType = AppUtil.getDeviceType(dev);
		
		if (deviceType == 6) {
			if (dev.getLoginRsp().getAnalogChNum() == 0) {
				mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_off);
				mLivePlaySoundBtn.setClickable(false);
			}else{
				// The icon turns on only when audio is open; otherwise the current icon is left as
				// it was, not reset to off.
				if (isOpenAudio) {
					mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_on);
				}
				mLivePlaySoundBtn.setClickable(true);
			}	
		}else if(deviceType == 1){
			mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_off);
			mLivePlaySoundBtn.setClickable(false);
		}else{
			if (isOpenAudio) {
				mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_on);
			}
			mLivePlaySoundBtn.setClickable(true);	
		}
		
		
		// A used view forces the sound icon off even if it was set on above, but the clickability
		// chosen by the type check stays. The stop icon is only ever switched to replay here,
		// never back.
		if (playVideoData.isUsed()) {
			mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_off);
		}else {
			if(playVideoData.isPlayed()){
				mLivePlayStopBtn.getIcon().setImageResource(R.drawable.livestopbtn_replay);
			}
		}
		
		if (checkAllVideoViewIsNotUsedAndPlayed()) {
			mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn_replay);
		}else{
			mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn);
		}	
	}
	
	/**
	 * 初始化播放模式工具栏
	 */

	private void initPlayModeToolBar(){
		mPlayModeList.clear();
		
		mPlayModeLayout = (LinearLayout) parentView.findViewById(R.id.view_mode_layout);
		
		mShowFourWindowsBtn = (ButtonIcon) parentView.findViewById(R.id.show_four_windows);
		// Entries go in as 4, 6, 8, 9 and 16 windows, each with its normal and selected drawable.
		mPlayModeList.add(new MenuData( R.id.show_four_windows,
										R.drawable.mode_4,
										R.drawable.mode_4_pre));
		mShowFourWindowsBtn.setOnClickListener(playModeOnClickListener);
	
		mShowSixWindowsBtn = (ButtonIcon) parentView.findViewById(R.id.show_six_windows);
		mPlayModeList.add(new MenuData(R.id.show_six_windows,
									   R.drawable.mode_6,
									   R.drawable.mode_6_pre));
		mShowSixWindowsBtn.setOnClickListener(playModeOnClickListener);
		
		mShowEightWindowsBtn = (ButtonIcon) parentView.findViewById(R.id.show_eight_windows);
		mPlayModeList.add(new MenuData(R.id.show_eight_windows,
									   R.drawable.mode_8,
									   R.drawable.mode_8_pre));
		mShowEightWindowsBtn.setOnClickListener(playModeOnClickListener);
	
		mShowNineWindowsBtn = (ButtonIcon) parentView.findViewById(R.id.show_nine_windows);
		mPlayModeList.add(new MenuData(R.id.show_nine_windows,
									   R.drawable.mode_9,
									   R.drawable.mode_9_pre));
		mShowNineWindowsBtn.setOnClickListener(playModeOnClickListener);
		
		mShowSixteenWindowsBtn = (ButtonIcon) parentView.findViewById(R.id.show_sixteen_windows);
		mPlayModeList.add(new MenuData(R.id.show_sixteen_windows,
										R.drawable.mode_16,
										R.drawable.mode_16_pre));
		mShowSixteenWindowsBtn.setOnClickListener(playModeOnClickListener);
		
		// Highlights the mode that matches the current window count; any other count leaves all
		// five unhighlighted. The other buttons are not reset to their normal icons here.
		switch(mLiveViewPager.getmShowViews()){
			case 4:
				mShowFourWindowsBtn.getIcon().setImageResource(R.drawable.mode_4_pre);
				break;
			case 6:
				mShowSixWindowsBtn.getIcon().setImageResource(R.drawable.mode_6_pre);
				break;
			case 8:
				mShowEightWindowsBtn.getIcon().setImageResource(R.drawable.mode_8_pre);
				break;
			case 9:
				mShowNineWindowsBtn.getIcon().setImageResource(R.drawable.mode_9_pre);
				break;
			case 16:
				mShowSixteenWindowsBtn.getIcon().setImageResource(R.drawable.mode_16_pre);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Both orientations look up live_capture_all_btn, live_start_record_all_btn and
	 * live_stop_record_all_btn but cast them to different types. Each orientation's layout must
	 * declare those ids with the matching widget class, or the cast throws ClassCastException.
	 */
	private void initSnapshotRecordBar(){
		if (isOrientationLand()) {
			live_stream_layout = (LinearLayout) parentView.findViewById(R.id.live_stream_layout);
			mCaptureAllBtn_land = (ButtonIconText) parentView.findViewById(R.id.live_capture_all_btn);
			mCaptureAllBtn_land.setOnClickListener(snapshotRecordOnClickListener);
			mStartRecordAllBtn_land = (ButtonIconText) parentView.findViewById(R.id.live_start_record_all_btn);
			mStartRecordAllBtn_land.setOnClickListener(snapshotRecordOnClickListener);
			
			mStopRecordAllBtn_land = (ButtonIconText) parentView.findViewById(R.id.live_stop_record_all_btn);
			mStopRecordAllBtn_land.setOnClickListener(snapshotRecordOnClickListener);
			close_btn =  (ButtonIcon) parentView.findViewById(R.id.close_btn);
			close_btn.setOnClickListener(snapshotRecordOnClickListener);
			
			
			live_record_btlayout = (LinearLayout) parentView.findViewById(R.id.live_record_btlayout);
			mClearBtn_land = (ButtonIconText) parentView.findViewById(R.id.live_clear_btn_land);
			mClearBtn_land.setOnClickListener(snapshotRecordOnClickListener);
		    
			mBalancedBtn_land = (ButtonIconText) parentView.findViewById(R.id.live_balanced_btn_land);
			mBalancedBtn_land.setOnClickListener(snapshotRecordOnClickListener);
			mFluentBtn_land = (ButtonIconText) parentView.findViewById(R.id.live_fluent_btn_land);
			mFluentBtn_land.setOnClickListener(snapshotRecordOnClickListener);
		}
		if (isOrientationPort()) {
			mSnapshotRecordLayout = (LinearLayout) parentView.findViewById(R.id.live_snapshot_record_tool);
			
			mCaptureAllBtn = (Button) parentView.findViewById(R.id.live_capture_all_btn);
			mCaptureAllBtn.setOnClickListener(snapshotRecordOnClickListener);
			mStartRecordAllBtn = (Button) parentView.findViewById(R.id.live_start_record_all_btn);
			mStartRecordAllBtn.setOnClickListener(snapshotRecordOnClickListener);
			
			mStopRecordAllBtn = (Button) parentView.findViewById(R.id.live_stop_record_all_btn);
			mStopRecordAllBtn.setOnClickListener(snapshotRecordOnClickListener);
			
			mStretchBtn = (Button) parentView.findViewById(R.id.video_stretch);
			mStretchBtn.setOnClickListener(snapshotRecordOnClickListener);
			
			mOriginBtn = (Button) parentView.findViewById(R.id.video_origin);
			mOriginBtn.setOnClickListener(snapshotRecordOnClickListener);
			
			mFourThreeBtn = (Button) parentView.findViewById(R.id.video_four_three);
			mFourThreeBtn.setOnClickListener(snapshotRecordOnClickListener);
			
			mSixteenNineBtn = (Button) parentView.findViewById(R.id.video_sixteen_nine);
			mSixteenNineBtn.setOnClickListener(snapshotRecordOnClickListener);
			
			mClearBtn = (Button) parentView.findViewById(R.id.live_clear_btn);	
			mClearBtn.setOnClickListener(snapshotRecordOnClickListener);
			mBalancedBtn = (Button) parentView.findViewById(R.id.live_balanced_btn);
			mBalancedBtn.setOnClickListener(snapshotRecordOnClickListener);
			mFluentBtn = (Button) parentView.findViewById(R.id.live_fluent_btn);
			mFluentBtn.setOnClickListener(snapshotRecordOnClickListener);
		}	
	}
	
}
