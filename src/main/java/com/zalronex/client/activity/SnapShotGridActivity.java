/*
 * Shows one device's snapshot images as a grid under sticky date headers and lets the user select
 * and delete images in an edit mode. onCreate builds the views and reads the device name and dvr
 * id from the intent. onResume then reloads mGirdList from the database, sorts it and gives each
 * item a section number per day. The adapter draws straight from the shared mGirdList,
 * mImageSelectMap (position to checked), mSelectedItemCounts and isEdit fields. Deleting checked
 * items runs on the UI thread, while clearing everything runs on a worker thread; both post
 * message 700 to ProcessHandler, which refreshes the button and grid through dataStateChanged.
 */
package com.zalronex.client.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.gc.materialdesign.views.ButtonIconText;
import com.gc.materialdesign.views.Dialog;
import com.zalronex.client.R;
import com.zalronex.client.customwidget.HeadLayout;
import com.zalronex.client.customwidget.stickygridheaders.MyImageView;
import com.zalronex.client.customwidget.stickygridheaders.NativeImageLoader;
import com.zalronex.client.customwidget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.zalronex.client.customwidget.stickygridheaders.YMComparator;
import com.zalronex.client.db.ApplicationAttr;
import com.zalronex.client.db.DBhelper;
import com.zalronex.client.util.AppUtil;
import com.zalronex.client.util.CrashHandler;
import com.zalronex.client.viewdata.MediaInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;

public class SnapShotGridActivity extends AppBaseActivity {

	/**
	 * Image names are appended to this with no separator added, so every file path here is
	 * IMAGE_DIR + name.
	 */
	private final String IMAGE_DIR = ApplicationAttr.getSnapshotImageDir(); // 图片目录
	private GridView mGridView = null;
	private DBhelper mDBhelper = null;
	private SnapShotImagesAdapter mSnapshotAdapter = null;
	private LinearLayout mImageToolBar = null;// 工具栏

