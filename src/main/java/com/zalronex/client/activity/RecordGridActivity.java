/*
 * Shows a device's recorded videos as a grid of snapshot thumbnails, grouped under date headers,
 * and lets the user open one for playback or delete some or all of them. On each resume,
 * loadVideos reads the records from DBhelper, sorts them and tags each one with a section id;
 * RecordVideosAdapter then draws items and headers from mGirdList. An edit toggle in the head bar
 * switches the tiles from a play icon to checkboxes, and mVideosSelectMap and mSelectedItemCounts
 * track the checked tiles. Deleting removes the database record, the video file and the snapshot
 * file for each chosen item, then posts message 800 so ProcessHandler calls dataStateChanged to
 * refresh the grid and the delete button label.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

public class RecordGridActivity extends AppBaseActivity {
	private static final String TAG = RecordGridActivity.class.getSimpleName();

	/**
	 * mDevName must be non-empty for loadVideos to query anything, and both fields come from the
	 * launching intent's extras.
	 */
	private String mDevName = "";
	private int mDvrId = -1;

	private ButtonIconText mDelVideoButton, mClearVideoButton;

	private RecordVideosAdapter mVideosAdapter = null;

	private final String RECORD_DIR = ApplicationAttr.RecordVideoDir;
	private final String IMAGE_DIR = ApplicationAttr.getSnapshotImageDir();

	private DBhelper mDBhelper = null;
	/**
	 * Must equal the number of true values in mVideosSelectMap, because the checkbox listener
	 * adjusts it by one per toggle instead of recounting.
	 */
	private int mSelectedItemCounts = 0;
	private List<MediaInfo> mGirdList = new ArrayList<MediaInfo>();
	/**
	 * Keyed by position in mGirdList, so initMap must rebuild it whenever the list changes, or
	 * keys would point at other items.
	 */
	private HashMap<Integer, Boolean> mVideosSelectMap = new HashMap<Integer, Boolean>();

	private Map<String, Integer> mSectionMap = new HashMap<String, Integer>(); //小标题
	/**
	 * Static, so ids keep counting up across loads and instances, while mSectionMap keeps the id
	 * first given to each date string.
	 */
	private static int mSection = 1; //小标题id，如2015-05-13

	/**
	 * Stays 140 only when the display reports a non-positive width, and initView overwrites it
	 * otherwise.
	 */
	private int mItemWidth = 140;
	private boolean isEdit = false;
	private GridView mGridView = null;
	private LinearLayout mBottomMenuBarLayout = null;
	private TextView mTextView = null;
	private boolean isDeleteThreadRunning;
	private Handler mHandler = null;
	private Point mPoint = new Point(0, 0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recordgrid);
		initView();
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		initBroadcastReceiver();
		// Reloading on every resume picks up changes made while another screen was in front, such
		// as after returning from playback.
		loadVideos();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.record_gridview);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）

		// A portrait width of 1080 px gives columns of 360 px, and a landscape width of 1920 px
		// gives columns of 384 px.
		if (width > 0) {
			if (isOrientationPort()) {
				mItemWidth = width/3;
			} else {
				mItemWidth = width/5;
			}
		}

		mDBhelper = DBhelper.getInstance(this);
		mGridView.setColumnWidth(mItemWidth);

		mBottomMenuBarLayout = (LinearLayout) findViewById(R.id.bottom_menu_layout);

		mDelVideoButton = (ButtonIconText) findViewById(R.id.video_del_btn);
		mClearVideoButton = (ButtonIconText) findViewById(R.id.video_clear_btn);
		mDelVideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedItemCounts > 0) {
					final Dialog dialog = new Dialog(
							RecordGridActivity.this,
							getString(R.string.title_delete_file),
							getString(R.string.msg_confirm_delete_file),
							getString(R.string.bt_cancel),
							getString(R.string.confirm));
					dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// "PART" deletes only the checked items, and the selection is reset
							// inside deleteVideoFile.
							deleteVideoFile("PART");
						}
					});
					dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
					dialog.show();
				}
			}
		});
		mClearVideoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirmation is shown only when there is something to clear.
				if (mGirdList.size() != 0) {
					final Dialog dialog = new Dialog(
							RecordGridActivity.this,
							getString(R.string.title_delete_file),
							getString(R.string.msg_delete_file_all),
							getString(R.string.bt_cancel),
							getString(R.string.confirm));
					dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Edit mode is closed here because the list is empty afterwards and
							// there is nothing left to select.
							deleteVideoFile("ALL");
							isEdit = false;
							mTextView.setText(getString(R.string.bt_edit));
							mBottomMenuBarLayout.setVisibility(View.GONE);
						}
					});
					dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
					dialog.show();
				}
			}
		});
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			mDevName = bundle.getString("devicename");
			mDvrId = bundle.getInt("deviceid");
		}

		// The handler is created on the UI thread, so message 800 sent from the delete thread is
		// handled on the UI thread.
		mHandler = new ProcessHandler(this);

		mVideosAdapter = new RecordVideosAdapter(this);
		mGridView.setAdapter(mVideosAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// In edit mode a tap does nothing, and selection happens only through each tile's
				// checkbox.
				if (!isEdit) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("devicename", mDevName);
					bundle.putString("videopath", mGirdList.get(position).getVideoName());
					bundle.putString("time", mGirdList.get(position).getTime());
					bundle.putInt("channel", mGirdList.get(position).getChannel());
					bundle.putInt("deviceid", mGirdList.get(position).getDvrID());
					intent.putExtras(bundle);

					intent.setClass(RecordGridActivity.this, RecordPlayActivity.class);
					startActivity(intent);
				}
			}
		});
		setHeadListener();
	}

	private void setHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.undo,
				R.string.title_menu_local_play,
				R.string.bt_edit, 0);
		mTextView = mHead.mNextTextBtn.getTextView();
		mHead.mUndoBtn.setOnClickListener( new View.OnClickListener() {@Override
			public void onClick(View arg0) {
				finish();
			}}
		);
		mHead.mNextTextBtn.setOnClickListener( new View.OnClickListener() {@Override
			public void onClick(View arg0) {
				isEdit = !isEdit;
				if (isEdit) {
					mTextView.setText(getString(R.string.bt_cancel));
					mBottomMenuBarLayout.setVisibility(View.VISIBLE);
				} else {
					mTextView.setText(getString(R.string.bt_edit));
					mBottomMenuBarLayout.setVisibility(View.GONE);
					// Leaving edit mode drops every selection, so the delete count shows 0 the
					// next time edit mode opens.
					initMap(mGirdList.size());
					dataStateChanged();
				}
			}}
		);
	}

	private void loadVideos() {

		// Emptied first so a missing device name or database still ends with an empty grid and a
		// matching empty selection map.
		mGirdList.clear();

		if (mDBhelper != null && mDBhelper.getSqlDB() != null && !mDevName.equals("")) {
			List<MediaInfo> list = mDBhelper.getRecordMediaInfos(this, mDevName, mDvrId);
		
			if (list != null && list.size() > 0) {
				mGirdList.addAll(list);
				// Sorting must come before section tagging, because the adapter's sticky headers
				// group consecutive items by section id.
				Collections.sort(mGirdList, new YMComparator());
				ListIterator<MediaInfo> it = mGirdList.listIterator();
				while (it.hasNext()) {
					MediaInfo mediaInfo = it.next();
					// The first ten characters of the time string form the grouping key, so every
					// record must have a time at least that long.
					String ym = mediaInfo.getTime().substring(0, 10);
					if (!mSectionMap.containsKey(ym)) { //日期分组，2015-05-13
						mediaInfo.setSection(mSection);
						mSectionMap.put(ym, mSection);
						mSection++;
					} else {
						mediaInfo.setSection(mSectionMap.get(ym));
					}
				}
			}
		}

		// Sizing the map to the new list lets getView call setChecked on a value for every
		// position.
		initMap(mGirdList.size());
		mVideosAdapter.notifyDataSetChanged();
	}

	private void initMap(int count) {
		mSelectedItemCounts = 0;
		mVideosSelectMap.clear();
		for (int i=0; i<count; ++i) {
			mVideosSelectMap.put(i, false);
		}
	}

	private boolean isFileExist(String fileName) {
		String file = RECORD_DIR + fileName;
		return new File(file).exists();
	}

	/**
	 * "PART" deletes the checked items synchronously on the UI thread, and "ALL" empties the grid
	 * at once and deletes on a background thread, and any other value only resets the count.
	 */
	private void deleteVideoFile(String deleteType) {

		mSelectedItemCounts = 0;

		if ("PART".equals(deleteType)) {//删除部分文件，根据选择
			//Map entrySet 集合遍历
			Iterator<Map.Entry<Integer, Boolean>> iter = mVideosSelectMap.entrySet().iterator();
			// Slots start at -1 so unused entries can be told apart from real positions after
			// sorting.
			int[] pos = new int[mVideosSelectMap.size()];
			for (int size=0; size<mVideosSelectMap.size(); ++size) {
				pos[size] = -1;
			}
			int k = 0;
			while (iter.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iter.next();
				if (entry.getValue()) {//get true
					pos[k] = entry.getKey();
					k++;
				}
			}
			AppUtil.BubbleSort(pos);//position从小到大排序
			// The loop walks from the highest index down so removing an item never shifts the
			// index of one still to be removed. With positions 1 and 3 checked out of 5, pos
			// starts as [1,3,-1,-1,-1] and sorts to [-1,-1,-1,1,3], so 3 is removed and then 1,
			// and the -1 slots fail the check below.
			for (int i=mVideosSelectMap.size()-1; i>=0; --i) {//从大到小删除
				if (pos[i] >=0) {
					String delFilePath = mGirdList.get(pos[i]).getVideoName();
					// The database row goes first, and each file is deleted only if present so a
					// missing file is skipped silently.
					mDBhelper.deleteRecord(mDvrId, delFilePath);
					String delFilePathDIR = RECORD_DIR + delFilePath;
					File delFile = new File(delFilePathDIR);
					if (delFile.exists()) {
						delFile.delete();
					}
					
					delFilePath = mGirdList.get(pos[i]).getImageName();
					delFilePathDIR = IMAGE_DIR + delFilePath;
					File delFile1 = new File(delFilePathDIR);
					if (delFile1.exists()) {
						delFile1.delete();
					}

					// Removal by int index uses List.remove(int), which drops the item at that
					// position and not an equal object.
					mGirdList.remove(pos[i]);
				}
			}
			// Positions have shifted after removal, so the old selection keys no longer match the
			// list and are rebuilt as all false.
			initMap(mGirdList.size());
			if (mHandler != null) {
				mHandler.sendEmptyMessage(800);
			}
		} else if ("ALL".equals(deleteType)) {//删除所有文件
			// Deleting everything runs off the UI thread. The list is cleared here on the UI
			// thread before the thread starts, and message 800 to mHandler refreshes the grid again.
			final List<MediaInfo> delList = new ArrayList<MediaInfo>(mGirdList);
			// The thread works from delList, a snapshot copy, so clearing mGirdList here leaves
			// the items it must delete intact.
			mGirdList.clear();
			initMap(mGirdList.size());
			mVideosAdapter.notifyDataSetChanged();
			new Thread() {
				public void run() {
					// While this flag is set, getView skips writing name and time text onto
					// recycled tiles.
					isDeleteThreadRunning = true;
					int size = delList.size();
					for(int i=0; i<size; ++i) {
						String delFilePath = delList.get(i).getVideoName();
						mDBhelper.deleteRecord(mDvrId, delFilePath);
						String delFilePathDIR = RECORD_DIR + delFilePath;
						File delFile = new File(delFilePathDIR);
						if (delFile.exists()) {
							delFile.delete();
						}

						delFilePath = delList.get(i).getImageName();
						delFilePathDIR = IMAGE_DIR + delFilePath;
						File delFile1 = new File(delFilePathDIR);
						if (delFile1.exists()) {
							delFile1.delete();
						}
					}

					isDeleteThreadRunning = false;
					if (mHandler != null) {
						mHandler.sendEmptyMessage(800);
					}
				};
			}.start();
		}
	}

	static class ProcessHandler extends Handler {

		/**
		 * The weak reference lets a message still in the queue arrive after the activity is gone
		 * without keeping it in memory.
		 */
		WeakReference<RecordGridActivity> mWeakReference;

		public ProcessHandler(RecordGridActivity recordVideosActivity) {
			mWeakReference = new WeakReference<RecordGridActivity>(recordVideosActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mWeakReference != null) {
				RecordGridActivity mRecordVideosActivity = mWeakReference.get();
				// If the activity has been collected, the event is written through CrashHandler
				// and the message is dropped.
				if (mRecordVideosActivity == null) {
					CrashHandler.saveCrashInfo2File("RecordVideosActivity-888");
					return;
				}

				switch (msg.what) {

					case 800:
					{
						mRecordVideosActivity.dataStateChanged();
					}
						break;
					default:
						break;
				}
			} else {
				CrashHandler.saveCrashInfo2File("RecordVideosActivity-889");
			}
		}
	}

	/**
	 * The delete label shows the current count, and its text color switches once at least one item
	 * is checked.
	 */
	private void dataStateChanged() {
		mVideosAdapter.notifyDataSetChanged();
		if(mVideosAdapter != null) {
			mDelVideoButton.getTextView().setText(getResources().getString(R.string.bt_delete)+"(" + mSelectedItemCounts +")");
			if(mSelectedItemCounts > 0) {
				mDelVideoButton.getTextView().setTextColor(getResources().getColor(R.color.list_transparent));
			} else {
				mDelVideoButton.getTextView().setTextColor(getResources().getColor(R.color.white));
			}
			mVideosAdapter.notifyDataSetChanged();
		}
	}

	class RecordVideosAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public RecordVideosAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public int getCount() {
			return mGirdList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a MediaInfo, and this file never calls it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			final int pos = position;

			String imageUrl;
			// With an empty list the URL falls back to the bare directory, so no list index is
			// read.
			if (mGirdList.size() == 0) {
				imageUrl = IMAGE_DIR;
			} else {
				imageUrl = IMAGE_DIR + mGirdList.get(position).getImageName();
			}

			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sticky_grid_item, parent, false);
				mViewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.grid_item);
				mViewHolder.device_name = (TextView) convertView.findViewById(R.id.device_name);
				mViewHolder.time_text = (TextView) convertView.findViewById(R.id.time_text);
				mViewHolder.image_checkbox = (CheckBox) convertView.findViewById(R.id.image_checkbox);
				mViewHolder.record_imageview = (ImageView) convertView.findViewById(R.id.image_view);

				mViewHolder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(mItemWidth, mItemWidth-20));
				mViewHolder.mImageView.setAdjustViewBounds(false);
				mViewHolder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				mViewHolder.mImageView.setPadding(1, 8, 1, 8);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// The tag records which image this recycled view was last asked to show.
			mViewHolder.mImageView.setTag(imageUrl);

			// Glide loads the snapshot file into the tile as a bitmap and shows the default image
			// while it loads and when loading fails.
			Glide.with(mContext)
					.load(imageUrl)
					.asBitmap()
					.placeholder(R.drawable.defaultimage)
					.error(R.drawable.defaultimage)
					.into(new BitmapImageViewTarget(mViewHolder.mImageView) {
						@Override
						protected void setResource(Bitmap resource)
						{
							super.setResource(resource);
						}

						@Override
						public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							super.onResourceReady(resource, glideAnimation);
						}
					});

			// A new listener is attached on every bind, so a recycled view always toggles the
			// position it currently shows.
			mViewHolder.image_checkbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A position with no key counts as unchecked and becomes checked, adding one
					// to the count.
					if (mVideosSelectMap.containsKey(pos)) {
						Boolean flag = mVideosSelectMap.get(pos);
						if (flag) {
							mSelectedItemCounts--;
						} else {
							mSelectedItemCounts++;
						}
						flag = !flag;
						mVideosSelectMap.put(pos, flag);
					} else {
						mVideosSelectMap.put(pos, true);
						mSelectedItemCounts++;
					}
					dataStateChanged();
				}
			});

			// The map is empty only while the list is, so getView never calls get on a missing key
			// for a real item.
			if (mVideosSelectMap.size() != 0) {
				mViewHolder.image_checkbox.setChecked(mVideosSelectMap.get(pos));
			}

			if (mGirdList.size() > 0 && !isDeleteThreadRunning) {
				mViewHolder.device_name.setText(mGirdList.get(position).getDeviceName());
				// Characters 11 to 18 of the time string are shown under the tile, after the
				// ten-character date prefix used as the header.
				mViewHolder.time_text.setText(mGirdList.get(position).getTime().substring(11, 19));
			}

			if (isEdit) {
				mViewHolder.record_imageview.setVisibility(View.GONE);
				mViewHolder.image_checkbox.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.record_imageview.setVisibility(View.VISIBLE);
				mViewHolder.image_checkbox.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// Items sharing a section id share one header, and since the list is sorted those
			// items sit next to each other.
			return mGirdList.get(position).getSection();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder mHeaderHolder;
			if (convertView == null) {
				mHeaderHolder = new HeaderViewHolder();
				convertView = mInflater.inflate(R.layout.sticky_grid_header, parent, false);
				mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.header);
				convertView.setTag(mHeaderHolder);
			} else {
				mHeaderHolder = (HeaderViewHolder) convertView.getTag();
			}
			if (mGirdList.size() != 0) {
				// The header text is the same ten-character prefix that loadVideos used as the
				// section key.
				mHeaderHolder.mTextView.setText(mGirdList.get(position).getTime().substring(0, 10));
			}
			return convertView;
		}

		class ViewHolder {
			MyImageView mImageView;
			CheckBox image_checkbox;
			TextView time_text;
			TextView device_name;
			ImageView record_imageview;
		}

		class HeaderViewHolder {
			TextView mTextView;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-inflating and running initView again recomputes the column width for the new
		// orientation and builds a new adapter and handler over the same mGirdList.
		setContentView(R.layout.recordgrid);
		initView();

		//保持状态
		if (isEdit) {
			mTextView.setText(getString(R.string.bt_cancel));
			mBottomMenuBarLayout.setVisibility(View.VISIBLE);
		} else {
			mTextView.setText(getString(R.string.bt_edit));
			mBottomMenuBarLayout.setVisibility(View.GONE);
		}

		super.onConfigurationChanged(newConfig);
	}

	private boolean isOrientationPort() {
		int ori = getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_PORTRAIT)
			return true;
		return false;
	}

	private boolean isOrientationLand() {
		int ori = getResources().getConfiguration().orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE)
			return true;
		return false;
	}

}
