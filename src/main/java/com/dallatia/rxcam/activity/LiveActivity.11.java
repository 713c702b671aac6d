package com.dallatia.rxcam.activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewer;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayoutGroup;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.IconPagerAdapter;
import com.dallatia.rxcam.viewpage.PageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends AppBaseFragment {

    private PageIndicator mIndicator;
    private VideoViewerLayoutGroup mLiveViewPager;
    private ResideMenu resideMenu;

    /**
     * Values handled are 0 for snapshot, 1 for recording and 2 for showing the clear button.
     */
    private int isShowBarType = 0;

    private ButtonIcon mLivePlaySoundBtn;
    private Button mClearBtn;
    private ButtonIconText mClearBtn_land;
    private RelativeLayout mLiveViewMenuLandLayout;

    private boolean isOpenAudio;

    private SCDevice mScDevice;

    private ViewGroup container;

    private int mPages;
    private int mCurrPageIndex;
    private int oldPage;
    private boolean isFullScreen;
    private int oneShowViewPageIndex;

    private ArrayList<PlayVideoData> mPlayVideoDataList;
    /**
     * Holds boxed view positions, so removal must pass an Integer rather than an int.
     */
    private ArrayList<Integer> mPlayingPos;

    public VideoViewerLayoutGroup.OnDragMultiViewListener onDragMultiViewListener;

    class LiveViewPageAdapter extends PagerAdapter implements IconPagerAdapter {
        private List<MultiViewLayout> list = new ArrayList<MultiViewLayout>();
        public final int[] ICONS = new int[] { R.drawable.perm_view_page, R.drawable.perm_view_page, R.drawable.perm_view_page, R.drawable.perm_view_page, R.drawable.perm_view_page, R.drawable.perm_view_page, R.drawable.perm_view_page,
                R.drawable.perm_view_page, };

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page count comes from mPages, not from the size of list, so a destroy call can
            // name a position that list no longer holds; such positions are skipped.
            if (position < list.size()) {
                ((VideoViewPager) container).removeView(list.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Assumes list already holds an entry for every position below mPages; otherwise get
            // throws IndexOutOfBoundsException.
            MultiViewLayout view = list.get(position);
            ((VideoViewPager) container).addView(view);
            return (Object) view;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as gone, so each
            // notifyDataSetChanged destroys and rebuilds all pages instead of reusing them.
            return POSITION_NONE;
        }

        /**
         * Writes the fragment's own mPages field, so the page count is shared with the fragment
         * rather than kept in the adapter.
         */
        public void setCount(int count) {
            mPages = count;
        }

        @Override
        public int getCount() {
            return mPages;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getIconResId(int index) {
            // Icons repeat by modulo over the eight entries, so index 9 uses ICONS[1].
            return ICONS[index % ICONS.length];
        }
    }

    class LivePageChangeListener implements VideoViewerLayoutGroup.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // only act once scrolling has come to rest
            if (state != 0) {
                return;
            }

            int currPage = mLiveViewPager.getCurrentItem();
            PlayVideoData playVideoData = null;
            // First view index of the current page, for example 4 views per page on page 2 gives
            // 8.
            mCurrPageIndex = mLiveViewPager.getmShowViews() * currPage;

            if (mLiveViewPager.isDoubleClick()) {
                VideoViewerLayout oneVideoViewerLayout = null;

                if (oneShowViewPageIndex != -1) {
                    oneVideoViewerLayout = (VideoViewerLayout) mLiveViewPager.getChildAt(oneShowViewPageIndex);
                }

                if (oneVideoViewerLayout != null) {
                    // After a double click the base index comes from the page and view count the
                    // layout had before, for example old page 1 with 4 views gives 4.
                    mCurrPageIndex = oneVideoViewerLayout.getOldPageIndex() * mLiveViewPager.getmOldShowViews();
                }

                if (mLiveViewPager.getmShowViews() == 1) {
                    changePlayStreamInVideo(1);
                }

                for (int i = 0; i < mLiveViewPager.getmOldShowViews(); i++) {
                    int index = i + mCurrPageIndex;

                    if (index < mPlayVideoDataList.size() && index >= 0) {
                        playVideoData = mPlayVideoDataList.get(index);
                    }

                    if (playVideoData != null) {
                        if (!playVideoData.isStop() && playVideoData.isPlayed()) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("devicename", playVideoData.getDeviceName());
                            bundle.putInt("channel", playVideoData.getChannel());
                            bundle.putInt("playtype", playVideoData.getStreamType());
                            bundle.putInt("view", mCurrPageIndex + i);
                            intent.putExtras(bundle);
                            // Playback is restarted by feeding the fragment's own onActivityResult
                            // with request code 3 and result code 2; the bundle keys devicename,
                            // channel, playtype and view must match what that handler reads.
                            onActivityResult(3, 2, intent);
                        }

                        oldPage = mLiveViewPager.getmNormalViewPage();
                    }
                }
            }

            // Runs only when the page really changed and the settle was not caused by a double
            // click. The old page's streams are stopped before the new page's streams are
            // restarted.
            if (oldPage != currPage && !mLiveViewPager.isDoubleClick()) {

                for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
                    int index = i + (oldPage * mLiveViewPager.getmShowViews());
                    // Requires mPlayVideoDataList to hold at least (oldPage + 1) * views-per-page
                    // entries, or get throws.
                    PlayVideoData playVideoData1 = mPlayVideoDataList.get(index);

                    VideoViewerLayout videoViewerLayout = (VideoViewerLayout) mLiveViewPager.getChildAt(index);

                    if (playVideoData1.isPlayed()) {
                        stopLivePlay(index, false);
                    }

                    if (videoViewerLayout != null) {
                        videoViewerLayout.hidePTZArrowTool();
                    }
                }

                // Called between the stop loop and the restart loop, after the old page's stops
                // and before any restart.
                getPlayorStopVideoNum(false, false);

                for (int i = 0; i < mLiveViewPager.getmShowViews(); i++) {
                    int index = i + (mCurrPageIndex);
                    PlayVideoData playVideoData1 = mPlayVideoDataList.get(index);

                    if (!playVideoData1.isStop() && playVideoData1.isPlayed()) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("devicename", playVideoData1.getDeviceName());
                        bundle.putInt("channel", playVideoData1.getChannel());

                        if (mLiveViewPager.getmShowViews() == 1) {
                            // In single-view mode the stream type is forced to 1 on the data
                            // object itself, so the change outlives this call.
                            playVideoData1.setStreamType(1);
                        }

                        bundle.putInt("playtype", playVideoData1.getStreamType());

                        bundle.putInt("view", mCurrPageIndex + i);
                        intent.putExtras(bundle);
                        onActivityResult(3, 2, intent);
                    }
                }

                // oldPage is updated only after the restart so the next page change stops the
                // right views.
                oldPage = currPage;
            }

            mIndicator.setCurrentItem(currPage);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Recorded only in single-view mode; -1 elsewhere in oneShowViewPageIndex means no
            // such page.
            if (mLiveViewPager.getmShowViews() == 1) {
                oneShowViewPageIndex = position;
            }

            mCurrPageIndex = mLiveViewPager.getmShowViews() * position;

            // onDragMultiViewListener must be set before pages change, since it is used without a
            // null check.
            if (oldPage != position) {
                onDragMultiViewListener.itemPositionClick(mCurrPageIndex);
            }
        }
    }

    // handler消息处理
    static class ProcessHandler extends Handler {
        WeakReference<LiveActivity> mWeakReference;

        public ProcessHandler(LiveActivity liveActivity) {
            mWeakReference = new WeakReference<LiveActivity>(liveActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeakReference != null) {
                LiveActivity mLiveActivity = mWeakReference.get();

                if (mLiveActivity == null) {
                    CrashHandler.saveCrashInfo2File("LiveActivity-888");
                } else {
                    Bundle updataData = msg.getData();
                    VideoViewer viewer = null;
                    String ddnsid = "";
                    int view;
                    switch (msg.what) {
                        case 109:

                            PlayVideoData renderData = (PlayVideoData) msg.obj;
                            if (renderData != null) {
                                mLiveActivity.startRender(renderData);
                            }

                            break;
                        case 101:
                            if (mLiveActivity.isFullScreen) {
                                mLiveActivity.selectedModeAndRefreshViewsInFullScreen(msg.arg1, true);
                            } else {
                                // Outside full screen the layout is rebuilt only when the
                                // requested view count differs; in full screen it is always
                                // refreshed.
                                if (mLiveActivity.mLiveViewPager.getmShowViews() != msg.arg1) {
                                    mLiveActivity.selectedModeAndRefreshViews(msg.arg1, false);
                                }
                            }
                            break;
                        case 102:
                            mLiveActivity.playVideoForDeviceLogined();
                            break;
                        case 119:
                            mLiveActivity.showNextOrPreViewPager(true);
                            mLiveActivity.stopAppointedLiveVideoViews(false, msg.arg1);

                            // The clear button is shown only in bar mode 2, picking the portrait
                            // or landscape button by orientation.
                            if (mLiveActivity.isShowBarType == 2) {
                                if (mLiveActivity.isOrientationPort()) {
                                    mLiveActivity.mClearBtn.setVisibility(View.VISIBLE);
                                } else {
                                    mLiveActivity.mClearBtn_land.setVisibility(View.VISIBLE);
                                }

                            }
                            break;
                        case 120:

                            mLiveActivity.showNextOrPreViewPager(false);

                            if (mLiveActivity.isOrientationPort()) {
                                mLiveActivity.mClearBtn.setVisibility(View.GONE);
                            } else {
                                mLiveActivity.mClearBtn_land.setVisibility(View.GONE);
                            }

                            break;
                        case 108:
                            if (updataData != null) {
                                ddnsid = updataData.getString("ddnsid");
                                // Null or empty ddnsid is ignored, so nothing is stopped.
                                if (ddnsid != null && !ddnsid.equals("")) {
                                    mLiveActivity.stopLivePlay(ddnsid);
                                    mLiveActivity.stopRelayTimerTask(ddnsid);
                                }
                            }
                            break;
                        case 1:
                            CustomToast.makeText(mLiveActivity.getActivity(), mLiveActivity.getString(R.string.mainstream_open_failed), 5000, 0).show();

                            // After the toast, falls back to stream type 1 only when a sub stream
                            // is supported, and resets playback only if that actually changes the
                            // type.
                            if (!mLiveActivity.isSupportSubStream()) {
                                mLiveActivity.showToast(R.string.ids_stream_not_support);
                            } else {
                                mLiveActivity.setBtnTextColorByStreamType(1);
                                mLiveActivity.setBtnTextColorByStreamType_land(1);

                                if (mLiveActivity.isChangeStreamType(1)) {
                                    mLiveActivity.resetPlayTypeInVideo(1, false);
                                }
                            }
                            break;
                        case 129:
                            mLiveActivity.startRelayTimerTask(msg.arg1);
                            break;
                        case 128:
                            // Assumes the message carries a bundle; a negative view is ignored.
                            view = updataData.getInt("view");

                            if (view >= 0) {
                                mLiveActivity.showToast(R.string.connect_fail);
                                mLiveActivity.stopLivePlay(view, true);
                            }
                            break;
                        case 135:
                            mLiveActivity.stopLivePlay(msg.arg1, true);
                            break;
                        case 106:
                            mLiveActivity.showToast(R.string.msg_no_authority);
                            break;
                        case 107:
                            mLiveActivity.showToast(R.string.channel_authority_limited);
                            break;
                        case 16:
                            PlayVideoData loadingData = (PlayVideoData) msg.obj;

                            if (loadingData != null) {
                                view = mLiveActivity.getRenderView(loadingData.getDvrId(), loadingData.getChannel(), loadingData.getFlag());

                                // A negative result means no view is rendering that device and
                                // channel, so no loading animation is started.
                                if (view >= 0) {
                                    mLiveActivity.startLiveAnim(view, 0);
                                    mLiveActivity.mPlayVideoDataList.get(view).setLoading(true);
                                }
                            }
                            break;
                        case 105:
                            mLiveActivity.removeLiveAnimAndView(msg.arg1, 0);
                            break;
                        case 164:
                            mLiveActivity.showToast(R.string.label_not_support_daul_talker);
                            break;
                        case 165:
                            mLiveActivity.showToast(R.string.label_daul_busy);
                            break;
                        case 169:
                            if (mLiveActivity.isOpenAudio) {
                                mLiveActivity.mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_on);
                            } else {
                                mLiveActivity.mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_off);
                            }
                            mLiveActivity.mLivePlaySoundBtn.setClick(true);
                            break;
                        case 170:
                            mLiveActivity.mLivePlaySoundBtn.getIcon().setImageResource(R.drawable.sound_disable);
                            mLiveActivity.mLivePlaySoundBtn.setClick(false);
                            break;
                        case 151:
                            mLiveActivity.refreshVideoActive();
                            break;
                        case 112:
                            mLiveActivity.dir_up(msg.arg1);
                            break;
                        case 113:
                            mLiveActivity.dir_down(msg.arg1);
                            break;
                        case 114:
                            mLiveActivity.dir_left(msg.arg1);
                            break;
                        case 115:
                            mLiveActivity.dir_right(msg.arg1);
                            break;
                        case 182:
                            PlayVideoData srcPlayVideoData = mLiveActivity.mPlayVideoDataList.get(msg.arg1);
                            PlayVideoData desPlayVideoData = mLiveActivity.mPlayVideoDataList.get(msg.arg2);

                            // 源数据播放状态
                            if (!srcPlayVideoData.isUsed()) {
                                // The Integer cast makes remove drop the matching value; with a
                                // plain int it would remove by index instead.
                                mLiveActivity.mPlayingPos.remove((Integer) msg.arg1);
                            } else {
                                // The contains check keeps each position in mPlayingPos at most
                                // once.
                                if (!mLiveActivity.mPlayingPos.contains(msg.arg1)) {
                                    mLiveActivity.mPlayingPos.add(msg.arg1);
                                }
                            }

                            // 目标数据播放状态
                            if (!desPlayVideoData.isUsed()) {
                                mLiveActivity.mPlayingPos.remove((Integer) msg.arg2);
                            } else {
                                if (!mLiveActivity.mPlayingPos.contains(msg.arg2)) {
                                    mLiveActivity.mPlayingPos.add(msg.arg2);
                                }
                            }

                            break;
                        case 225:
                            // The screen is kept on while any entry is not stopped; an empty list
                            // turns it off.
                            int len = mLiveActivity.mPlayVideoDataList.size();
                            boolean isPlaying = false;

                            for (int i = 0; i < len; i++) {
                                PlayVideoData mPlayVideoData = mLiveActivity.mPlayVideoDataList.get(i);

                                if (!mPlayVideoData.isStop()) {
                                    isPlaying = true;
                                    break;
                                }
                            }

                            mLiveActivity.keepScreenOn(isPlaying);
                            break;
                        case 125:
                            // 结束当前设备
                            mLiveActivity.stopAllPlayByDvrId(msg.arg1);

                            // All playback for the id is stopped first; logout is attempted only
                            // for ids above -1.
                            if (msg.arg1 > -1) {
                                mLiveActivity.mScDevice.logoutDevice(msg.arg1);
                            }
                            break;
                        case 150:
                            int stopPos = msg.arg1;
                            int playPos = msg.arg2;
                            mLiveActivity.stopPrePlayCurrVideoByScrollFullView(stopPos, playPos); // 播放当前现实，结束前一画面显示
                            break;
                        case 153:
                            int pos = mLiveActivity.getOperationPos(msg.arg1);

                            // Bar mode 0 takes a snapshot and mode 1 toggles recording; any other
                            // mode ignores the request.
                            if (mLiveActivity.isShowBarType == 0) {
                                mLiveActivity.saveSnapshot(pos);
                            } else if (mLiveActivity.isShowBarType == 1) {
                                mLiveActivity.changeRecordState(pos, true);
                            }
                            break;
                        case 501:
                            mLiveActivity.showToast(R.string.msg_screenshot_save_succeed);
                            mLiveActivity.setAllSnapshotPress(false);
                            break;
                        case 132:
                            mLiveActivity.showToast(R.string.msg_favorite_add);
                            break;
                        case 149:
                            mLiveActivity.showToast(R.string.msg_favorite_del);
                            break;
                        case 123:
                            mLiveActivity.restoreLiveStatus();
                            mLiveActivity.setSelectedVideoViewsBGColor();
                            break;
                        case 163:
                            mLiveActivity.setDualTalkBtnImage(msg.arg1);
                            break;
                        case 124:
                            if (mLiveActivity.mLiveViewMenuLandLayout != null) {
                                if (mLiveActivity.mLiveViewMenuLandLayout.isShown()) {
                                    mLiveActivity.mLiveViewMenuLandLayout.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case 2002:
                            if (mLiveActivity.resideMenu != null) {
                                mLiveActivity.resideMenu.openMenu(R.drawable.menu_live);
                            }
                            break;
                        case 15:
                            PlayVideoData videoData = (PlayVideoData) msg.obj;

                            if (videoData != null) {
                                mLiveActivity.processPlayVideoViewSuccessful(videoData);
                            }

                            break;
                        case 162:
                            mLiveActivity.changeLivePlayModeBtn(msg.arg1);
                            break;
                        case 186:
                            updataData.getInt("position");
                            // msg.obj must be a VideoViewer here, or the cast throws.
                            viewer = (VideoViewer) msg.obj;
                            viewer.videoLoss(msg.arg1, msg.arg2);
                            break;
                        case 187:
                            updataData.getInt("position");
                            viewer = (VideoViewer) msg.obj;
                            viewer.videoLoss(msg.arg1, msg.arg2);
                            break;
                        case 167:
                            PlayVideoData dialogData = (PlayVideoData) msg.obj;
                            // msg.obj is used without a null check; the dialog is shown only when
                            // a matching entry still exists.
                            PlayVideoData currPlayVideoData = mLiveActivity.getPlayVideoData(dialogData.getDvrId(), dialogData.getChannel(), dialogData.getFlag());

                            if (currPlayVideoData != null) {
                                mLiveActivity.resetDialogHideTime();
                                mLiveActivity.showDialog();
                            }

                            break;
                        case 168:
                            mLiveActivity.dismissDialog();
                            break;
                        case 127:
                            int viewPos = updataData.getInt("view");

                            mLiveActivity.setChannelMsg(viewPos);
                            break;
                        case 10004:
                            // With arg1 0, obj must be a LinearLayout whose first child is an
                            // ImageView; otherwise obj is an ImageView and arg2 is the image
                            // resource to show.
                            if (msg.arg1 == 0) {
                                LinearLayout linearLayout = (LinearLayout) msg.obj;
                                linearLayout.setClickable(true);
                                ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                                linearLayout.setBackgroundResource(R.drawable.imagebutton);
                                imageView.setVisibility(View.VISIBLE);
                            } else {
                                ImageView buttonImage = (ImageView) msg.obj;
                                buttonImage.setBackgroundResource(R.drawable.imagebutton);
                                buttonImage.setImageResource(msg.arg2);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                CrashHandler.saveCrashInfo2File("LiveActivity-889");
            }

        }
    }

    /**
     * position starts at -1, meaning no view has been assigned yet.
     */
    class RecordData { // 录像状态数据

        public RecordData(ImageView imageView) {
            this.imageView = imageView;
        }

        public ImageView imageView;
        public int position = -1;
    }

}