	private String mDevName = "";// 通道名称
	private int mDvrId = -1;
	private TextView mTextView = null;
	/**
	 * Number of true values in mImageSelectMap; the checkbox listener moves it up and down, and
	 * initMap and deleteImageFile reset it to zero.
	 */
	private int mSelectedItemCounts = 0;
	private boolean isEdit = false;// 编辑模式
	private ButtonIconText mDelImageBtn;
	private ButtonIconText mClearImageBtn;
	private List<MediaInfo> mGirdList = new ArrayList<MediaInfo>();
	/**
	 * Keys are list positions, so removing any item from mGirdList makes the keys stale; initMap
	 * rebuilds the map after each delete and reload.
	 */
	private HashMap<Integer, Boolean> mImageSelectMap = new HashMap<Integer, Boolean>();
	/**
	 * Maps a day key (first 10 characters of an item's time) to its section id; mSection is
	 * static, so ids keep growing across instances and each new key takes the next one.
	 */
	private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();
	private static int mSection = 1;
	/**
	 * Pixel width of a grid column; initView replaces it with a third of the screen width in
	 * portrait or a fifth otherwise, e.g. 1080 px portrait gives 360.
	 */
	private int mItemWidth = 140;
	private Handler mHandler = null;
	/**
	 * Written by the clear-all thread; while it is true, getView leaves the name and time text
	 * unset.
	 */
	private boolean isDeleteThreadRunning = false;
	private Point mPoint = new Point(0, 0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.snapshotgrid);
		initView();

	}

	/**
	 * Runs from onCreate and again from onConfigurationChanged, so each call rebinds views,
	 * listeners, the handler and a new adapter on the freshly set layout.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		mGridView = (GridView) findViewById(R.id.snapshot_gridview);// 图纸显示
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素），如：480px
		if (width > 0) {
			if (isOrientationPort()){
				mItemWidth = width / 3;
			}
			else{
				mItemWidth = width / 5;
			}
		}
		mDBhelper = DBhelper.getInstance(this);
		mGridView.setColumnWidth(mItemWidth);
	
		mImageToolBar = (LinearLayout) findViewById(R.id.snapshot_del_bar);// 底部删除工具栏View
		mDelImageBtn = (ButtonIconText) findViewById(R.id.image_del_btn);// 底部删除按钮
		mDelImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				// Clicks with nothing checked are ignored; otherwise deletion of only the checked
				// items waits for the user to confirm.
				if (mSelectedItemCounts > 0) {
					final Dialog dialog = new Dialog(
							SnapShotGridActivity.this,
							getString(R.string.title_delete_image),
							getString(R.string.msg_confirm_delete_images),
							getString(R.string.bt_cancel),
							getString(R.string.confirm));
					dialog.setOnAcceptButtonClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteImageFile("PART");
						}
					});
					dialog.setOnCancelButtonClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					
					dialog.show();
				}
			}

		});
		mClearImageBtn = (ButtonIconText) findViewById(R.id.image_clear_btn);// 底部清空按钮
		mClearImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				// Clear-all is only offered for a non-empty list, and accepting it also leaves
				// edit mode and hides the toolbar.
				if (mGirdList.size() != 0) {
					final Dialog dialog = new Dialog(
							SnapShotGridActivity.this,
							getString(R.string.title_delete_image),
							getString(R.string.msg_confirm_delete_images_all),
							getString(R.string.bt_cancel),
							getString(R.string.confirm));
					dialog.setOnAcceptButtonClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteImageFile("ALL");
							isEdit = false;
							mTextView
							.setText(getString(R.string.bt_edit));
							mImageToolBar.setVisibility(View.GONE);
						}
					});
					dialog.setOnCancelButtonClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					dialog.show();
				}
			}

		});
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras mDevName stays empty, and loadImageSources then loads nothing.
		if (bundle != null) {
			mDevName = bundle.getString("devicename");// 获取通道名称
			mDvrId = bundle.getInt("dvrid");
		}
		mHandler = new ProcessHandler(this);
		mSnapshotAdapter = new SnapShotImagesAdapter(this);

		// ...设置适配器，并绑定
		mGridView.setAdapter(mSnapshotAdapter);
		// snapshot_gridview的条目监听
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode a tap does nothing here, because selection goes through each item's
				// checkbox; otherwise the tapped image opens in SnapshotDisplayActivity.
				if (!isEdit) {// 非编辑模式
					Intent intent = new Intent();
					Bundle imageInfoBundle = new Bundle();
					imageInfoBundle.putString("devicename", mDevName);
					imageInfoBundle.putString("imagename",
							mGirdList.get(position).getImageName());
					imageInfoBundle.putInt("position", position);
					imageInfoBundle.putInt("dvrid", mDvrId);
					intent.putExtras(imageInfoBundle);
					intent.setClass(SnapShotGridActivity.this,
							SnapshotDisplayActivity.class);
					startActivity(intent);
				}
			}
		});

		setHeadListener();

	}

	/**
	 * Resets selection: the count goes to zero and positions 0..size-1 each get false, so
	 * getView's lookup by position finds a value for every row.
	 */
	private void initMap(int size) {
		mSelectedItemCounts = 0;
		mImageSelectMap.clear();
		for (int i = 0; i < size; i++)
			mImageSelectMap.put(i, false);
	}

	/**
	 * Shows the count in the delete label, e.g. three checked gives the delete string followed by
	 * (3), and colours it by whether anything is checked, then redraws the grid. Must run on the
	 * UI thread, which is why the worker thread reaches it through the handler.
	 */
	private void dataStateChanged() {
		if (mSnapshotAdapter != null) {
			// 删除按钮显示选中的图片数量
			mDelImageBtn.getTextView().setText(
					getResources().getString(R.string.bt_delete) + "("
							+ mSelectedItemCounts + ")");
			if (mSelectedItemCounts > 0){
				mDelImageBtn.getTextView().setTextColor(getResources().getColor(R.color.list_transparent));
			}
			else{
				mDelImageBtn.getTextView().setTextColor(getResources().getColor(R.color.white));
			}
			mSnapshotAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置Head
	 */
	private void setHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.undo, R.string.title_image_manager,
				R.string.bt_edit, 0);
		mTextView = mHead.mNextTextBtn.getTextView();
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {// 返回按钮
					public void onClick(View view) {
						SnapShotGridActivity.this.finish();
					}
				});

		mHead.mNextTextBtn.setOnClickListener(new View.OnClickListener() {// 公共编辑头
					public void onClick(View view) {
						// Entering edit mode only shows the checkboxes and toolbar; leaving it
						// also clears every selection.
						isEdit = !isEdit;
						if (isEdit) {
							mTextView.setText(getString(R.string.bt_cancel));
							mImageToolBar.setVisibility(View.VISIBLE);
							mSnapshotAdapter.notifyDataSetChanged();
						} else {
							mTextView.setText(getString(R.string.bt_edit));
							mImageToolBar.setVisibility(View.GONE);
							initMap(mGirdList.size());
							dataStateChanged();
						}
					}
				});
	}

	

	@Override
	protected void onResume() {
		// Reloads the list on every resume, so the grid matches the database whenever the activity
		// returns to the front.
		application.addActivity(this);

		// ...动态广播
		initBroadcastReceiver();

		loadImageSources();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		//.... 清空内存图片 空间资源
		NativeImageLoader.getInstance().trimMemCache();
		application.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Rebuilds mGirdList from the database for this device and dvr id. Time strings must be at
	 * least 19 characters, since this method and getView take substrings up to index 19.
	 */
	private void loadImageSources() {
		//.... 从数据库读取图片列表
		mGirdList.clear();
		if (mDBhelper != null && mDBhelper.getSqlDB() != null && !mDevName.equals("")) {
			List<MediaInfo> list = mDBhelper.getImageMediaInfos(this, mDevName, mDvrId);
			if (list != null && list.size() > 0) {
				mGirdList.addAll(list);
				// Sorting comes before section assignment, so section ids are handed out in sorted
				// order; e.g. day keys A, A, B give the first two items section n and the third
				// n+1.
				Collections.sort(mGirdList, new YMComparator());
				ListIterator<MediaInfo> it = mGirdList.listIterator();
				while (it.hasNext()) { //查找分段Section
					MediaInfo mediaInfo = (MediaInfo) it.next();
					String ym = mediaInfo.getTime().substring(0, 10);
					if (!mSectionMap.containsKey(ym)) {
						mediaInfo.setSection(mSection);
						mSectionMap.put(ym, mSection);
						mSection ++;
					} else {
						mediaInfo.setSection(mSectionMap.get(ym));
					}
				}
			}
		}
		// Runs even when nothing loaded, so an empty list still gets an empty selection map and a
		// redraw.
		initMap(mGirdList.size());
		mSnapshotAdapter.notifyDataSetChanged();
	}

	/**
	 * "PART" removes the checked items here on the UI thread; "ALL" empties the list at once and
	 * deletes the database rows and files on a worker thread.
	 */
	private void deleteImageFile(String type) {
		mSelectedItemCounts = 0;
		String delFilePathDIR;
		String delFilePath;

		delFilePathDIR = IMAGE_DIR;
		if ("PART".equals(type)) {
			Iterator<Entry<Integer, Boolean>> iter = mImageSelectMap
					.entrySet().iterator();
			// Sized to the whole map and filled with -1; only checked positions overwrite the
			// front slots, and the loop below skips the -1 fillers.
			int[] pos = new int[mImageSelectMap.size()];
			for (int k = 0; k < mImageSelectMap.size(); k++)
				pos[k] = -1;
			int index = 0;
			while (iter.hasNext()) {
				Entry<Integer, Boolean> entry = iter.next();
				if (entry.getValue()) {
					pos[index++] = entry.getKey();
				}
			}
			AppUtil.BubbleSort(pos);
			// mGirdList.remove(int) shifts later items down, so this reverse walk over the sorted
			// positions must meet them from highest to lowest for each index to still point at its
			// item.
			for (int i = mImageSelectMap.size() - 1; i >= 0; i--) {
				if (pos[i] >= 0) {
					delFilePath = mGirdList.get(pos[i]).getImageName();
					mDBhelper.deletePicture(mDvrId, delFilePath);
					// The path is built per file and reset to IMAGE_DIR afterwards, because the
					// concatenation accumulates.
					delFilePathDIR += delFilePath;
					File delFile = new File(delFilePathDIR);
					if (delFile.exists())
						delFile.delete();
					mGirdList.remove(pos[i]);
					delFilePathDIR = IMAGE_DIR;
				}
			}
			initMap(mGirdList.size());
			// Message 700 makes ProcessHandler call dataStateChanged, which updates the delete
			// label to zero and redraws the grid.
			if (mHandler != null)
				mHandler.sendEmptyMessage(700);
		} else if ("ALL".equals(type)) {
			// Deleting everything runs off the UI thread, over a copy. The list is cleared here on
			// the UI thread; the UI is refreshed through the handler, not from that thread.
			final List<MediaInfo> delList = new ArrayList<MediaInfo>(mGirdList);
			mGirdList.clear();
			initMap(mGirdList.size());
			mSnapshotAdapter.notifyDataSetChanged();
			// The thread reads only delList, the database helper and the files, never mGirdList,
			// which is already empty on the UI thread.
			Thread deleteThread = new Thread() {

				public void run() {
					isDeleteThreadRunning = true;
					String delFilePathDIR, delFilePath;
					int size = delList.size();
					for (int i = 0; i < size; i++) {
						delFilePath = delList.get(i).getImageName();
						mDBhelper.deletePicture(mDvrId, delFilePath);
						delFilePathDIR = IMAGE_DIR;
						delFilePathDIR += delFilePath;
						File delFile = new File(delFilePathDIR);
						if (delFile.exists())
							delFile.delete();
					}
					isDeleteThreadRunning = false;
					if (mHandler != null)
						mHandler.sendEmptyMessage(700);
				}
			};
			deleteThread.start();
		}
	}

	/**
	 * Keeps no data of its own: count and content come from mGirdList, checkbox state from
	 * mImageSelectMap, checkbox visibility from isEdit, and header ids from each item's section.
	 */
	class SnapShotImagesAdapter extends BaseAdapter implements
			StickyGridHeadersSimpleAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		SnapShotImagesAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mGirdList.size();
		}

		/**
		 * Returns the position itself rather than a MediaInfo; code here always indexes mGirdList
		 * directly.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int pos = position;
			String imageUrl;
			// An empty list yields just the directory as the URL, so no list access happens.
			if (mGirdList.size() == 0){
				imageUrl = IMAGE_DIR;
			}
			else{
				imageUrl = IMAGE_DIR + mGirdList.get(position).getImageName();
			}
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sticky_grid_item,
						parent, false);
				mViewHolder.mImageView = (MyImageView) convertView
						.findViewById(R.id.grid_item);
				mViewHolder.device_name = (TextView) convertView
						.findViewById(R.id.device_name);
				mViewHolder.time_text = (TextView) convertView
						.findViewById(R.id.time_text);
				mViewHolder.image_checkbox = (CheckBox) convertView
						.findViewById(R.id.image_checkbox);
				mViewHolder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(mItemWidth, mItemWidth - 20));
				mViewHolder.mImageView.setAdjustViewBounds(false);
				mViewHolder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				mViewHolder.mImageView.setPadding(1, 8, 1, 8);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.mImageView.setTag(imageUrl);
			Glide.with(mContext).load(imageUrl).asBitmap()
			.placeholder(R.drawable.defaultimage)
			.error(R.drawable.defaultimage).into(new BitmapImageViewTarget(mViewHolder.mImageView) {
				@Override
				protected void setResource(Bitmap resource) {
					super.setResource(resource);
				}
				@Override
				public void onResourceReady(Bitmap resource,
						GlideAnimation<? super Bitmap> glideAnimation) {
					super.onResourceReady(resource, glideAnimation);
				}
			});
			// A new listener is set on every bind because recycled views move between positions
			// and each listener captures its own pos. It flips the stored flag and adjusts the
			// count, treating a missing key as unchecked.
			mViewHolder.image_checkbox
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mImageSelectMap.containsKey(pos)) {
								Boolean flag = mImageSelectMap.get(pos);
								if (flag) {
									mSelectedItemCounts--;
								} else {
									mSelectedItemCounts++;
								}
								flag = !flag ? true : false;
								mImageSelectMap.put(pos, flag);
							} else {
								mImageSelectMap.put(pos, true);
								mSelectedItemCounts++;
							}
							dataStateChanged();
						}
					});
			// The map's Boolean is unboxed for setChecked, so every position must have an entry,
			// which initMap guarantees.
			if (mImageSelectMap.size() != 0)// 切换编辑模式与退出编辑模式后的状态更新
				mViewHolder.image_checkbox.setChecked(mImageSelectMap
						.get(position));
			if (mGirdList.size() > 0 && !isDeleteThreadRunning){
				mViewHolder.device_name.setText(mGirdList.get(position).getDeviceName());
				mViewHolder.time_text.setText(mGirdList.get(position).getTime().substring(11, 19));
			}
			if (isEdit)
				mViewHolder.image_checkbox.setVisibility(View.VISIBLE);
			else
				mViewHolder.image_checkbox.setVisibility(View.GONE);

			return convertView;

		}

		/**
		 * Items that share a section id share one sticky header, which works because
		 * loadImageSources gave equal day keys equal ids.
		 */
		@Override
		public long getHeaderId(int position) {
			return mGirdList.get(position).getSection();
		}

		@Override
		public View getHeaderView(final int position, View convertView, ViewGroup parent) {
			HeaderViewHolder mHeaderHolder;
			if (mGirdList.size() > 0){
				if (convertView == null){
					mHeaderHolder = new HeaderViewHolder();
					convertView = mInflater.inflate(R.layout.sticky_grid_header, parent, false);
					mHeaderHolder.mTextView = (TextView)convertView.findViewById(R.id.header);
					convertView.setTag(mHeaderHolder);
				}
				else{
					mHeaderHolder = (HeaderViewHolder)convertView.getTag();
				}
				if (mGirdList.size() > 0)
					mHeaderHolder.mTextView.setText(mGirdList.get(position).getTime().substring(0, 10));
			} 
			
			return convertView;
		}

		class HeaderViewHolder {
			TextView mTextView;
		}
		
		 class ViewHolder {
			MyImageView mImageView;
			CheckBox image_checkbox;
			TextView device_name;
			TextView time_text;
		}

	}
	
	/**
	 * Re-inflates the layout and reruns initView so column width follows the new orientation. The
	 * list, selection map and isEdit are fields and survive; only the header text and toolbar
	 * visibility need restoring from isEdit.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setContentView(R.layout.snapshotgrid);
		initView();
		if (isEdit) {
			mTextView.setText(getString(R.string.bt_cancel));
			mImageToolBar.setVisibility(View.VISIBLE);
		}
		else{
			mTextView.setText(getString(R.string.bt_edit));
			mImageToolBar.setVisibility(View.GONE);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/*
	 * 竖屏
	 */
	private boolean isOrientationPort(){
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	
	private boolean isOrientationLand(){
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * Holds the activity weakly so pending messages do not keep it alive; if the activity is
	 * already gone, a note is written through CrashHandler instead. Only message 700 does any
	 * work.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<SnapShotGridActivity> mWeakReference;
		public ProcessHandler(SnapShotGridActivity snapshotGridActivity) {
			mWeakReference = new WeakReference<SnapShotGridActivity>(snapshotGridActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			if (mWeakReference != null){
				SnapShotGridActivity mSnapActivity = mWeakReference.get();
				if (mSnapActivity == null){
					CrashHandler.saveCrashInfo2File("AsyncSnapShotGridActivity-888");
				}
				else{
					switch (msg.what) {
					case 700:
						mSnapActivity.dataStateChanged();
						break;
					default:
						break;
					}
				}
			}
			else{
				CrashHandler.saveCrashInfo2File("AsyncSnapShotGridActivity-889");
			}
		
		}
	}
}
