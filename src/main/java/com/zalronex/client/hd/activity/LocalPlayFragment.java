/*
 * Lists locally recorded videos as a grouped tree beside a grid of clips, lets the user select and
 * delete clips, and plays one clip full-size with speed, single-step, seek, mute and snapshot
 * controls. onActivityCreated creates the helpers and wires the list views. onResume loads the
 * database lists, registers this fragment with the shared data updater and builds the grid and
 * player views. onStop unregisters and tears playback down. The tree data (listGroups) and the
 * grid data (mMediaInfoList) hold the same records, and every delete path edits both before
 * signalling ProcessHandler to refresh the adapters. Player callbacks arrive through viewUpdate
 * and viewInfoUpdate and become handler messages for seek bar updates and end-of-media stops.
 */
package com.zalronex.client.hd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuExpandableListView;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.ButtonIconText;
import com.zalronex.client.R;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.customwidget.stickygridheaders.StickyGridHeadersGridView;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.decode.BeepManager;
import com.zalronex.client.hd.customadapter.CustomExpandableAdapter;
import com.zalronex.client.hd.customadapter.ImgVideoAdapter;
import com.zalronex.client.hd.customwigdet.PromptDialog;
import com.dallatia.rxcam.media.SCMediaPlayer;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.MediaInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @ClassName: LocalPlayFragment
 * @Description: 本地播放
 */
public class LocalPlayFragment extends Fragment implements DataObserver{

	private static final String TAG = LocalPlayFragment.class.getSimpleName();

    /** 本地视频信息数据 */
    private List<GroupInfo> listGroups = new ArrayList<GroupInfo>();

    /** 带Swipe功能的ExpandableListView */
    private SwipeMenuExpandableListView mLocalPlayExpandableListView = null;

    /** 显示设备列表 */
    private FrameLayout mDeviceListLayout;

    /** 显示分组及其分组下面的各项，可带Swipe功能的Adapter */
    private CustomExpandableAdapter mPictureExpandableAdapter = null;

    /** 显示本地某一条目录的所有记录列表 */
    private LinearLayout mLocalPlayContentLayout;

    /** 当前显示的本地视频集合 */
    private List<MediaInfo> mMediaInfoList = new ArrayList<MediaInfo>();

    /** 用于显示本地Media列表的GirdView */
    private StickyGridHeadersGridView mLocalPlayVideosGridView;

    /** 用于显示本地Media列表的Adapter */
    private ImgVideoAdapter mLocalPlayVideoAdapter;

    /** 悬浮显示删除、清空、取消图标  */
    private LinearLayout mPictureTool;

    /** 本地Media删除  */
    private ButtonIconText mDeleteBtn;

    /** 本地Media清空  */
    private ButtonIconText mClearBtn;

    /** 本地Media取消  */
    private ButtonIconText mCancelBtn;

    /** 用于本地Media列表的删除，清空功能提示确认对话框  */
    private PromptDialog mPromptDialog;

    /** 用于显示本地Media列表的View  */
    private View mLocalPlayVideosView;

    /** 用于显示视频播放界面的View  */
    private View mPlayRecordView;

    /** 视频播放区域布局  */
    private FrameLayout mVideoViewLayout;

    /** 用于视频播放的OpenGLSurfaceView  */
    private OpenGLSurfaceView mGLView;

    /** 控制播放，暂停视频  */
    private ButtonIcon mPasueBtn,mPlayBtn;

    /** 关闭播放视频  */
    private ButtonIcon mStopBtn;

    /** 用于视频播放的进度条SeekBar  */
    private SeekBar mSeekbar;

    /** 返回按钮  */
    private ButtonIcon mGoBackBtn;

    /** 视频慢放 */
    private ButtonIcon mFlowBtn;

    /** 视频快进  */
    private ButtonIcon mFastBtn;

    /** 单帧播放按钮  */
    private ButtonIcon mStepBtn;

    /** 截图按钮 */
    private ButtonIcon mPictureBtn;

    /** 视频音量 */
    private ButtonIcon mSoundBtn;

    /** 显示播放时间  */
    private TextView mProgressTimeText;

    /** 显示播放视频时长  */
    private TextView mDurationTimeText;

    /** 显示视频播放速度  */
    private TextView mSpeedText;

    /** 截屏闪光  */
    private ImageView mFlashImageView;

    /**
     * Busy dialog for deletions. onResume creates it, deleteSelListChild and deleteSelRecord show
     * it, and the PROCESS_DATA message in ProcessHandler dismisses it.
     */
    private ProgressDialog mProgressDialog;

    /** ExpandableList当前所选中的分组ID  */
    private int mCurrGroupPos = -1;

    /** ExpandableList当前所选中的分组条目ID  */
    private int mCurrChildPos = -1;

    /**
     * Set when the user starts dragging the seek bar. After the drag ends, the next frame uses
     * currTime instead of the player clock and clears this flag, so one refresh is skipped after
     * each seek.
     */
    private boolean isDraging = false;

    /**
     * Last bar position reported by onProgressChanged; onStopTrackingTouch turns it into the seek
     * target.
     */
    private int currDragProgress = 0;

    /**
     * Index into playSpeeds, not a speed. Index 4 selects the x1 entry and is the value every
     * reset restores.
     */
    private int playSpeedIndex = 4;

    /**
     * Start and end of the clip as returned by getLocalRange, in the player's own time units.
     * Displayed times subtract times[0] and divide by 1000.
     */
    private long[] times= new long[2];

    /**
     * Speed steps sent to localPlayFF. getSpeedInfo labels the negative entries as fractions, so
     * -4 shows as x1/4. The entry 1 must stay at index 4 because that index is hard-coded
     * throughout.
     */
    private int[] playSpeeds=new int[]{-16,-8,-4,-2,1,2,4,8,16};

    /**
     * Name of the clip being played, relative to the record video directory. playStart does
     * nothing while it is empty.
     */
    private String mVideoPath="";

    /** 视频总时长 */
    private int mMediaDuration;

    /** 本地Media作为视频播放的数据信息  */
    private PlayVideoData mCurrPlayVideoData;

    /**
     * Shared updater that delivers frame and play-info callbacks. initDevice hands the same
     * instance to the media player.
     */
    private DataUpdater mDataUpdater;

    /**
     * True from the observer registration in onResume until the unregistration in onStop. Player
     * callbacks are ignored while it is false, and onResume reloads data only when it is false.
     */
    private boolean isRegist=false;

    /** 声音开启状态  */
    private boolean isOpenAudio=false;

    /** 是显示Group条目下带有分割线的GrideView,还是显示Group列表下所有媒体GridView  */
    private boolean isAllShowViews = true;

    /**
     * Media of a device group deleted by swipe, fetched again from the database before that
     * group's files are removed.
     */
    private List<MediaInfo> mGirdList = new ArrayList<MediaInfo>();

    /**
     * Together with dvrID, selects which records getRecordMediaInfos returns for a swipe-deleted
     * group.
     */
    private String devicename;
	
	private int dvrID;

    /**
     * Clip time per seek bar step: the duration divided by 10000, so progress 10000 corresponds to
     * the clip's end. A duration of 120000 gives 12.0, and progress 5000 then maps to 60000.
     */
    private float seekrate;

