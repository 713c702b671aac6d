/*
 * Shows snapshot images grouped by device. Each resume reloads the groups from the database into
 * mImagesList, and SnapshotInfoAdapter draws one row per group with a thumbnail, the image count
 * and the device address. Tapping a row opens SnapShotGridActivity for that device. Swiping a row
 * offers one delete action: it gathers the device's image records, deletes each database row and
 * file on a background thread, then posts message 184 to ProcessHandler. The handler drops the row
 * from mImagesList and redraws the list. mImagesList is shared by the adapter, the click and swipe
 * listeners and the handler.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
 * The views it uses exist only after onCreateView, so onActivityCreated and onResume rely on
 * mParentView having been set there.
 */
public class SnapShotManagerActivity extends AppBaseFragment {
    private static final String TAG = SnapShotManagerActivity.class.getSimpleName();
    private View mParentView;

    /**
     * Holds one GroupInfo per device. A row's position in the list view is its index here, which
     * the adapter, the click listener and the swipe listener all rely on.
     */
    private List<GroupInfo> mImagesList = new ArrayList<>();
    private SnapshotInfoAdapter mSnapshotInfoAdapter = null;

    private SwipeMenuListView mListView = null;

    /**
     * Holds the image records of the device being deleted. It is handed to the delete thread,
     * which clears it when done.
     */
    private List<MediaInfo> mGirdList = new ArrayList<>();
    private String devicename;
    private DBhelper mDBhelper = null;
    private int dvrID = -1; // 删除对应设备的图片需要设备信息
    /**
     * Resolved once, when the fragment is constructed, and put in front of each image name to find
     * the file to delete.
     */
    private final String IMAGE_DIR = ApplicationAttr.getSnapshotImageDir();

    private ResideMenu mResideMenu;
    /**
     * Created in onActivityCreated on the main thread, so it is bound to that thread's looper and
     * handles there the messages sent from the delete thread.
     */
    private Handler mHandler = null;
    private DevicesManager mDevManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept so later lifecycle methods can find the head bar and the list view
        // inside it.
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
        // Kept across calls, because getView looks devices up by DVR ID through it to show their
        // address.
        if (mDevManager == null) mDevManager = DevicesManager.getInstance(getActivity());

        setHeadListener();

        mDBhelper = DBhelper.getInstance(getActivity());
        // Must exist before any swipe delete runs, since the delete thread posts its result to it.
        mHandler = new ProcessHandler(this);
        mListView = (SwipeMenuListView) mParentView
                .findViewById(R.id.recordmainlistview);

