/*
 * Shows one row per device that has local recordings, with the device name, its address and port,
 * and how many videos are stored. The rows are reloaded from the database on every resume. Tapping
 * a row opens RecordGridActivity for that device's name and ID, and swiping a row shows a delete
 * button. Deleting queries the device's media from the database, then a background thread removes
 * each record, video file and snapshot image. It then posts message 185 to ProcessHandler, which
 * drops the row on the main thread and redraws the list.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.MediaInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description 本地回放界面
 * 
 */
public class RecordManagerActivity extends AppBaseFragment {
    private final static String TAG = RecordManagerActivity.class.getSimpleName();

    private View mParentView;
    private ResideMenu mResideMenu;

    /**
     * Rows shown by the adapter, in order. They are rebuilt in onResume and shrunk by
     * ProcessHandler, both on the main thread; the delete thread only uses a row captured before
     * it starts.
     */
    private List<GroupInfo> mRecordsList = new ArrayList<GroupInfo>();

    // 本地回放的Adapter
    private VideoInfoAdapter mVideoInfoAdapter = null;
    private SwipeMenuListView mListView = null;
    /**
     * Media of the device being deleted. Each swipe replaces it with a fresh query, and the delete
     * thread clears it once that device's files are handled.
     */
    private List<MediaInfo> mGirdList = new ArrayList<MediaInfo>();
    private DBhelper mDBhelper = null;
    /**
     * Name of the device last swiped for deletion; set from the row before the media query runs.
     */
    private String devicename;
    /**
     * ID of the device last swiped for deletion; -1 until the first swipe.
     */
    private int dvrID = -1;
    /**
     * Directory prefixes joined directly to the stored video and image names to build the paths
     * that get deleted.
     */
    private final String RECORD_DIR = ApplicationAttr.RecordVideoDir;
    private final String IMAGE_DIR = ApplicationAttr.getSnapshotImageDir();
    private DevicesManager mDevManager;
    /**
     * Created in onActivityCreated, so the messages the delete thread posts are handled on the
     * thread that created it.
     */
    private Handler mHandler = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.recordmanager, container, false);
        return mParentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The device manager is fetched once and kept; getView uses it to look up each row's
        // address.
        if (mDevManager == null)
            mDevManager = DevicesManager.getInstance(getActivity());
        setHeadListener();

        mDBhelper = DBhelper.getInstance(getActivity());
        mHandler = new ProcessHandler(this);
        mListView = (SwipeMenuListView) mParentView.findViewById(R.id.recordmainlistview);
        // The click position indexes mRecordsList directly, because the adapter's rows are that
        // list in the same order.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int groupPosition, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("devicename", mRecordsList.get(groupPosition).getDeviceName());
                bundle.putInt("deviceid", mRecordsList.get(groupPosition).getDvrId());
                intent.setClass(getActivity(), RecordGridActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void setHeadListener() {
        mHead = (HeadLayout) mParentView.findViewById(R.id.remoteplayback_head);
        mHead.setTitle(R.string.home, R.string.title_menu_local_play, 0, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The side menu is taken from the host MainActivity on the first tap and then
                // reused; onDestroy clears the reference.
                if (mResideMenu == null)
                    mResideMenu = ((MainActivity) getActivity()).getResideMenu();
                mResideMenu.openMenu(R.drawable.menu_record);
            }
        });
    }

    /**
     * Adds up the media of every child of one row, counting null or empty lists as zero. For
     * example, children holding 3, 0 and 2 media give 5.
     */
    private int getTotalCount(int position) {
        int count = 0;
        GroupInfo groupInfo = mRecordsList.get(position);
        List<ChildInfo> childInfos = groupInfo.getListChilds();
        if (childInfos != null && childInfos.size() > 0) {
            int size = childInfos.size();
            for (int i = 0; i < size; i++) {
                List<MediaInfo> mediaInfos = childInfos.get(i).getMediaInfoList();
                if (mediaInfos != null && mediaInfos.size() > 0) {
                    count += mediaInfos.size();
                }
            }
        }
        return count;
    }

    @Override
    public void onResume() {
        // The list is cleared and refilled from the database on each resume, so recordings added
        // or deleted elsewhere show up when the fragment comes back.
        mRecordsList.clear();
        List<GroupInfo> list = DBhelper.getInstance(getActivity()).loadLocalVideoData();
        if (list != null && list.size() > 0) {
            mRecordsList.addAll(list);
        }
        // The adapter and swipe menu are set up only on the first resume; later resumes just
        // refresh the existing adapter.
        if (mVideoInfoAdapter == null) {
            mVideoInfoAdapter = new VideoInfoAdapter(getActivity());
            mListView.setAdapter(mVideoInfoAdapter);
            initSwipeMenuListView();
        }
        mVideoInfoAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mResideMenu = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Adds a single delete button to every row's swipe menu, so index 0 in the click listener is
     * that button.
     */
    private void initSwipeMenuListView() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item background
                deleteItem.setBackground(R.color.del_btn_bg_color);
                // set item width
                deleteItem.setWidth(getResources().getDimensionPixelOffset(R.dimen.x40));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                case 0:
                    // The position is copied into a final local; the row at it is handed to the
                    // worker thread, which has it removed after the files are gone.
                    final int pos = position;
                    int size = mRecordsList.size();
                    // The position may no longer be valid if the list changed after the swipe, so
                    // out-of-range positions are ignored.
                    if (pos >= size) {
                        return;
                    }
                    devicename = mRecordsList.get(pos).getDeviceName();
                    dvrID = mRecordsList.get(pos).getDvrId();
                    // If the database is unavailable or the name is empty, no query runs and
                    // mGirdList keeps the list from the previous swipe.
                    if (mDBhelper != null && mDBhelper.getSqlDB() != null && !devicename.equals("")) {
                        mGirdList = mDBhelper.getRecordMediaInfos(getActivity(), devicename, dvrID);
                    }
                    // The thread works on this swipe's row, list and ID, which a later swipe does
                    // not replace.
                    final GroupInfo row = mRecordsList.get(pos);
                    final List<MediaInfo> delList = mGirdList;
                    final int delDvrID = dvrID;
                    // The database and file deletions run off the main thread, so a device with
                    // many recordings does not block the UI.
                    new Thread() {
                        @Override
                        public void run() {
                            int size = delList.size();
                            for (int i = 0; i < size; i++) {
                                // For each media entry the database record is removed first, then
                                // its video file and its snapshot image. Files that no longer
                                // exist are skipped.
                                String delFilePath = delList.get(i).getVideoName();
                                // 删除数据库记录
                                mDBhelper.deleteRecord(delDvrID, delFilePath);

                                // 删除录像文件
                                String delFilePathDIR = RECORD_DIR + delFilePath;
                                File delFile = new File(delFilePathDIR);
                                if (delFile.exists()) {
                                    delFile.delete();
                                }

                                // 删除图片
                                delFilePath = delList.get(i).getImageName();
                                delFilePathDIR = IMAGE_DIR + delFilePath;
                                File delImageFile = new File(delFilePathDIR);
                                if (delImageFile.exists()) {
                                    delImageFile.delete();
                                }
                            }

                            // The row is removed only after all its media have been processed,
                            // by message 185 on the main thread, which then redraws the list.
                            delList.clear();
                            if (mHandler != null)
                                mHandler.obtainMessage(185, row).sendToTarget();
                        }
                    }.start();

                    break;
                }
            }
        });
    }

    /**
     * Static, and holds the fragment only through a WeakReference, so a pending message does not
     * keep the fragment alive.
     */
    static class ProcessHandler extends Handler {
        WeakReference<RecordManagerActivity> mWeakReference;

        public ProcessHandler(RecordManagerActivity activity) {
            mWeakReference = new WeakReference<RecordManagerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordManagerActivity mRecordManagerActivity = null;
            if (mWeakReference != null) {
                mRecordManagerActivity = mWeakReference.get();
            }
            switch (msg.what) {
            case 185:
                // The row is removed as an object rather than by index, so positions that shifted
                // during the deletion do not pick the wrong row.
                mRecordManagerActivity.mRecordsList.remove(msg.obj);
                mRecordManagerActivity.mVideoInfoAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Adapter over mRecordsList; each row shows the device name, address, port and the video count
     * from getTotalCount.
     */
    class VideoInfoAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        VideoInfoAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return mRecordsList != null ? mRecordsList.size() : 0;
        }

        /**
         * Returns the position itself rather than the GroupInfo; callers index mRecordsList
         * themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Row views are inflated only when none is offered for reuse. Their text views are
                // cached in a ViewHolder on the view's tag, so recycled views skip the
                // findViewById lookups.
                convertView = mInflater.inflate(R.layout.record_info, null);
                holder = new ViewHolder();
                holder.deviceText = (TextView) convertView.findViewById(R.id.record_info_name_text);
                holder.deviceipText = (TextView) convertView.findViewById(R.id.record_info_deviceip);
                holder.deviceportText = (TextView) convertView.findViewById(R.id.record_info_deviceport);
                holder.infoCountText = (TextView) convertView.findViewById(R.id.record_info_counts_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GroupInfo groupInfo = mRecordsList.get(position);// 得到当前item的数据
            // The device is looked up by name. A null result means no device with that name is
            // registered, and the address field then shows the msg_device_delete text.
            EyeHomeDevice eyeDeviceInfo = mDevManager.getEyeHomeDeviceByDevName(groupInfo.getDeviceName());
            holder.deviceText.setText(groupInfo.getDeviceName());
            String ip;
            int count = getTotalCount(position);
            holder.infoCountText.setText(count + " " + getString(R.string.videos));

            String port;
            String deleteFlag = getResources().getString(R.string.msg_device_delete);
            if (eyeDeviceInfo != null) {
                // The address shown is chosen in this order: the DDNS ID if the device uses one,
                // else the product ID, else the IP.
                if (eyeDeviceInfo.isUseDDNSid())
                    ip = eyeDeviceInfo.getDdnsid();
                else if (eyeDeviceInfo.isUseProductId())
                    ip = eyeDeviceInfo.getProductId();
                else
                    ip = eyeDeviceInfo.getDeviceIP();
                port = String.valueOf(eyeDeviceInfo.getDevicePort());
                // The port is written only for devices not using a product ID.
                if (!eyeDeviceInfo.isUseProductId())
                    holder.deviceportText.setText(port);
            } else
                ip = getResources().getString(R.string.msg_device_delete);
            holder.deviceipText.setText(ip);

            return convertView;
        }

        /**
         * Caches the four text views of one row, so getView can fill them without searching the
         * layout again.
         */
        class ViewHolder {
            TextView deviceText;
            TextView infoCountText;
            TextView deviceipText;
            TextView deviceportText;
        }
    }

}
