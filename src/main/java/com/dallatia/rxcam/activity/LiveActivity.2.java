package com.dallatia.rxcam.activity;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.DualTalkManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.MenuData;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Live view fragment. It shows the video grid and switches between the tool panels: snapshot,
 * record, stream type, screen ratio and PTZ cloud.
 */
public class LiveActivity extends AppBaseFragment {
    private Button mSixteenNineBtn;
    private Button mFourThreeBtn;
    private Button mStretchBtn;
    private Button mOriginBtn;
    private Button mStartRecordAllBtn;
    private Button mStopRecordAllBtn;
    private Button mClearBtn;
    private Button mBalancedBtn;
    private Button mFluentBtn;
    private Button mCaptureAllBtn;
    private ButtonIcon mLivePlayStopBtn;                    //结束预览
    private ButtonIcon mLivePlayStopAllBtn;
    private ButtonIcon mLivePlaySoundBtn;
    private ViewPager mToolBarViewPager;                    //工具区切换的ViewPager
    private LinearLayout mToolBarLayout;
    private LinearLayout mCloudLayout;
    private LinearLayout mSnapshotRecordLayout;
    private LinearLayout mLivePlayTypeBtn_layout;           //码流类型
    private LinearLayout mLivePlayScreenBtn_layout;         //画面比例
    private LinearLayout mLivePlayRecordBtn_layout;         //录像
    private LinearLayout mLiveSnapshotBtn_layout;           //拍照
    private View mLivePlayTypeBtn_line;
    private View mLivePlayScreenBtn_line;
    private View mLivePlayRecordBtn_line;
    private View mLiveSnapshotBtn_line;
    private DevicesManager mDevManager;
    private DualTalkManager mDualTalkManager;
    private ProcessHandler mLiveHandler;
    private SCDevice mScDevice;
    private final int FLING_MIN_DISTANCE = 20;
    private int oldPage = 0;
    private int oldShowViews = 4;
    View.OnClickListener onLivePlusImageBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getOneChannel();
        }
    };
    private ButtonIcon close_btn;
    private LinearLayout mLiveToolBar;
    private ButtonIconText mClearBtn_land;
    private ButtonIconText mBalancedBtn_land;
    private ButtonIconText mCaptureAllBtn_land;
    private LinearLayout mLiveSnapButtonLayout;
    private LinearLayout live_stream_layout;
    /**
     * Touching a plus image selects its cell on ACTION_DOWN, before the click listener asks for a
     * channel.
     */
    View.OnTouchListener onLivePlusImageBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Every view using this listener must carry an Integer tag, or the cast fails.
                int viewId = (Integer) view.getTag();
                int pos = getOperationPos(viewId);
                onDragMultiViewListener.itemPositionClick(pos);
            }
            // Returning false leaves the touch unconsumed, so the view still gets its click after
            // this listener has changed the selection on ACTION_DOWN.
            return false;
        }
    };
    private LinearLayout live_record_btlayout;
    private List<LinearLayout> toolLayoutsList = new ArrayList<>();
    private LayoutEffectManager mLayoutEffectManager;
    View.OnClickListener toolBarBtnonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This runs before the branch, so every tool bar button reaches it, including the
            // playtype and sound branches that can return early.
            mLayoutEffectManager.delayTimeAndHideIcon(view);

            if (view.getId() == R.id.liveplaystop) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
                if (playVideoData.isUsed()) {
                    // The play/stop counter is updated before the stream is stopped or replayed.
                    getPlayorStopVideoNum(true, true);
                    stopLivePlay(mCurrPosition, false);
                    playVideoData.setStop(true);
                    mLivePlayStopBtn.getIcon().setImageResource(R.drawable.livestopbtn_replay);
                } else if (playVideoData.isPlayed()) {
                    // This converts the list position to a window index on the current page. For
                    // example, position 6 with page index 4 gives window 2. A negative result
                    // means the selection is not on this page, so nothing is replayed and the icon
                    // is left unchanged.
                    int pos = mCurrPosition - mCurrPageIndex;
                    if (pos >= 0) {
                        getPlayorStopVideoNum(true, false);
                        playVideo(playVideoData.getDeviceName(), playVideoData.getChannel(), mCurrPosition - mCurrPageIndex);
                        mLivePlayStopBtn.getIcon().setImageResource(R.drawable.livestopbtn);
                    }

                }

                // The stop-all icon shows replay while the current page is paused.
                if (checkCurrPageVideoViewIsPause()) {
                    mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn_replay);
                } else {
                    mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn);
                }

            } else if (view.getId() == R.id.liveplaystopall) {
                // When the page still has live video, every entry is marked stopped, not just
                // those on this page. Otherwise only entries that were played and then stopped are
                // resumed.
                if (!checkCurrPageVideoViewIsPause()) {
                    stopAllLivePlay(false);
                    int size = mPlayVideoDataList.size();
                    for (int i = 0; i < size; i++) {
                        PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                        playVideoData.setStop(true);
                    }
                    if (checkAllVideoViewIsPlayed()) {
                        mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn_replay);
                        showOperationBtnInWindow();
                    } else {
                        mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn);
                    }
                } else {
                    int size = mPlayVideoDataList.size();
                    getPlayorStopVideoNum(false, false);
                    for (int i = 0; i < size; i++) {
                        PlayVideoData playVideoData = mPlayVideoDataList.get(i);
                        if (playVideoData.isPlayed() && playVideoData.isStop()) {
                            playVideoData.setStop(false);
                            // A cell is on the current page when mCurrPageIndex <= i <
                            // mCurrPageIndex + shown views. For example, with page index 8 and 4
                            // views, only entries 8 to 11 are restarted. Off-page entries get
                            // their stop flag cleared but are not started here.
                            boolean isView = (i >= mCurrPageIndex && i < (mCurrPageIndex + mLiveViewPager.getmShowViews())) ? true : false;
                            if (i < 0 || !isView) continue;
                            playVideo(playVideoData.getDeviceName(), playVideoData.getChannel(), i);
                        }
                    }
                    mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn);
                    showOperationBtnInWindow();
                }
                // Stop-all also changes the selected cell, so its single stop icon is refreshed
                // afterwards.
                PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
                if (playVideoData.isPlayed() && playVideoData.isStop()) {
                    mLivePlayStopBtn.getIcon().setImageResource(R.drawable.livestopbtn_replay);
                } else {
                    mLivePlayStopBtn.getIcon().setImageResource(R.drawable.livestopbtn);
                }
            } else if (view.getId() == R.id.liveplaysnapshot) {
                // In each orientation, a second tap on snapshot restores that orientation's tool
                // bar.
                if (isShowBarType == 0) {
                    if (isOrientationPort()) {
                        mToolBarLayout.setVisibility(View.VISIBLE);
                        mCloudLayout.setVisibility(View.GONE);
                        mSnapshotRecordLayout.setVisibility(View.GONE);
                    }
                    if (isOrientationLand()) {
                        mLiveToolBar.setVisibility(View.VISIBLE);
                        mLiveSnapButtonLayout.setVisibility(View.GONE);
                        live_stream_layout.setVisibility(View.GONE);
                    }
                    isShowBarType = -1;
                    mLiveSnapshotBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLiveSnapshotBtn_line.setVisibility(View.GONE);
                } else {
                    if (isOrientationPort()) {
                        mToolBarLayout.setVisibility(View.GONE);
                        mCloudLayout.setVisibility(View.GONE);
                        mSnapshotRecordLayout.setVisibility(View.VISIBLE);
                        mLiveSnapshotBtn_layout.setBackgroundColor(getResources().getColor(R.color.live_button_clickdown));

                        mLivePlayScreenBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                        mLivePlayRecordBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));

                        mLiveSnapshotBtn_line.setVisibility(View.VISIBLE);
                        mLivePlayRecordBtn_line.setVisibility(View.GONE);
                        mLivePlayScreenBtn_line.setVisibility(View.GONE);

                        mCaptureAllBtn.setVisibility(View.VISIBLE);
                    }
                    if (isOrientationLand()) {
                        live_stream_layout.setVisibility(View.GONE);
                        mLiveSnapButtonLayout.setVisibility(View.VISIBLE);
                        mCaptureAllBtn_land.setVisibility(View.VISIBLE);
                        live_record_btlayout.setVisibility(View.GONE);
                        mLiveToolBar.setVisibility(View.GONE);

                    }
                    // The snapshot panel shows only capture-all; record and stream buttons are
                    // hidden.
                    mStartRecordAllBtn.setVisibility(View.GONE);
                    mStopRecordAllBtn.setVisibility(View.GONE);

                    mClearBtn.setVisibility(View.GONE);
                    mBalancedBtn.setVisibility(View.GONE);
                    mFluentBtn.setVisibility(View.GONE);
                    mStretchBtn.setVisibility(View.GONE);
                    mOriginBtn.setVisibility(View.GONE);
                    mFourThreeBtn.setVisibility(View.GONE);
                    mSixteenNineBtn.setVisibility(View.GONE);
                    isShowBarType = 0;

                    mLivePlayTypeBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayTypeBtn_line.setVisibility(View.GONE);
                }
                // Opening or closing the snapshot, record or stream panels always turns the PTZ
                // tool off, so only one of them is shown at a time.
                LiveActivity.isShowPTZTool = false;
                refreshCloudStatus();
                showOperationBtnInWindow();
            } else if (view.getId() == R.id.liveplaysrecord) {
                if (isShowBarType == 1) {
                    if (isOrientationPort()) {
                        mToolBarLayout.setVisibility(View.VISIBLE);
                        mCloudLayout.setVisibility(View.GONE);
                        mSnapshotRecordLayout.setVisibility(View.GONE);
                    }
                    if (isOrientationLand()) {
                        mLiveToolBar.setVisibility(View.VISIBLE);
                        mLiveSnapButtonLayout.setVisibility(View.GONE);
                        live_stream_layout.setVisibility(View.GONE);
                    }
                    isShowBarType = -1;
                    mLivePlayRecordBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayRecordBtn_line.setVisibility(View.GONE);
                } else {
                    if (isOrientationPort()) {
                        mCloudLayout.setVisibility(View.GONE);
                        mToolBarLayout.setVisibility(View.GONE);
                        mSnapshotRecordLayout.setVisibility(View.VISIBLE);
                        mLiveSnapshotBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));

                        mLivePlayScreenBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                        mLivePlayRecordBtn_layout.setBackgroundColor(getResources().getColor(R.color.live_button_clickdown));

                        mLivePlayRecordBtn_line.setVisibility(View.VISIBLE);
                        mLiveSnapshotBtn_line.setVisibility(View.GONE);
                        mLivePlayTypeBtn_line.setVisibility(View.GONE);
                    }
                    if (isOrientationLand()) {
                        live_stream_layout.setVisibility(View.GONE);
                        mLiveSnapButtonLayout.setVisibility(View.VISIBLE);
                        mCaptureAllBtn_land.setVisibility(View.GONE);
                        live_record_btlayout.setVisibility(View.VISIBLE);
                        mLiveToolBar.setVisibility(View.GONE);
                    }
                    // The record panel shows only the record-all buttons.
                    mCaptureAllBtn.setVisibility(View.GONE);

                    mStartRecordAllBtn.setVisibility(View.VISIBLE);
                    mStopRecordAllBtn.setVisibility(View.VISIBLE);

                    mClearBtn.setVisibility(View.GONE);
                    mBalancedBtn.setVisibility(View.GONE);
                    mFluentBtn.setVisibility(View.GONE);
                    mStretchBtn.setVisibility(View.GONE);
                    mOriginBtn.setVisibility(View.GONE);
                    mFourThreeBtn.setVisibility(View.GONE);
                    mSixteenNineBtn.setVisibility(View.GONE);
                    isShowBarType = 1;

                    mLivePlayTypeBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayTypeBtn_line.setVisibility(View.GONE);
                }
                LiveActivity.isShowPTZTool = false;
                refreshCloudStatus();
                showOperationBtnInWindow();
            } else if (view.getId() == R.id.liveplaylist) {
                getAllChannel();
            } else if (view.getId() == R.id.liveplaycloud || view.getId() == R.id.goback_liveplaycloud) {
                // The cloud tap always hides the snapshot/record panel. Either the tool bar comes
                // back or the cloud panel replaces it, depending on orientation.
                if (isShowPTZTool) {
                    mSnapshotRecordLayout.setVisibility(View.GONE);
                    mCloudLayout.setVisibility(View.GONE);
                    if (isOrientationPort()) {
                        mToolBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        mLiveToolBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    mSnapshotRecordLayout.setVisibility(View.GONE);
                    if (isOrientationPort()) {
                        mToolBarLayout.setVisibility(View.GONE);
                    } else {
                        mLiveToolBar.setVisibility(View.GONE);
                    }
                    mCloudLayout.setVisibility(View.VISIBLE);
                }
                isShowBarType = -1;
                // PTZCloudListener is created once, on the first cloud tap, and is reused after
                // that.
                if (!isPTZToolInit) {
                    isPTZToolInit = true;
                    ptzCloudListener = new PTZCloudListener();
                }
                // The branch above reads the value from before this flip. If the PTZ tool was
                // showing, the cloud panel is hidden; otherwise it is shown. The flag is static,
                // so every instance of this class shares it.
                LiveActivity.isShowPTZTool = !LiveActivity.isShowPTZTool;
                initCloudButton();
                refreshCloudStatus();
                showOperationBtnInWindow();
            } else if (view.getId() == R.id.videosizebtn) {
                // Closing the ratio panel restores the tool bar only in portrait.
                if (isShowBarType == 3) {
                    if (isOrientationPort()) {
                        mToolBarLayout.setVisibility(View.VISIBLE);
                        mCloudLayout.setVisibility(View.GONE);
                    }
                    mSnapshotRecordLayout.setVisibility(View.GONE);
                    mLiveScreenLayout.setVisibility(View.GONE);
                    mLivePlayScreenBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayScreenBtn_line.setVisibility(View.GONE);
                    isShowBarType = -1;
                } else {
                    // Opening the screen ratio panel hides the in-window operation buttons. The
                    // tool bar is hidden only in portrait.
                    hideOperationBtnInWindow();
                    if (isOrientationPort()) {
                        mToolBarLayout.setVisibility(View.GONE);
                        mCloudLayout.setVisibility(View.GONE);
                    }
                    mSnapshotRecordLayout.setVisibility(View.GONE);
                    mLiveScreenLayout.setVisibility(View.VISIBLE);

                    mCaptureAllBtn.setVisibility(View.GONE);

                    mStartRecordAllBtn.setVisibility(View.GONE);
                    mStopRecordAllBtn.setVisibility(View.GONE);


                    mClearBtn.setVisibility(View.GONE);
                    mBalancedBtn.setVisibility(View.GONE);
                    mFluentBtn.setVisibility(View.GONE);
                    mStretchBtn.setVisibility(View.VISIBLE);
                    mOriginBtn.setVisibility(View.VISIBLE);
                    mFourThreeBtn.setVisibility(View.VISIBLE);
                    mSixteenNineBtn.setVisibility(View.VISIBLE);

                    mLiveSnapshotBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));

                    mLivePlayScreenBtn_layout.setBackgroundColor(getResources().getColor(R.color.live_button_clickdown));
                    mLivePlayRecordBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayTypeBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));

                    mLivePlayRecordBtn_line.setVisibility(View.GONE);
                    mLiveSnapshotBtn_line.setVisibility(View.GONE);
                    mLivePlayTypeBtn_line.setVisibility(View.GONE);
                    mLivePlayScreenBtn_line.setVisibility(View.VISIBLE);

                    isShowBarType = 3;
                }

            } else if (view.getId() == R.id.playtype) {
                // The stream panel opens only for a cell in use. The early return also leaves
                // isShowPTZTool and the cloud state untouched.
                PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
                if (!playVideoData.isUsed())
                    return;
                if (isShowBarType == 2) {
                    if (isOrientationPort()) {
                        mToolBarLayout.setVisibility(View.VISIBLE);
                        mCloudLayout.setVisibility(View.GONE);
                        mSnapshotRecordLayout.setVisibility(View.GONE);
                    } else {
                        live_stream_layout.setVisibility(View.GONE);
                    }
                    isShowBarType = -1;

                    mLivePlayTypeBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayTypeBtn_line.setVisibility(View.GONE);
                } else {
                    if (isOrientationPort()) {
                        mSnapshotRecordLayout.setVisibility(View.VISIBLE);
                        mCloudLayout.setVisibility(View.GONE);
                        mToolBarLayout.setVisibility(View.GONE);
                    } else {
                        live_stream_layout.setVisibility(View.VISIBLE);
                    }


                    mCaptureAllBtn.setVisibility(View.GONE);
                    mStartRecordAllBtn.setVisibility(View.GONE);
                    mStopRecordAllBtn.setVisibility(View.GONE);

                    // The clear (stream 0) button is offered only in single-window mode. With
                    // several windows, only balanced (stream 1) and, depending on the device,
                    // fluent (stream 2) are offered.
                    if (mLiveViewPager.getmShowViews() == 1) {
                        if (isOrientationPort()) {
                            mClearBtn.setVisibility(View.VISIBLE);
                            mBalancedBtn.setVisibility(View.VISIBLE);
                        } else {
                            mClearBtn_land.setVisibility(View.VISIBLE);
                            mBalancedBtn_land.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (isOrientationPort()) {
                            mClearBtn.setVisibility(View.GONE);
                            mBalancedBtn.setVisibility(View.VISIBLE);
                        } else {
                            mClearBtn_land.setVisibility(View.GONE);
                            mBalancedBtn_land.setVisibility(View.VISIBLE);
                        }
                    }
                    mStretchBtn.setVisibility(View.GONE);
                    mOriginBtn.setVisibility(View.GONE);
                    mFourThreeBtn.setVisibility(View.GONE);
                    mSixteenNineBtn.setVisibility(View.GONE);

                    mClearBtn.setTextColor(getResources().getColor(R.color.sel_channel_text_color));
                    mBalancedBtn.setTextColor(getResources().getColor(R.color.sel_channel_text_color));

                    isShowBarType = 2;

                    // Whether the fluent button is offered depends on the device of the selected
                    // cell.
                    EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
                    if (isHideFluentBtn(dev)) {
                        mFluentBtn.setVisibility(View.GONE);
                    } else {
                        mFluentBtn.setVisibility(View.VISIBLE);
                        mFluentBtn.setTextColor(getResources().getColor(R.color.sel_channel_text_color));
                    }

                    if (isOrientationPort()) {
                        setBtnTextColorByStreamType(playVideoData.getStreamType());
                    } else {
                        setBtnTextColorByStreamType_land(playVideoData.getStreamType());
                    }

                    mLiveSnapshotBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayScreenBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    mLivePlayRecordBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
                    // In landscape the selected stream tab uses a different highlight colour than
                    // in portrait.
                    if (isOrientationPort()) {
                        mLivePlayTypeBtn_layout.setBackgroundColor(getResources().getColor(R.color.live_button_clickdown));
                    } else {
                        mLivePlayTypeBtn_layout.setBackgroundColor(getResources().getColor(R.color.start_live_color));
                    }
                    mLivePlayScreenBtn_line.setVisibility(View.GONE);
                    mLivePlayRecordBtn_line.setVisibility(View.GONE);
                    mLiveSnapshotBtn_line.setVisibility(View.GONE);
                    mLivePlayTypeBtn_line.setVisibility(View.VISIBLE);
                }
                LiveActivity.isShowPTZTool = false;
                refreshCloudStatus();
                showOperationBtnInWindow();
            } else if (view.getId() == R.id.favorite) {
                progressActionFavorite();
            } else if (view.getId() == R.id.device_arrow_left_btn) {
                mToolBarViewPager.setCurrentItem(0);
            } else if (view.getId() == R.id.device_arrow_right_btn) {
                mToolBarViewPager.setCurrentItem(1);
            } else if (view.getId() == R.id.liveplaysound) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
                if (playVideoData == null || !playVideoData.isUsed())
                    return;
                EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
                LoginRsp loginRsp = dev.getLoginRsp();
                int audionum = loginRsp.getAudioNum();
                int channel = playVideoData.getChannel();
                // The icon and flag are flipped before the mute command. liveMute gets 0 when
                // sound is turned on and -1 when it is muted.
                if (isOpenAudio) {
                    mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_off);
                    isOpenAudio = false;
                } else {
                    mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_on);
                    isOpenAudio = true;
                }
                if (playVideoData == null || !playVideoData.isUsed()) return;
                mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(),
                        isOpenAudio ? 0 : -1);
            }else if (view.getId() == R.id.livedualtalk) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(mCurrPosition);
                EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
                if (dev == null || dev.getLoginRsp() == null) {
                    return;
                }
                // Tag 0 posts message 164 to the handler and starts nothing. Tag 1 starts dual
                // talk, but only for a used cell. Any nonzero tag shows the dual talk button in
                // the window.
                int ret = dev.getLoginRsp().getDualtalkShowTag();
                if (ret == 0) {
                    if (mLiveHandler != null) {
                        Message msg = mLiveHandler.obtainMessage();
                        msg.what = 164;
                        mLiveHandler.sendMessage(msg);
                    }
                }else {
                    if (ret == 1 && playVideoData != null && playVideoData.isUsed()) {
                        mDualTalkManager.doDualtalk(playVideoData.getDvrId());
                    }
                    showDualTalkBtnInWindow();
                }
            }
        }
    };
    private List<MenuData> mPlayModeList = new ArrayList<MenuData>();
    View.OnClickListener playModeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mLiveHandler != null) {
                Message msg = mLiveHandler.obtainMessage();
                // change the number of shown windows to arg1
                msg.what = 101;
                // If the view matches none of the window buttons, arg1 stays 0 in the obtained
                // message.
                if (view.getId() == R.id.show_four_windows) {
                    msg.arg1 = 4;
                } else if (view.getId() == R.id.show_six_windows) {
                    msg.arg1 = 6;
                } else if (view.getId() == R.id.show_eight_windows) {
                    msg.arg1 = 8;
                } else if (view.getId() == R.id.show_nine_windows) {
                    msg.arg1 = 9;
                } else if (view.getId() == R.id.show_sixteen_windows) {
                    msg.arg1 = 16;
                }
                // Entry i of mPlayModeList must describe child i of mPlayModeLayout, and every
                // child must be a ButtonIcon. The tapped button gets the pressed image and the
                // others get the normal one.
                int size = mPlayModeList.size();
                for (int i = 0; i < size; i++) {
                    MenuData menuData = mPlayModeList.get(i);
                    ButtonIcon buttonIcon = (ButtonIcon) mPlayModeLayout.getChildAt(i);
                    if (buttonIcon.getId() == view.getId()) {
                        buttonIcon.getIcon().setImageResource(menuData.getImagePre());
                    } else {
                        buttonIcon.getIcon().setImageResource(menuData.getImage());
                    }
                }
                // The count change is sent after the icons are updated. With no handler, neither
                // the icons nor the count change.
                mLiveHandler.sendMessage(msg);
            }
        }
    };
    View.OnClickListener snapshotRecordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Closing restores only the landscape tool bar and hides the landscape snapshot
                // row.
                case R.id.close_btn: {
                    isShowBarType = -1;
                    showOperationBtnInWindow();
                    mLiveToolBar.setVisibility(View.VISIBLE);
                    mLiveSnapButtonLayout.setVisibility(View.GONE);
                }
                break;
                case R.id.live_capture_all_btn: {
                    // The snapshot buttons are marked pressed before capture starts. -1 is passed
                    // instead of a cell position.
                    setAllSnapshotPress(true);
                    saveSnapshot(-1);
                }
                break;
                case R.id.video_origin:
                    // Every one of the 36 adapter cells gets the renderer type, not just the
                    // visible ones. The adapter must hold at least 36 items. The cases use type 0
                    // for stretch, 1 for origin, 2 for four-three and 3 for sixteen-nine.
                    for (int i = 0; i < 36; i++) {
                        VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
                        videoViewerLayout.getVideoViewer().getGLView().getRenderer().setType(1);
                    }

                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    break;
                case R.id.video_stretch:
                    for (int i = 0; i < 36; i++) {
                        VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
                        videoViewerLayout.getVideoViewer().getGLView().getRenderer().setType(0);
                    }

                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    break;
                case R.id.video_four_three:
                    for (int i = 0; i < 36; i++) {
                        VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
                        videoViewerLayout.getVideoViewer().getGLView().getRenderer().setType(2);
                    }

                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    break;
                case R.id.video_sixteen_nine:
                    for (int i = 0; i < 36; i++) {
                        VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(i);
                        videoViewerLayout.getVideoViewer().getGLView().getRenderer().setType(3);
                    }

                    mStretchBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mOriginBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mFourThreeBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
                    mSixteenNineBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
                    break;
                case R.id.live_start_record_all_btn: {
                    startALLRecordState();
                }
                break;
                case R.id.live_stop_record_all_btn: {
                    stopALLRecordState();
                }
                break;
                case R.id.live_clear_btn: {
                    // An unsupported stream shows a toast and changes neither the button colours
                    // nor the stream. The video is restarted only when isChangeStreamType reports
                    // a different type.
                    if (!isSupportMainStream()) {
                        showToast(R.string.ids_stream_not_support);
                        break;
                    }
                    setBtnTextColorByStreamType(0);
                    if (isChangeStreamType(0)) {
                        resetPlayTypeInVideo(0, false);
                    }
                }
                break;
                // The landscape buttons request the same stream types as the portrait ones but
                // recolour only the landscape set.
                case R.id.live_clear_btn_land: {
                    if (!isSupportMainStream()) {
                        showToast(R.string.ids_stream_not_support);
                        break;
                    }
                    setBtnTextColorByStreamType_land(0);
                    if (isChangeStreamType(0)) {
                        resetPlayTypeInVideo(0, false);
                    }
                }
                break;
                case R.id.live_balanced_btn: {
                    if (!isSupportSubStream()) {
                        showToast(R.string.ids_stream_not_support);
                        break;
                    }
                    setBtnTextColorByStreamType(1);
                    if (isChangeStreamType(1)) {
                        resetPlayTypeInVideo(1, false);
                    }
                }
                break;
                case R.id.live_balanced_btn_land: {
                    if (!isSupportSubStream()) {
                        showToast(R.string.ids_stream_not_support);
                        break;
                    }
                    setBtnTextColorByStreamType_land(1);
                    if (isChangeStreamType(1)) {
                        resetPlayTypeInVideo(1, false);
                    }
                }
                break;
                case R.id.live_fluent_btn: {
                    if (!isSupportSnapStream()) {
                        showToast(R.string.ids_stream_not_support);
                        break;
                    }
                    setBtnTextColorByStreamType(2);
                    if (isChangeStreamType(2)) {
                        resetPlayTypeInVideo(2, false);
                    }
                }
                break;
                case R.id.live_fluent_btn_land: {
                    if (!isSupportSnapStream()) {
                        showToast(R.string.ids_stream_not_support);
                        break;
                    }
                    setBtnTextColorByStreamType_land(2);
                    if (isChangeStreamType(2)) {
                        resetPlayTypeInVideo(2, false);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
    private boolean isFromDeviceAdd = false;
    private int oneShowViewPageIndex = -1;

    private PTZCloudListener ptzCloudListener;
    /**
     * mOldCurrPosition holds the selection from before the latest cell tap.
     */
    private int mOldCurrPosition = 0, mCurrPosition = 0;


    private int mCurrPageIndex = 0;
    /**
     * Which tool panel is open: -1 none, 0 snapshot, 1 record, 2 stream type, 3 screen ratio.
     * Tapping the button of the open panel closes it and sets this back to -1.
     */
    private int isShowBarType = -1;


    private int mViewPageWidthPort = 0, mViewPageHeightPort = 0, mViewPageWidthLand = 0,
            mViewPageHeightLand = 0, mLand = 0;
    private boolean isOnLive = true, isOnSnapShotAll = false, isLiveToStop = true, isRegister = false;
    private boolean isPTZToolInit = false;

    private boolean isPTZDialogInit = false;
    private boolean isPush = false;
    private boolean isFullScreen = false, isOpenAudio = false, isOnPauseBackground = false;
    private int isGoingToBePlayOrStopNum = 0;
    private boolean isStartPlayVideo = false;
    private Timer mRelayStopTimer = new Timer();

    private ArrayList<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();
    private boolean isSecond = false;
    private final  Timer mSCreenOnTimer = new Timer();
    private int oldPlayMode = 4;
    private ArrayList<Integer> mPlayingPos = new ArrayList<Integer>();


    public static boolean isShowPTZTool = false;
    private int mSelPosInWindows = 0;                               //当前真实选择的位置,适用获取当前通道号
    /**
     * These starting values fit 32 cells at four windows per page: 32 / 4 = 8 pages.
     */
    private int mPages = 8;                                          //页数
    private int mTotalViews = 32;

    View.OnTouchListener onLiveRefreshBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // This selects the cell under the refresh button on ACTION_DOWN, so the click that
                // follows refreshes the cell that is now selected.
                int viewId = (Integer) view.getTag();
                int pos = getRefreshBtnPos(viewId);
                onDragMultiViewListener.itemPositionClick(pos);
            }
            return false;
        }
    };
    private int ptzSpeed = 50;

    View.OnClickListener onLiveRefreshBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = (Integer) view.getTag();
            int pos = getRefreshBtnPos(viewId);
            // The tag is mapped to a cell position the same way as in the touch listener above.
            refreshRelayModeVideo(pos);
        }
    };
    public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener = new VideoViewerLayoutGroup.OnDragMultiViewListener() {

        @Override
        public void itemPositionClick(int position) {
            // The old position is kept so the cell losing selection can be muted and its PTZ
            // arrows hidden. The window index is position minus page index; for example, position
            // 10 on page index 8 is window 2.
            mOldCurrPosition = mCurrPosition;
            mSelPosInWindows = (position - mCurrPageIndex);
            mLiveViewPager.getCurrentItem();
            mCurrPosition = position;
            setSelectedVideoViewsBGColor();
            setChannelMsg(mCurrPosition);
            // Nothing below runs when the same cell is tapped again.
            if (mOldCurrPosition != mCurrPosition) {
                PlayVideoData playVideoData = mPlayVideoDataList.get(mOldCurrPosition);
                if (playVideoData.isUsed() && playVideoData.isPlayed()) {
                    if (isFullScreen && isShowPTZTool) {
                        VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(mOldCurrPosition);
                        videoViewerLayout.hidePTZArrowTool();
                    }

                    // The previously selected channel is always muted, whatever isOpenAudio says.
                    // Only the newly selected cell is unmuted below, so at most one cell plays
                    // sound.
                    mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), -1);
                }
                playVideoData = mPlayVideoDataList.get(mCurrPosition);
                // While the stream panel is open, both the portrait and landscape stream buttons
                // follow the new cell's stream type.
                if (isShowBarType == 2) {
                    setBtnTextColorByStreamType(playVideoData.getStreamType());
                    setBtnTextColorByStreamType_land(playVideoData.getStreamType());
                }
                // handler messages: 169 shows the audio button, 170 hides it
                if (playVideoData.isUsed()) {
                    if (isFullScreen && isShowPTZTool) {
                        VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(mCurrPosition);
                        videoViewerLayout.showPTZArrowTool();
                    }
                    int opeartionMode = isOpenAudio ? 0 : -1;
                    EyeHomeDevice dev = mDevManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
                    int devType = AppUtil.getDeviceType(dev);
                    // Device type 6 shows the audio button only when it reports analog channels.
                    // Type 1 never shows it. All other types show it, and audio is reopened on the
                    // new channel when sound is on.
                    if (devType == 6) {
                        LoginRsp loginInfo = dev.getLoginRsp();
                        if (loginInfo.getAnalogChNum() == 0) {
                            mLiveHandler.sendEmptyMessage(170);
                        } else {
                            mLiveHandler.sendEmptyMessage(169);
                            if (isOpenAudio) {
                                mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), opeartionMode);
                            }
                        }
                    } else if (devType == 1) {
                        mLiveHandler.sendEmptyMessage(170);
                    } else {
                        mLiveHandler.sendEmptyMessage(169);
                        if (isOpenAudio) {
                            mScDevice.liveMute(playVideoData.getDvrId(), playVideoData.getChannel(), opeartionMode);
                        }
                    }
                } else {
                    mLiveHandler.sendEmptyMessage(170);
                }
                // The single stop icon shows replay only for a cell that is not in use but has
                // been played.
                if (!playVideoData.isUsed() && playVideoData.isPlayed()) {
                    mLivePlayStopBtn.getIcon().setImageResource(R.drawable.livestopbtn_replay);
                } else {
                    mLivePlayStopBtn.getIcon().setImageResource(R.drawable.livestopbtn);
                }
                // The stop-all icon is kept in step with the pause state of the current page.
                if (checkCurrPageVideoViewIsPause()) {
                    mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn_replay);
                } else {
                    mLivePlayStopAllBtn.getIcon().setImageResource(R.drawable.livestopallbtn);
                }
            }
        }


        @Override
        public void itemsCountChange(int newCounts) {
            mCurrPosition = newCounts;
        }
    };
    private DragGridViewAdapter mDragGridViewAdapter;
    private ArrayList<View> viewList = new ArrayList<View>();
    private VideoViewerLayoutGroup mLiveViewPager;
    private LinearLayout mPlayModeLayout;
    private  LinearLayout mLiveScreenLayout;
}