        // The third argument is the row position and indexes mImagesList directly. The device name
        // and DVR ID go out as the extras "devicename" and "dvrid".
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int groups, long position) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("devicename", mImagesList.get(groups)
                        .getDeviceName());
                bundle.putInt("dvrid", mImagesList.get(groups).getDvrId());
                intent.setClass(getActivity(), SnapShotGridActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);

            }

        });

    }

    private void setHeadListener() {
        mHead = (HeadLayout) mParentView.findViewById(R.id.remoteplayback_head);
        mHead.setTitle(R.string.home, R.string.title_image_manager, 0, 0);
        mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reside menu is fetched from the hosting MainActivity on the first tap, so
                // the cast needs MainActivity to be the host when the button is pressed.
                if (mResideMenu == null)
                    mResideMenu = ((MainActivity) getActivity()).getResideMenu();
                mResideMenu.openMenu(R.drawable.menu_image);
            }
        });
    }

    /**
     * Runs on every return to the screen, so images added or deleted elsewhere show up. The list
     * is cleared and refilled in place, so the adapter keeps reading the same list object.
     */
    @Override
    public void onResume() {

        mImagesList.clear();

        List<GroupInfo> list = DBhelper.getInstance(getActivity()).loadPictureData();
        // A null or empty result leaves the list empty, which gives zero rows.
        if (list != null && list.size() > 0) mImagesList.addAll(list);
        // The adapter and the swipe menu are set up only on the first resume. Later resumes only
        // refresh the rows.
        if (mSnapshotInfoAdapter == null) {
            mSnapshotInfoAdapter = new SnapshotInfoAdapter(getActivity());
            mListView.setAdapter(mSnapshotInfoAdapter);
            initSwipeMenuListView();
        }
        mSnapshotInfoAdapter.notifyDataSetChanged();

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
     * Row positions map one to one onto mImagesList indices. getItem and getItemId both return the
     * position itself, not the group.
     */
    class SnapshotInfoAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        SnapshotInfoAdapter(Context cxt) {
            mInflater = LayoutInflater.from(cxt);
        }

        @Override
        public int getCount() {
            return mImagesList != null ? mImagesList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through ViewHolder tags, so a row's child views are looked up only
         * once, when the row is first inflated.
         */
        @Override
        public View getView(int groups, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.image_info, null);

                holder = new ViewHolder();
                holder.infoIMG = (ImageView) convertView.findViewById(R.id.info_img);
                holder.infoNameText = (TextView) convertView.findViewById(R.id.info_name_text);
                holder.deviceipText = (TextView) convertView.findViewById(R.id.image_info_deviceip);
                holder.deviceportText = (TextView) convertView.findViewById(R.id.image_info_deviceport);
                holder.infoCountText = (TextView) convertView.findViewById(R.id.info_counts_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Bitmap bit = null;
            // The count and the thumbnail path are worked out again on every bind by walking the
            // group's children.
            int count = getTotalCount(groups);
            GroupInfo groupInfo = mImagesList.get(groups);
            EyeHomeDevice eyeDeviceInfo = mDevManager.getEyeHomeDeviceByDvrID(groupInfo.getDvrId());

            String path = getLastPicPath(groups);
            // The full file is decoded first. If it is missing or unreadable, decodeFile gives
            // null and no thumbnail is set.
            if (path != null) bit = BitmapFactory.decodeFile(path);

            if (bit != null) {
                int w = getResources().getDimensionPixelSize(R.dimen.x50);
                // Center-crops the image to a w by w square. OPTIONS_RECYCLE_INPUT recycles the
                // decoded full-size bitmap, so only the thumbnail stays in memory.
                Bitmap thumb = ThumbnailUtils.extractThumbnail(bit, w, w, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                holder.infoIMG.setImageBitmap(thumb);
            }
            holder.infoNameText.setText(groupInfo.getDeviceName());
            holder.infoCountText.setText(String.valueOf(count) + " " + getString(R.string.images));

            String ip;
            String port;
            String delete_str = getResources().getString(R.string.msg_device_delete);
            // A DDNS ID wins over a product ID, which wins over the IP address; for example, a
            // device with both flags set shows its DDNS ID. The port is written only when the
            // product ID is not in use.
            if (eyeDeviceInfo != null) {
                if (eyeDeviceInfo.isUseDDNSid()) {
                    ip = eyeDeviceInfo.getDdnsid();
                } else if (eyeDeviceInfo.isUseProductId()) {
                    ip = eyeDeviceInfo.getProductId();
                } else {
                    ip = eyeDeviceInfo.getDeviceIP();
                }

                port = String.valueOf(eyeDeviceInfo.getDevicePort());
                if (!eyeDeviceInfo.isUseProductId()) {
                    holder.deviceportText.setText(port);
                }

            } else {
                // No known device has this group's DVR ID, so the delete message string is shown
                // where the address would be.
                ip = delete_str;
            }
            holder.deviceipText.setText(ip);

            return convertView;
        }

        /**
         * Sums the media list sizes of all children of group i. For example, children holding 3
         * and 2 images give 5. A null or empty child list counts as zero.
         */
        private int getTotalCount(int i) {
            int count = 0;
            GroupInfo groupInfo = mImagesList.get(i);
            List<ChildInfo> childInfos = groupInfo.getListChilds();
            if (childInfos != null && childInfos.size() > 0) {
                int size = childInfos.size();
                for (int j = 0; j < size; j++) {
                    List<MediaInfo> mediaInfos = childInfos.get(j).getMediaInfoList();
                    if (mediaInfos != null && mediaInfos.size() > 0) {
                        count += mediaInfos.size();
                    }
                }
            }
            return count;
        }

        /**
         * Takes the last media item of the last child and joins its name to
         * ApplicationAttr.SnapshotImageDir. It returns null when there are no children or when the
         * last child has no media, even if earlier children do.
         */
        private String getLastPicPath(int i) {
            String path = null;
            MediaInfo mediaInfo;
            GroupInfo groupInfo = mImagesList.get(i);
            List<ChildInfo> childInfos = groupInfo.getListChilds();
            if (childInfos != null && childInfos.size() > 0) {
                int size = childInfos.size();
                List<MediaInfo> mediaInfos = childInfos.get(size - 1).getMediaInfoList();
                if (mediaInfos != null && mediaInfos.size() > 0) {
                    int count = mediaInfos.size();
                    mediaInfo = mediaInfos.get(count - 1);
                    path = ApplicationAttr.SnapshotImageDir + mediaInfo.getImageName();
                }
            }
            return path;
        }

        class ViewHolder {
            ImageView infoIMG;
            TextView infoNameText;
            TextView deviceipText;
            TextView deviceportText;
            TextView infoCountText;
        }
    }

    /**
     * Called once, from onResume after the adapter is set. Every row gets the same single delete
     * item, so menu index 0 is always delete.
     */
    private void initSwipeMenuListView() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(R.color.del_btn_bg_color);
                deleteItem.setWidth(getResources().getDimensionPixelOffset(R.dimen.x40));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delete
                        final int devie_count = mImagesList.size();
                        final int pos = position;
                        if (pos < devie_count) {
                            // 获取列表上的名字与DVRid,用以在删除设备列表同时删除设备相关图片
                            devicename = mImagesList.get(pos).getDeviceName();
                            dvrID = mImagesList.get(pos).getDvrId();
                            // Image records are fetched only when the database is open and the
                            // device name is not empty.
                            if (mDBhelper != null && mDBhelper.getSqlDB() != null) {
                                if (!devicename.equals("")) {
                                    mGirdList = mDBhelper.getImageMediaInfos(getActivity(), devicename, dvrID);
                                }

                            }

                            // Database rows and files are deleted off the UI thread. The adapter
                            // is refreshed through mHandler, so views are only touched on the
                            // thread that owns the handler.
                            // The thread works on this swipe's row, list and ID, which a later
                            // swipe does not replace.
                            final GroupInfo row = mImagesList.get(pos);
                            final List<MediaInfo> delList = mGirdList;
                            final int delDvrID = dvrID;
                            new Thread() {
                                @Override
                                public void run() {
                                    // Each record's database row is deleted before its file. A
                                    // file that is already gone is skipped, and its row is still
                                    // removed.
                                    int size = delList.size();
                                    for (int i = 0; i < size; i++) {
                                        String delFilePath = delList.get(i)
                                                .getImageName();
                                        mDBhelper.deletePicture(delDvrID,
                                                delFilePath);
                                        // The stored image name is joined to IMAGE_DIR to find the
                                        // file on disk.
                                        String delFilePathDIR = IMAGE_DIR + delFilePath;
                                        File delFile = new File(delFilePathDIR);
                                        if (delFile.exists()) {
                                            delFile.delete();
                                        }
                                    }
                                    delList.clear();
                                    // The row is removed only after every image of that device has
                                    // been processed, by message 184 on the main thread, which
                                    // then triggers notifyDataSetChanged.
                                    if (mHandler != null) { // 删除ListView中GridView的整个数据项
                                        mHandler.obtainMessage(184, row).sendToTarget();
                                    }
                                }
                            }.start();

                        }
                        break;
                }
            }
        });
    }

    /**
     * Static, and holds the fragment only through a weak reference, so queued messages do not keep
     * a destroyed fragment in memory. Once the fragment has been collected, messages are ignored.
     */
    static class ProcessHandler extends Handler {
        WeakReference<SnapShotManagerActivity> mWeakReference;

        public ProcessHandler(SnapShotManagerActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SnapShotManagerActivity mSnapShotManagerActivity = null;
            if (mWeakReference != null) {
                mSnapShotManagerActivity = mWeakReference.get();
            }
            if (mSnapShotManagerActivity == null) {
                return;
            }
            switch (msg.what) {
                case 184:
                    // Removes the row object carried by the message, not an index, so rows that
                    // moved position in the meantime are not taken for it. An object with no match
                    // leaves the list unchanged.
                    mSnapShotManagerActivity.mImagesList.remove(msg.obj);
                    mSnapShotManagerActivity.mSnapshotInfoAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }
}