    /**
     * Player-clock position of the last seek, or 0 after a start or stop. Seek bar refreshes are
     * sent only once the clock is more than 500 past it.
     */
    private long currTime;

    private DevicesManager mDevicesManager;

    private DBhelper mDBhelper;

    /**
     * ProcessHandler created in initDevice. Deletions and UI refreshes are queued through it and
     * run on the thread whose looper it uses.
     */
    private Handler mHandler;

    private BeepManager mBeepManager;

    /**
     * Player singleton obtained in initDevice; every local playback call goes through it.
     */
    private SCMediaPlayer mSCMediaPlayer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates the layout. The child views are looked up through the activity later, in
     * onActivityCreated, once this view is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.picture_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The helpers must exist before the list views are wired. Both steps must run before
        // onResume, which uses the updater, the beep manager and the adapter.
        initDevice();
        initLocalPlayListView();
    }

    @Override
    public void onResume() {
        // The reload below runs only when the fragment is not registered, which is the first
        // resume after onStop or after creation. A resume while still registered just calls
        // through.
        if (isRegist) {
            super.onResume();
        } else {

            if (!isRegist) {
                mDataUpdater.registerObserver(this);
                isRegist = true;
            }
            mBeepManager.updatePrefs();
            // Reloads from the database and returns to the all-media grid with no tree selection,
            // dropping any selection held before the stop.
            getAllVideos();
            isAllShowViews = true;
            mCurrGroupPos = -1;
            mCurrChildPos = -1;
            showLocalPlayVideoViews();
            // Builds the player controls even though they are not displayed yet, because onStop
            // calls playStop, which touches the seek bar.
            showPlayRecordView();

            mPictureExpandableAdapter.notifyDataSetChanged();
            mLocalPlayVideoAdapter.notifyDataSetChanged();

    		// A new dialog, bound to the current activity, is created on every full resume.
    		mProgressDialog = new ProgressDialog(getActivity());
    		mProgressDialog.setMsgText(R.string.deleting_files);

            super.onResume();
        }
    }

    /**
     * @Title: getAllVideos
     * @Description: 从数据库加载所有本地视频
     */
    private void getAllVideos() {
        // The lists are refilled in place, so the list objects passed to the adapters'
        // constructors are kept. A null result from either query leaves its list empty.
        listGroups.clear();
        mMediaInfoList.clear();

        List<GroupInfo> lGroups = mDBhelper.loadLocalVideoData();
        List<MediaInfo> mediaInfoList = mDBhelper.getAllVideoMediaInfo();

        if (lGroups != null)
            listGroups.addAll(lGroups);
        if (mediaInfoList != null)
            mMediaInfoList.addAll(mediaInfoList);

    }

    /**
     * @Title: reShowLocalPlayVideoView
     * @Description: 重新显示当前选中条目的视频列表
     */
    private void reShowLocalPlayVideoView() {
        // Reloads the remembered child only if its group index is still in range after deletions.
        // Otherwise the selection is forgotten and the grid keeps its current contents.
        if (listGroups != null && listGroups.size() > mCurrGroupPos
                && mCurrGroupPos != -1 && mCurrChildPos != -1) {
            ChildInfo listChild = (ChildInfo) mPictureExpandableAdapter.getChild(mCurrGroupPos,
                    mCurrChildPos);
            showSelectLocalPlayVideoView(listChild.getMediaInfoList());
        } else {
            mCurrGroupPos = -1;
            mCurrChildPos = -1;
        }

        mDeviceListLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        // Unregistering first makes viewUpdate and viewInfoUpdate ignore late callbacks while
        // playback is torn down.
        if (isRegist) {
            mDataUpdater.unRegisterObserver(this);
            isRegist = false;
        }
        playStop();
        mLocalPlayContentLayout.removeAllViews();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The beep manager is created once in initDevice and released only here, not in onStop.
        if (mBeepManager != null) {
            mBeepManager.release();
        }
        super.onDestroy();
    }

    /**
     * @Title: initDevice
     * @Description: 初始化数据
     */
    private void initDevice() {
        // Each helper is created only if it is missing, so repeated calls keep the existing
        // instances.
        if (mHandler == null) {
            mHandler = new ProcessHandler(LocalPlayFragment.this);
        }
        if (mBeepManager == null) {
            mBeepManager = new BeepManager(getActivity(), true);
        }
        if (mDevicesManager == null) {
            mDevicesManager = DevicesManager.getInstance(getActivity());
        }
        if (mDBhelper == null) {
            mDBhelper = DBhelper.getInstance(getActivity());
        }
        if (mSCMediaPlayer==null) {
            mSCMediaPlayer=SCMediaPlayer.getInstance();
        }
        if (mDataUpdater==null) {
            // The player is given the same updater this fragment registers with in onResume.
            mDataUpdater=DataUpdater.getInstance();
            mSCMediaPlayer.setDataUpdater(mDataUpdater);
        }
    }

    /**
     * @Title: initLocalPlayListView
     * @Description: 初始化本地视频DB数据信息视图
     */
    private void initLocalPlayListView() {

        mDeviceListLayout = (FrameLayout) getActivity().findViewById(R.id.picture_list_layout);

        mLocalPlayExpandableListView = (SwipeMenuExpandableListView) getActivity()
                .findViewById(R.id.picture_list_expandble);

        // The adapter is given listGroups itself. Later code mutates that list in place and then
        // notifies the adapter.
        mPictureExpandableAdapter = new CustomExpandableAdapter(getActivity(), listGroups, 
                1);
        mLocalPlayExpandableListView.setAdapter(mPictureExpandableAdapter);

        // 初始化左滑隐藏出删除设置
        initSwipeMenuListView();

        // Remembers the tapped position for reShowLocalPlayVideoView and deleteSelListChild,
        // clears any edit selection, and fills the grid with that child's media. This also
        // switches deletes to single-child mode.
        mLocalPlayExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                    int childPosition, long id) {
                ChildInfo listChild = (ChildInfo) mPictureExpandableAdapter.getChild(groupPosition,
                        childPosition);
                mCurrGroupPos = groupPosition;
                mCurrChildPos = childPosition;

                cancelSel();
                mDeleteBtn.getTextView().setText(R.string.bt_delete);
                showSelectLocalPlayVideoView(listChild.getMediaInfoList());
                isAllShowViews = false;

                return false;
            }
        });

        mLocalPlayContentLayout = (LinearLayout) getActivity().findViewById(
                R.id.picture_items_content);
        // The delete/clear/cancel bar starts hidden. A long press in the grid shows it, and
        // onItemClick uses its visibility as the edit-mode flag.
        mPictureTool = (LinearLayout) getActivity().findViewById(R.id.picture_tool);
        mPictureTool.setVisibility(View.GONE);
        mDeleteBtn = (ButtonIconText) getActivity().findViewById(R.id.delete_picture);
        mDeleteBtn.setOnClickListener(btnOnClickListener);
        mClearBtn = (ButtonIconText) getActivity().findViewById(R.id.clear_picture);
        mClearBtn.setOnClickListener(btnOnClickListener);
        mCancelBtn = (ButtonIconText) getActivity().findViewById(R.id.cancel_picture);
        mCancelBtn.setOnClickListener(btnOnClickListener);

        // One prompt dialog is reused for both the delete-selected and the clear-all
        // confirmations.
        mPromptDialog = new PromptDialog(getActivity());

    }

    /**
     * Runs after the user confirms the prompt. The handler passes the prompt's message resource id
     * in arg1, and that id alone chooses between deleting the selected clips and clearing the
     * whole list. Any other id is ignored.
     */
    private void progressDialogOperation(int message) {

        if (message == R.string.msg_confirm_delete_file) {
            deleteSelRecord();
            mDeleteBtn.getTextView().setText(R.string.bt_delete);
        } else if (message == R.string.msg_delete_file_all) {
            deleteSelListChild();
            mPictureTool.setVisibility(View.GONE);
        }
    }

    /**
     * @Title: showLocalPlayVideoViews
     * @Description: 显示本地视频列表
     */
    private void showLocalPlayVideoViews() {
        // The grid view is inflated once and reused across resumes. Its adapter is built on
        // mMediaInfoList, so every later change to that list needs a notify.
        if (mLocalPlayVideosView == null) {

            mLocalPlayVideosView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.sel_picture_views, null,
                    true);

            mLocalPlayVideosGridView = (StickyGridHeadersGridView) mLocalPlayVideosView
                    .findViewById(R.id.picture_gridview);
            mLocalPlayVideoAdapter = new ImgVideoAdapter(getActivity(), mMediaInfoList, 1,
                    mLocalPlayVideosGridView);
            mLocalPlayVideosGridView.setAdapter(mLocalPlayVideoAdapter);

            mLocalPlayVideosGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    // Enters edit mode: shows the tool bar, resets the delete label count and
                    // switches the adapter to edit rendering.
                    mPictureTool.setVisibility(View.VISIBLE);
                    mDeleteBtn.getTextView().setText(R.string.bt_delete);
                    mLocalPlayVideoAdapter.setEdit(true);
                    return false;
                }
            });

            mLocalPlayVideosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // While the tool bar is shown, a tap toggles that clip's selection. Otherwise
                    // it opens the clip in the player.
                    if (mPictureTool.isShown()) {
                        MediaInfo mediaInfo = mMediaInfoList.get(position);
                        if (mediaInfo.isSelect()) {
                            mediaInfo.setSelect(false);
                        } else {
                            mediaInfo.setSelect(true);
                        }
                        // The label shows the running count; three selected clips give the delete
                        // text followed by (3).
                        int total = getAllSelViews();
                        if (total > 0) {
                            mDeleteBtn.getTextView().setText(
                                    getString(R.string.bt_delete) + "(" + total + ")");
                        } else {
                            mDeleteBtn.getTextView().setText(getString(R.string.bt_delete));
                        }
                        mLocalPlayVideoAdapter.notifyDataSetChanged();
                    } else {
                        // Opens the player in the content area and hides the tree until
                        // gobackShowPictures shows it again.
                        addPlayRecordView(position);
                        mDeviceListLayout.setVisibility(View.GONE);
                    }
                }
            });

        }

        mLocalPlayContentLayout.removeAllViews();
        // -1 by -1 is MATCH_PARENT on both axes, so the grid fills the content area.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -1);
        mLocalPlayContentLayout.addView(mLocalPlayVideosView, p);

    }

    /**
     * @Title: getAllSelViews
     * @Description: 获取选择删除/清除 的本地媒体个数
     * @return 已选中的个数
     */
    private int getAllSelViews() {
        // Scans only the current grid list, so selections are counted only among the clips now
        // shown.
        int total = 0;
        for (MediaInfo mediaInfo : mMediaInfoList) {
            if (mediaInfo.isSelect()) {
                total++;
            }
        }
        return total;
    }

    /**
     * @Title: showSelectLocalPlayVideoView
     * @Description: 根据选中的条目更新内容
     * @param dataList
     */
    private void showSelectLocalPlayVideoView(List<MediaInfo> dataList) {

        // Copies the given list into mMediaInfoList in the same order. deleteSelRecord relies on
        // this to remove by the same index from both lists. Null or empty input leaves the grid
        // empty.
        mMediaInfoList.clear();
        if (dataList != null && dataList.size() > 0) {
            mMediaInfoList.addAll(dataList);
        }
        mLocalPlayVideoAdapter.notifyDataSetChanged();

    }

    /**
     * @Title: cancelSel
     * @Description: 取消编辑状态，清除所有选择
     */
    private void cancelSel() {
        // Leaves edit rendering and clears every selection flag in the current list, so a later
        // delete starts with none selected.
        mLocalPlayVideoAdapter.setEdit(false);
        for (MediaInfo mediaInfo : mMediaInfoList) {
            if (mediaInfo.isSelect()) {
                mediaInfo.setSelect(false);
            }
        }
        mLocalPlayVideoAdapter.notifyDataSetChanged();
    }

    /**
     * @Title: deleteSelListChild
     * @Description: 清空当前列表中的所有视频
     */
    private void deleteSelListChild() {
    	mProgressDialog.show();
    	// Files and DB records are deleted in a task posted to the handler (the UI thread, where
    	// the lists may change). The empty message 0 (PROCESS_DATA) then dismisses the dialog and
    	// notifies both adapters.
    	mHandler.post(new Runnable() {
			public void run() {
				// 设置线程正在运行删除文件操作的标志
				mLocalPlayVideoAdapter.setDeleteThreadRunning(true);
		
				// All-media mode deletes every listed clip's record, snapshot image and video
				// file, then empties the tree and the grid entirely.
				if (isAllShowViews) {
		
					for (MediaInfo mediaInfo : mMediaInfoList) {
		
						mDBhelper.deleteRecord(mediaInfo.getDvrID(), mediaInfo.getVideoName());
		                AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir() + mediaInfo.getImageName());
                        AppUtil.deleteFile(ApplicationAttr.getRecordVideoDir() + mediaInfo.getVideoName());
		
					}
		
					listGroups.clear();
					mMediaInfoList.clear();
					mDBhelper.getAllVideoMediaInfo().clear();
					if (mHandler != null) {
						mHandler.sendEmptyMessage(PROCESS_DATA);
					}
		
				} else {
					// Single-child mode deletes the files of the child selected in the tree, then
					// removes that child, and also its group if it was the group's last child. It
					// relies on mCurrGroupPos and mCurrChildPos, which onChildClick sets.
					GroupInfo listGroup = listGroups.get(mCurrGroupPos);
					List<ChildInfo> listChilds = listGroup.getListChilds();
		
					for (MediaInfo mediaInfo : mMediaInfoList) {
		
						mDBhelper.deleteRecord(mediaInfo.getDvrID(), mediaInfo.getVideoName());
		                AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir() + mediaInfo.getImageName());
                        AppUtil.deleteFile(ApplicationAttr.getRecordVideoDir() + mediaInfo.getVideoName());
		
					}
		
					listChilds.remove(mCurrChildPos);
					if (listChilds.size() == 0) {
						listGroups.remove(mCurrGroupPos);
					}
		
					mMediaInfoList.clear();
					mDBhelper.getAllVideoMediaInfo().clear();
					if (mHandler != null) {
						mHandler.sendEmptyMessage(PROCESS_DATA);
					}
				}
		
				mLocalPlayVideoAdapter.setDeleteThreadRunning(false);
			}
		
			;
		});

    }

    /**
     * @Title: deleteSelRecord
     * @Description: 删除选中的视频
     */
    private void deleteSelRecord() {
    	mProgressDialog.show();
    	// As in deleteSelListChild, the work runs in a task posted to mHandler and ends with
    	// PROCESS_DATA, which dismisses the dialog.
    	mHandler.post(new Runnable() {
			public void run() {
				// 设置线程正在运行删除文件操作的标志
				mLocalPlayVideoAdapter.setDeleteThreadRunning(true);
		
				// All-media mode deletes each selected clip from storage, removes it from the grid
				// list and then from its tree child, dropping children and groups that become
				// empty.
				if (isAllShowViews) {
					int size = mMediaInfoList.size();
					for (int i = 0; i < size; i++) {
						MediaInfo mediaInfo = mMediaInfoList.get(i);
						if (mediaInfo.isSelect()) {
		
							mDBhelper.deleteRecord(mediaInfo.getDvrID(), mediaInfo.getVideoName());
		                    AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir() + mediaInfo.getImageName());
                            AppUtil.deleteFile(ApplicationAttr.getRecordVideoDir() + mediaInfo.getVideoName());
		
							mMediaInfoList.remove(i);
							// In the all-media view, each MediaInfo's copy is looked up in the
							// expandable tree, as earlier removals shift the indices stored at load.
							// The tree entry goes away when its list empties.
							int[] pos = GroupInfo.findMediaPosition(listGroups, mediaInfo);
							GroupInfo listGroup = listGroups.get(pos[0]);
							List<ChildInfo> listChilds = listGroup.getListChilds();
							List<MediaInfo> dataList = listChilds.get(pos[1]).getMediaInfoList();
							dataList.remove(dataList.indexOf(mediaInfo));
							// Stepping i and size back revisits the index that now holds the next
							// clip. With clips 0 and 1 selected, i=0 removes clip 0, the loop
							// returns to index 0 and removes the former clip 1.
							i--;
							size--;
		
							// A child with no clips left is dropped, and then a group with no
							// children left.
							if (dataList.size() == 0) {
								listChilds.remove(pos[1]);
							}
							if (listChilds.size() == 0) {
								listGroups.remove(pos[0]);
							}
						}
					}
					if (mHandler != null) {
						mHandler.sendEmptyMessage(PROCESS_DATA);
					}
				} else {
					// Single-child mode: mMediaInfoList is an in-order copy of this child's list,
					// so index i names the same clip in both lists and the clip is removed from
					// both together.
					GroupInfo listGroup = listGroups.get(mCurrGroupPos);
					List<ChildInfo> listChilds = listGroup.getListChilds();
					List<MediaInfo> dataList = listChilds.get(mCurrChildPos).getMediaInfoList();
					int size = mMediaInfoList.size();
					boolean isDelFirstMediaInfo = false;
					for (int i = 0; i < size; i++) {
						MediaInfo mediaInfo = mMediaInfoList.get(i);
						if (mediaInfo.isSelect()) {
		                    if (i == 0) {
		                        isDelFirstMediaInfo = true;
		                    }
							mDBhelper.deleteRecord(mediaInfo.getDvrID(), mediaInfo.getVideoName());
		                    AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir() + mediaInfo.getImageName());
                            AppUtil.deleteFile(ApplicationAttr.getRecordVideoDir() + mediaInfo.getVideoName());
		
		
							mMediaInfoList.remove(i);
							dataList.remove(i);
							i--;
							size--;
						}
					}
		            // 删除了第一个元素时，用剩余列表的第一个元素作为分组条目的预览图片
		            if (isDelFirstMediaInfo) {
		                // If every clip was deleted there is no replacement preview, and the child
		                // itself is removed below.
		                if (mMediaInfoList.size() > 0) {
		                    MediaInfo mediaInfo = mMediaInfoList.get(0);
		                    ChildInfo listChild = listChilds.get(mCurrChildPos);
		                    listChild.setImageName(mediaInfo.getImageName());
		                }
		            }
		
					// Pruning uses the stored tree positions, so it must come after all clips are
					// processed.
					if (dataList.size() == 0) {
						listChilds.remove(mCurrChildPos);
					}
					if (listChilds.size() == 0) {
						listGroups.remove(mCurrGroupPos);
					}
					if (mHandler != null) {
						mHandler.sendEmptyMessage(PROCESS_DATA);
					}
				}
		
				mLocalPlayVideoAdapter.setDeleteThreadRunning(false);
			}
		
			;
		});
	
    }

    /**
     * @Title: refreshUIAfterDel
     * @Description: 删除后刷新列表
     */
    private void refreshUIAfterDel() {
        // Both adapters are notified because every delete path edits both the tree list and the
        // grid list.
        mPictureExpandableAdapter.notifyDataSetChanged();
        mLocalPlayVideoAdapter.notifyDataSetChanged();
    }

    /**
     * @Title: showPlayRecordView
     * @Description: 初始化播放单个视频控件区域
     */
    private void showPlayRecordView() {
        // Inflated once. All the controls share btnOnClickListener, which dispatches by view id.
        if (mPlayRecordView == null) {
            mPlayRecordView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.localplay_video_view, null, true);

            mVideoViewLayout = (FrameLayout) mPlayRecordView.findViewById(R.id.video_view_layout);

            mGoBackBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.goback_btn);
            mGoBackBtn.setOnClickListener(btnOnClickListener);


            mPasueBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_pause_btn);
            mPasueBtn.setOnClickListener(btnOnClickListener);

            mPlayBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_play_btn);
            mPlayBtn.setOnClickListener(btnOnClickListener);

            mStopBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_stop_btn);
            mStopBtn.setOnClickListener(btnOnClickListener);

            mFlowBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_flow_btn);
            mFlowBtn.setOnClickListener(btnOnClickListener);

            mFastBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_fast_btn);
            mFastBtn.setOnClickListener(btnOnClickListener);

            mStepBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_next_frame_btn);
            mStepBtn.setOnClickListener(btnOnClickListener);

            mPictureBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_capture_btn);
            mPictureBtn.setOnClickListener(btnOnClickListener);

            mSoundBtn = (ButtonIcon) mPlayRecordView.findViewById(R.id.localplay_sound_btn);
            mSoundBtn.setOnClickListener(btnOnClickListener);

            mFlashImageView = (ImageView) mPlayRecordView.findViewById(R.id.flash_image);

            mProgressTimeText = (TextView) mPlayRecordView
                    .findViewById(R.id.localplay_progresstime_text);
            mDurationTimeText = (TextView) mPlayRecordView
                    .findViewById(R.id.localplay_durationtime_text);
            mSpeedText = (TextView) mPlayRecordView.findViewById(R.id.localplay_speed_text);

            mSeekbar = (SeekBar) mPlayRecordView.findViewById(R.id.localplayseekbar);
            mSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);

            mGLView = (OpenGLSurfaceView) mPlayRecordView.findViewById(R.id.video_view);

            mGLView.setRenderDevice(0, 0);
        }
    }

    /**
     * Shows the player in place of the grid and starts the clip at position. A fresh PlayVideoData
     * holds the clip's device name, channel and dvr id for snapshots, plus the play state flags.
     */
    private void addPlayRecordView(int position){
        mLocalPlayContentLayout.removeAllViews();
        mLocalPlayContentLayout.addView(mPlayRecordView);

        mCurrPlayVideoData=new PlayVideoData();

        MediaInfo mediaInfo=mMediaInfoList.get(position);
        mCurrPlayVideoData.setDeviceName(mediaInfo.getDeviceName());
        mCurrPlayVideoData.setChannel(mediaInfo.getChannel());
        mCurrPlayVideoData.setDvrId(mediaInfo.getDvrID());

        // Only the file name is kept; playStart prepends the record directory.
        mVideoPath=mediaInfo.getVideoName();

        playStart();
    }

    /**
     *
     * @Title: resetPlaySpeed
     * @Description: 重置播放速度为x1
     */
    private void resetPlaySpeed(){
        // Returns the player to x1 and, if the user turned sound on, unmutes it, because the other
        // speeds run muted.
        playSpeedIndex=4;
        mSCMediaPlayer.localPlayFF(playSpeeds[playSpeedIndex]);
        if (isOpenAudio) {
            mSCMediaPlayer.localPlayMute(0);
        }

        mSpeedText.setText(getSpeedInfo(playSpeedIndex));
    }

    /**
     * @Title: getSpeedInfo
     * @Description: 获取当前速度
     * @return 速度文字
     */
    private String getSpeedInfo(int multiple) {

        // Maps a playSpeeds index to its label. Index 4 gives x1, and any index outside 0 to 8
        // gives an empty label.
        String strPeed="";
        if (multiple==0) {
            strPeed="x1/16";
        }else if (multiple==1) {
            strPeed="x1/8";
        }else if (multiple==2) {
            strPeed="x1/4";
        }else if (multiple==3) {
            strPeed="x1/2";
        }else if (multiple==4) {
            strPeed="x1";
        }else if (multiple==5) {
            strPeed="x2";
        }else if (multiple==6) {
            strPeed="x4";
        }else if (multiple==7) {
            strPeed="x8";
        }else if (multiple==8) {
            strPeed="x16";
        }
        return strPeed;
    }

    /**
     *
     * @Title: setSound
     * @Description: 开启或关闭声音
     */
    private void setSound() {

        // Works only after a clip has been started. The mute call is made only at x1; at other
        // speeds only the flag and icon change, and resetPlaySpeed or videoPlayFF apply the flag
        // when speed returns to x1. Argument 0 unmutes and 1 mutes.
        if (mCurrPlayVideoData.isPlayed()) {
            if (!isOpenAudio) {
                isOpenAudio = true;

                if (playSpeedIndex==4) {
                    mSCMediaPlayer.localPlayMute(0);
                }

                mSoundBtn.getIcon().setImageResource(R.drawable.localplay_sound_open);
            } else {
                isOpenAudio = false;
                if (playSpeedIndex==4) {
                    mSCMediaPlayer.localPlayMute(1);
                }

                mSoundBtn.getIcon().setImageResource(R.drawable.localplay_sound_close);
            }
        }
    }

    /**
     * 返回显示视频列表界面
     * @Title: gobackShowPictures
     */
    private void gobackShowPictures() {

        // Stops playback if a clip is running, then restores the tree and the grid. The grid
        // reloads the remembered tree child if there is one.
        if (mCurrPlayVideoData.isPlayed()) {
            playStop();
        }

        mDeviceListLayout.setVisibility(View.VISIBLE);

        mLocalPlayContentLayout.removeAllViews();

        reShowLocalPlayVideoView();

        mLocalPlayContentLayout.addView(mLocalPlayVideosView);
    }

    /**
     *
     * @Title: playPause
     * @Description: 视频播放暂停
     */
    private void playPause() {

        // Pauses only a running clip that is not already paused, and shows the pause text in the
        // speed label.
        if (mCurrPlayVideoData.isPlayed() && !mCurrPlayVideoData.isPause()) {
            mSCMediaPlayer.localPlayPause();
            mCurrPlayVideoData.setPause(true);
            mSpeedText.setText(R.string.msg_pause);
        }
    }

    /**
     *
     * @Title: playResume
     * @Description: 恢复播放
     */
    private void playResume() {

        // A stopped clip is started again from the beginning using the kept mVideoPath. A paused
        // clip, including one paused by a non-x1 speed or a single step, is reset to x1 before it
        // resumes.
        if (!mCurrPlayVideoData.isPlayed()) {
            mCurrPlayVideoData.setStop(false);
            playStart();
        } else {

            if (mCurrPlayVideoData.isPause()) {
                resetPlaySpeed();

                mSCMediaPlayer.localPlayResume();
                mCurrPlayVideoData.setPlayed(true);
                mCurrPlayVideoData.setStop(false);
                mCurrPlayVideoData.setPause(false);
                if (isOpenAudio) {
                    mSCMediaPlayer.localPlayMute(0);
                    mSoundBtn.getIcon().setImageResource(R.drawable.localplay_sound_open);

                }
            }
        }
    }

    /**
     * Marks the clip stopped first, so refreshSeekBar drops any queued updates, and zeroes the
     * bar. The player is stopped, the view cleared and the keep-screen-on flag released only if a
     * clip was started. With no clip, as can happen from onStop, only the bar is reset.
     */
    private void playStop(){
        if (mCurrPlayVideoData!=null) {
            mCurrPlayVideoData.setStop(true);
        }
        currTime=0;
        mSeekbar.setProgress(0);
        if (mCurrPlayVideoData!=null && mCurrPlayVideoData.isPlayed()) {
            resetPlaySpeed();

            mSCMediaPlayer.localStop();
            mGLView.setClearFlag(true);
            mCurrPlayVideoData.setPlayed(false);

            keepScreenOn(false);
            playSpeedIndex=4;
        }

    }

    /**
     * Starts the clip named by mVideoPath; with an empty path only the bar is reset. A positive
     * result from localStart counts as success: the screen is kept on and the time range is read.
     * Any other result shows a play-failure toast. mCurrPlayVideoData must already be set.
     */
    private void playStart(){
        currTime=0;
        mSeekbar.setProgress(0);

        if (mVideoPath != null && !mVideoPath.equals("")) {
            mGLView.setClearFlag(false);

            String path = ApplicationAttr.getRecordVideoDir()+mVideoPath;

            int result=mSCMediaPlayer.localStart(path);
            if (result > 0) {
                isOpenAudio = false;
                mCurrPlayVideoData.setPlayed(true);
                keepScreenOn(true);
                mCurrPlayVideoData.setPause(false);
                mCurrPlayVideoData.setStop(false);

                // Starting muted matches isOpenAudio being reset to false above, so the sound icon
                // and the player agree.
                mSCMediaPlayer.localPlayMute(1);
                mSoundBtn.getIcon().setImageResource(R.drawable.localplay_sound_close);
                processPlaySuccess();
                
            }else {
            	CustomToast.makeText(getActivity(), getString(R.string.play_fail), CustomToast.LENGTH_LONG, 0).show();
            }

            mGLView.setVisibility(View.VISIBLE);
        }


    }

    /**
     * @param isFast 是否为快进功能
     * @Title: videoPlayFF
     * @Description: 视频快进/慢放
     * @return 当前速度
     */
    private String videoPlayFF(boolean isFast) {

        // Moves playSpeedIndex by one step. From 4 (x1), a fast press goes to 5, sends 2 and
        // returns x2. Past either end the index stays unchanged and the end label is returned. The
        // end speed is sent again only if a single step had frozen playback; for example, a step
        // at x16 followed by a fast press sends 16 again. With no clip started the label is empty.
        String strSpeed="";
        if (mCurrPlayVideoData.isPlayed()) {
            int multiple=playSpeedIndex;
            if (isFast) {
                multiple++;
            }else {
                multiple--;
            }
            if (-1<multiple && multiple<playSpeeds.length) {
                playSpeedIndex=multiple;

                mSCMediaPlayer.localPlayFF(playSpeeds[multiple]);

                // Sound plays only at x1 with audio switched on; every other speed is muted.
                if (isOpenAudio && playSpeedIndex==4) {
                    mSCMediaPlayer.localPlayMute(0);
                }else {
                    mSCMediaPlayer.localPlayMute(1);
                }

                strSpeed=getSpeedInfo(multiple);
            }else if(multiple>=playSpeeds.length){
                strSpeed=getSpeedInfo(playSpeeds.length-1);
                if (mCurrPlayVideoData.isSingleFrame()) {
                    mSCMediaPlayer.localPlayFF(playSpeeds[playSpeeds.length-1]);
                    mCurrPlayVideoData.setSingleFrame(false);
                }
            }else if(multiple<0){
                strSpeed=getSpeedInfo(0);
                if (mCurrPlayVideoData.isSingleFrame()) {
                    mSCMediaPlayer.localPlayFF(playSpeeds[0]);
                    mCurrPlayVideoData.setSingleFrame(false);
                }
            }

            // Any result other than x1, including an out-of-range press, marks the clip paused, so
            // a later Play goes through playResume and resets it to x1.
            if (multiple!=4) {
                mCurrPlayVideoData.setPause(true);
            }else {
                mCurrPlayVideoData.setPause(false);
            }
        }
        return strSpeed;
    }

    /**
     * 截屏
     * @Title: doSnapCapture
     */
    private void doSnapCapture() {

        // Needs a started clip and external storage; without storage only a toast is shown.
        if (mCurrPlayVideoData.isPlayed()) {
            if (AppUtil.existSDCard()) {
            	// 播放一段提示音并且有震动
            	mBeepManager.playBeepSoundAndVibrate();
				
				String imagepath = AppUtil.getMediaFileName("IMAGE", "");

                final String path=ApplicationAttr.getSnapshotImageDir()+imagepath;
            	// The snapshot is written on a new thread using the full path, while the database
            	// row stores only the file name.
            	new Thread(){
            		@Override
            		public void run() {
            			SCDevice.snapshot(0, 0, path, 0);
            			super.run();
            		}
            	}.start();

            	// the record's channel is stored 1-based, savePicture takes it 0-based
            	mDBhelper.savePicture(mCurrPlayVideoData.getDeviceName(),
            			mCurrPlayVideoData.getChannel() - 1, imagepath,
            			String.valueOf(Calendar.getInstance().getTimeInMillis()),
            			mCurrPlayVideoData.getDvrId());
            	
            	// The flash overlay fades from full to 0.1 alpha over 300 ms and hides itself when
            	// the animation ends. PROCESS_FLASH_IMAGE, sent 1000 ms later, hides it again if
            	// it is still visible.
            	mFlashImageView.setVisibility(View.VISIBLE);
				AlphaAnimation animation = new AlphaAnimation(1.0f, 0.1f);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mFlashImageView.setVisibility(View.GONE);
					}
				});
				animation.setDuration(300);
				mFlashImageView.setAnimation(animation);
				animation.start();
            	CustomToast.makeText(getActivity(), getString(R.string.msg_screenshot_save_succeed), CustomToast.LENGTH_LONG, 0).show();
            	if (mHandler != null) {
					mHandler.sendEmptyMessageDelayed(PROCESS_FLASH_IMAGE, 1000);
				}
            }else {
            	CustomToast.makeText(getActivity(), getString(R.string.no_sdcard), CustomToast.LENGTH_LONG, 0).show();
            }
        }
    }

    /**
     * Advances one frame with sound forced off, shows the single-frame text, and marks the clip
     * paused and single-frame. Play or a speed press leaves this state.
     */
    private void playStep() {
        if (mCurrPlayVideoData.isPlayed()) {
            mSCMediaPlayer.localPlayMute(1);
            mSoundBtn.getIcon().setImageResource(R.drawable.localplay_sound_close);
            mSCMediaPlayer.localPlayStep();
            mSpeedText.setText(R.string.msg_sing_fram);
            mCurrPlayVideoData.setPause(true);
            mCurrPlayVideoData.setSingleFrame(true);
        }
    }

    /**
     * 新的一帧到达时刷新进度条并绘制画面
     */
    @Override
    public void viewUpdate(int dvrId, int channel, long flag) {
        // Ignored once onStop has cleared isRegist, so frames that arrive after unregistering
        // neither move the bar nor draw.
        if (isRegist) {
        	// 更新播放中的seekBar
			startTimeBarRefreshThread();
            // mGLView exists only after showPlayRecordView has run in onResume.
            if (mGLView!=null) {
                mGLView.DrawFrame();
            }
            
		}
    }

    /**
     * 播放结束时通知停止播放
     */
    @Override
    public void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel, long flag) {
        if (isRegist) {
            // Only the end-of-media event is acted on. The stop is sent as a message, so playStop
            // runs on the handler's thread rather than on the caller's.
            if (type==PlayInfo.PlayMsgMediaEnd.getValue() && mHandler!=null) {
                mHandler.sendEmptyMessage(LOCALPLAY_STOP);
            }
        }
    }

    /**
     * 视频播放的当前进播放时长处理
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {

        // Position shown in the time label during any progress change, in the milliseconds that
        // formatTime expects.
        int time=0;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // 如果时间轴正在拖动
            if (mCurrPlayVideoData.isDragingTimeBar() && mCurrPlayVideoData.isPlayed()) {
                // Turns bar progress back into player time. With seekrate 12.0 and progress 5000,
                // 12.0*5000*1000 = 60000000 past times[0]. currTime keeps this value, so later
                // refreshes wait until the clock passes it.
                currTime = (long) (seekrate * currDragProgress * 1000) + times[0];
                // 跳转并恢复播放
                mSCMediaPlayer.localSeek(currTime);
                // Playback resumes after the seek. resetPlaySpeed then returns to x1, since the
                // drag paused the player at whatever speed was set.
                mSCMediaPlayer.localPlayResume();
                resetPlaySpeed();
                // 设置停止拖动
                mCurrPlayVideoData.setDragingTimeBar(false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // 如果视频已经在播放状态
            if (mCurrPlayVideoData.isPlayed()) {
                // 设置时间轴为拖动状态
                mCurrPlayVideoData.setDragingTimeBar(true);
                // 暂停播放
                mSCMediaPlayer.localPlayPause();
                isDraging = true;
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also runs for the programmatic setProgress in refreshSeekBar, since fromUser is not
            // checked. Progress 5000 with seekrate 12.0 shows 00:01:00.
            currDragProgress = progress;
            time = (int) (seekrate * currDragProgress);
            mProgressTimeText.setText(formatTime(time));
        }
    };

    /**
     * Dispatches every button of the edit bar and of the player by view id.
     */
    View.OnClickListener btnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.delete_picture) {
                // Delete asks for confirmation only when at least one clip is selected, and Clear
                // only when the grid has clips. The prompt reports back to mHandler with
                // PROGRESS_DATA.
                if (mMediaInfoList.size() > 0 && getAllSelViews() > 0) {
                    mPromptDialog.setDialogInfo(R.string.title_delete_file,
                            R.string.msg_confirm_delete_file, R.string.bt_delete,
                            R.string.bt_cancel, PROGRESS_DATA, false, mHandler);
                    mPromptDialog.show();
                }
            } else if (v.getId() == R.id.clear_picture) {
                if (mMediaInfoList.size() > 0) {
                    mPromptDialog.setDialogInfo(R.string.title_delete_file,
                            R.string.msg_delete_file_all, R.string.bt_delete,
                            R.string.bt_cancel, PROGRESS_DATA, false, mHandler);
                    mPromptDialog.show();
                }
            } else if (v.getId() == R.id.cancel_picture) {
                cancelSel();
                mPictureTool.setVisibility(View.GONE);
            } else if (v.getId() == R.id.goback_btn) {
                gobackShowPictures();
            } else if (v.getId() == R.id.localplay_capture_btn) {
                doSnapCapture();
            } else if (v.getId() == R.id.localplay_flow_btn){
                // Slow and fast show the label that videoPlayFF returns, which is empty when no
                // clip has been started.
                String strSpeed=videoPlayFF(false);
                mSpeedText.setText(strSpeed);
            }else if (v.getId() == R.id.localplay_fast_btn){
                String strSpeed=videoPlayFF(true);
                mSpeedText.setText(strSpeed);
            }else if (v.getId() == R.id.localplay_sound_btn) {
                setSound();
            } else if (v.getId() == R.id.localplay_next_frame_btn) {
                playStep();
            }else if (v.getId() == R.id.localplay_stop_btn){
                playStop();
            }else if (v.getId() == R.id.localplay_pause_btn){
                playPause();
            }else if(v.getId() == R.id.localplay_play_btn){
                playResume();
            }
        }

    };

    /**
     * Message codes for ProcessHandler. They must all differ because one switch dispatches them.
     * PROGRESS_DATA (prompt confirmed) and PROCESS_DATA (delete finished) differ by one letter.
     */
    private static final int LOCALPLAY_STOP=404;

    private static final int PROGRESS_DATA =0x1f6 ;// 针对文件删除操作的确认处理

    private static final int PROCESS_DATA = 0;

    private static final int PROCESS_FLASH_IMAGE = 130;

    private static final int REFRESH_SEEKBAR=403;

    /**
     * Thresholds in milliseconds for formatTime: below the first only seconds vary, below the
     * second minutes and seconds vary.
     */
    private int microSeconds = 60000;  // 1分钟
    private int microMinutes = 3600000;  // 1小时

    /**
     * Holds the fragment weakly, so queued messages do not keep it alive. Every action triggered
     * by a message runs on the thread whose looper created this handler.
     */
    static class ProcessHandler extends Handler {

        WeakReference<LocalPlayFragment> mWeakReference;

        public ProcessHandler(LocalPlayFragment localPlayFragment) {

            // 以弱引用持有Fragment
            mWeakReference = new WeakReference<LocalPlayFragment>(localPlayFragment);

        }

        @Override
        public void handleMessage(Message msg) {

            // 获取当前Handler对应类
            LocalPlayFragment mLocalPlayFragment=mWeakReference.get();

            switch (msg.what) {
                // The bundle carries the timestamp computed in startTimeBarRefreshThread.
                case REFRESH_SEEKBAR:// 带当前时间进度的Seebar刷新处理

                    // 刷新Seekbar当前播放时间
                    mLocalPlayFragment.refreshSeekBar(msg.getData());
                    break;
                case LOCALPLAY_STOP:// 播放结束处理部分

                    // End of media stops playback the same way the Stop button does.
                    mLocalPlayFragment.playStop();
                    break;
                case PROGRESS_DATA: // 确认删除后执行删除操作

                    mLocalPlayFragment.progressDialogOperation(msg.arg1);
                    break;
                // Ends a confirmed delete: hides the busy dialog if it is open and refreshes both
                // lists.
                case PROCESS_DATA: //删除DB数据结束后的处理
                    if (mLocalPlayFragment.mProgressDialog.isShowing()) {
                        mLocalPlayFragment.mProgressDialog.dismiss();
                    }

                    mLocalPlayFragment.refreshUIAfterDel();
                    break;
                case PROCESS_FLASH_IMAGE: //截屏后的显示
                	// Hides the flash overlay if the animation listener has not already done so.
                	if (mLocalPlayFragment.mFlashImageView.isShown()
          					|| mLocalPlayFragment.mFlashImageView.getVisibility() == View.VISIBLE) {
                    	mLocalPlayFragment.mFlashImageView.setVisibility(View.GONE);
                    }
                    break;
                // Swipe deletions end here. They show no busy dialog, so only the lists are
                // refreshed.
                case 185: // 左滑删除结束后的处理
                    mLocalPlayFragment.refreshUIAfterDel();
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * 刷新播放文件当前播放时间进度
     * @param data 包含当前播放时间的数据
     */
    private void refreshSeekBar(Bundle data) {
        // Updates are dropped once playStop has set the stop flag. The bar position is the time
        // divided by seekrate, so 60000 / 12.0 = 5000, and it is set only when it differs from the
        // current progress.
        if (!mCurrPlayVideoData.isStop()) {
            int timestamp = data.getInt("timestamp");
            mProgressTimeText.setText(formatTime(timestamp));
            float currentProgress = timestamp / seekrate;
            if ((currentProgress) != mSeekbar.getProgress()) {
                mSeekbar.setProgress((int) currentProgress);
            }
        }
    }

    private void processPlaySuccess() {

        // A null range keeps the previous times values. The duration is the span divided by 1000:
        // times of 1000000 and 121000000 give 120000, shown as 00:02:00, with seekrate 12.0.
        ArrayList<Long> arrayList=mSCMediaPlayer.getLocalRange();
        if (arrayList!=null) {
            times[0]=arrayList.get(0);
            times[1]=arrayList.get(1);
        }

        // 统计视频播放总时长
        long duration = (times[1] - times[0]) / 1000;
        mMediaDuration = (int) duration;
        seekrate = mMediaDuration / (float) 10000;
        mDurationTimeText.setText(formatTime(mMediaDuration));

    }

    /**
     * 时间转换输出格式为00:00:00
     * @param microTime 毫秒数
     * @return 格式化后的时间
     */
    private String formatTime(int microTime) {
        // Formats milliseconds as hh:mm:ss with zero padding, and zero or negative input as all
        // zeros. For example, 9000 gives 00:00:09, 75000 gives 00:01:15 and 3725000 gives
        // 01:02:05.
        String s = "";
        if (microTime<=0) {
            s="00:00:00";
        }else if (microTime<microSeconds) {
            int second=microTime/1000;
            if(second<10){
                s="00:00:0"+second;
            }else {
                s="00:00:"+second;
            }
        }else if (microTime<microMinutes) {
            int time=microTime/1000;
            int minute=time/60;
            int second=time%60;
            String minuteStm, secondStm;
            if(minute<10)
                minuteStm = "0"+minute;
            else
                minuteStm = String.valueOf(minute);
            if(second<10)
                secondStm = "0"+second;
            else
                secondStm = String.valueOf(second);

            s = "00:"+minuteStm+":"+secondStm;
        }else {
            int time=microTime/1000;
            int hour=time/(3600);
            // Hours are not capped; a count above 99 simply prints more digits.
            int remainMinutes=time-(hour*3600);
            int minute=remainMinutes/60;
            int second=remainMinutes%60;
				String hourStm, minuteStm, secondStm;
            if (hour < 10)
                hourStm = "0"+hour;
				else
                hourStm = String.valueOf(hour);
            if(minute<10)
                minuteStm = "0"+minute;
            else
                minuteStm = String.valueOf(minute);
            if(second<10)
                secondStm = "0"+second;
            else
                secondStm = String.valueOf(second);

				s = hourStm + ":" + minuteStm + ":" + secondStm;
        }
        return s;
    }

    /**
     * 刷新播放文件进度条
     */
    public void startTimeBarRefreshThread() {

        // Runs for each frame, and reports progress only for a clip that has been started, is not
        // stopped and is not being dragged.
        if (mCurrPlayVideoData !=null && !mCurrPlayVideoData.isStop() && !mCurrPlayVideoData.isDragingTimeBar() && mCurrPlayVideoData.isPlayed()) {

            long timestampTemp;
            // Right after a drag, the first frame uses the seek target instead of the player
            // clock. The condition below then fails and clears isDraging, so one update is
            // skipped.
            if (!isDraging) {
                timestampTemp = mSCMediaPlayer.getLocalTime();
            } else {
                timestampTemp = currTime;
            }
            int timestamp = 0;
            if (timestampTemp == 0) {
                timestamp = 0;
            } else {
                // Converts player time into the offset formatTime expects. A zero clock shows as 0
                // rather than a negative offset.
                timestamp = (int) ((timestampTemp - times[0]) / 1000);
            }

            // An update is sent only when the clock is more than 500 units past currTime, so after
            // a seek, frames at or near the seek target send nothing.
            if ((!isDraging && timestampTemp >= currTime)
                    && (timestampTemp - currTime > 500)) {

                if (mHandler!=null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = REFRESH_SEEKBAR;
                    Bundle data = new Bundle();
                    data.putInt("timestamp", timestamp);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }

            } else {
                isDraging = false;
            }

        }

        }

    /**
     * Builds a swipe menu with one item, so index 0 is the only menu action handled below.
     */
    private void initSwipeMenuListView() {
        // 实例化创建器实例，拟定右边滑入时出现的菜单组件布局
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // 创建删除按钮菜单条目
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // 设置删除按钮背景色
                deleteItem.setBackground(R.color.del_btn_bg_color);
                // 设置删除按钮的宽度（选项值由dimens.xml中定义）
                deleteItem.setWidth(getResources().getDimensionPixelOffset(
                        R.dimen.x40));
                // 设定删除按钮的标题
                deleteItem.setTitle(R.string.bt_delete);
                // 设置删除按钮标题颜色
                deleteItem.setTitleColor(getResources().getColor(R.color.white));
                // 设置删除按钮标题字体大小
                deleteItem.setTitleSize(15);
                // 添加上该菜单
                menu.addMenuItem(deleteItem);
            }
        };

        // 设置创建器
        mLocalPlayExpandableListView.setMenuCreator(creator);

        // 设置菜单项点击监听器
        mLocalPlayExpandableListView.setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int groupPosition, final int childPosition, SwipeMenu menu,
                                        final boolean isGroup, int index) {
                switch (index) {
                    case 0:
                        // The deletion runs as a task posted to mHandler and ends with message
                        // 185, which refreshes both adapters.
                        mHandler.post(new Runnable() {
                            public void run() {
                                // 设置线程正在运行删除文件操作的标志
                                mLocalPlayVideoAdapter.setDeleteThreadRunning(true);

                                // Group swipe: every record for the group's device name and dvr id
                                // is fetched from the database and deleted along with its files.
                                // If the database is not open or the name is empty, mGirdList
                                // keeps its earlier cleared contents and only the tree entry is
                                // removed.
                                if (isGroup) {      // 删除分组操作
                                    GroupInfo listGroup = listGroups.get(groupPosition);

                                    devicename = listGroup.getDeviceName();
                                    dvrID = listGroup.getDvrId();

                                    if (mDBhelper != null && mDBhelper.getSqlDB()!=null && !devicename.equals("")) {
                                        mGirdList = mDBhelper.getRecordMediaInfos(getActivity(), devicename, dvrID);
                                    }

                                    for (MediaInfo mediaInfo : mGirdList) {

										mDBhelper.deleteRecord(
												mediaInfo.getDvrID(),
												mediaInfo.getVideoName());
                                        AppUtil.deleteFile(
                                                ApplicationAttr.getSnapshotImageDir() + mediaInfo.getImageName());
	                                    AppUtil.deleteFile(
	                                    		ApplicationAttr.getRecordVideoDir()
	                                    				+ mediaInfo.getVideoName());

                                    }

                                    mGirdList.clear();
                                    listGroups.remove(groupPosition);
                                    mMediaInfoList.clear();
                                    mDBhelper.getAllImageMediaInfo().clear();
                                    if (mHandler != null) {
                                        mHandler.sendEmptyMessage(185);
                                    }

                                } else {            // 删除分组下面的某一项操作
                                    // Child swipe: deletes the child's clips, removes the child
                                    // and then its group if it is left empty. In both branches the
                                    // grid list is cleared, so the grid shows nothing until
                                    // another child is picked.
                                    GroupInfo listGroup = listGroups.get(groupPosition);
                                    List<ChildInfo> listChilds = listGroup.getListChilds();

                                    for (MediaInfo mediaInfo : listChilds.get(childPosition).getMediaInfoList()) {

										mDBhelper.deleteRecord(
												mediaInfo.getDvrID(),
												mediaInfo.getVideoName());
                                        AppUtil.deleteFile(
                                                ApplicationAttr.getSnapshotImageDir() + mediaInfo.getImageName());
	                                    AppUtil.deleteFile(
	                                    		ApplicationAttr.getRecordVideoDir()
	                                    				+ mediaInfo.getVideoName());

                                    }

                                    listChilds.remove(childPosition);
                                    if (listChilds.size() == 0) {
                                        listGroups.remove(groupPosition);
                                    }
                                    mMediaInfoList.clear();
                                    mDBhelper.getAllImageMediaInfo().clear();
                                    if (mHandler != null) {
                                        mHandler.sendEmptyMessage(185);
                                    }

                                }

                                mLocalPlayVideoAdapter.setDeleteThreadRunning(false);
                            }
                        });

                }
            }
        });

    }
    
    /**
     * Adds or clears the window's keep-screen-on flag. Without an attached activity or window,
     * nothing happens.
     */
    private void keepScreenOn(boolean isKeepScreenOn){
    	if (isKeepScreenOn) {
            if (getActivity()!=null) {
            	if (getActivity().getWindow()!=null) {
            		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
        }else {
        	if (getActivity()!=null) {
            	if (getActivity().getWindow()!=null) {
            		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
    }

}
