/*
 * Shows one device's recorded videos as a grid grouped under sticky date headers, and lets the
 * user open, select and delete them. The device name and id come from the launching intent.
 * onResume reloads the records from DBhelper, sorts them with YMComparator and gives each record
 * the section number of its first ten time characters. The inner adapter draws both the list and
 * its selection map, which is keyed by grid position and rebuilt by initMap whenever the list
 * changes. Deleting removes the database rows plus the video and snapshot files, then posts
 * message 800 so that ProcessHandler refreshes the grid and the delete button label.
 */
package com.dallatia.rxcam.activity;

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
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.stickygridheaders.MyImageView;
import com.dallatia.rxcam.customwidget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.dallatia.rxcam.customwidget.stickygridheaders.YMComparator;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.viewdata.MediaInfo;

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

public class RecordGridActivity extends AppBaseActivity {
	private static final String TAG = RecordGridActivity.class.getSimpleName();
	/**
	 * Filled from the "devicename" and "deviceid" intent extras; while the name stays empty,
	 * loadVideos leaves the grid empty.
	 */
	private String mDevName = "";
	private int mDvrId = -1;
	private RecordVideosAdapter mVideosAdapter = null;

	private final String RECORD_DIR = ApplicationAttr.RecordVideoDir;
	private final String IMAGE_DIR = ApplicationAttr.getSnapshotImageDir();

	private DBhelper mDBhelper = null;

	private ButtonIconText mDelVideoButton;
	private ButtonIconText mClearVideoButton;

	/**
	 * Number of true entries in mVideosSelectMap; the checkbox listener changes it, and initMap
	 * and deleteVideoFile reset it to zero.
	 */
	private int mSelectedItemCounts = 0;
	private List<MediaInfo> mGirdList = new ArrayList<>();

	/**
	 * Holds a selection flag per grid position, not per record, so it must be rebuilt with initMap
	 * after any change to mGirdList, or the flags would point at other items.
	 */
	private HashMap<Integer, Boolean> mVideosSelectMap = new HashMap<>();
	/**
	 * Maps the first ten characters of a record's time to its section number; loadVideos never
	 * clears it, so a date keeps the same number across reloads.
	 */
	private Map<String, Integer> mSectionMap = new HashMap<>();
	/**
	 * Static, so the next section number keeps rising across reloads and across instances of this
	 * activity.
	 */
	private static int mSection = 1;

	/**
	 * Column width in pixels. initView replaces this default with a third of the screen width in
	 * portrait or a fifth otherwise, e.g. 1080 px gives 360 or 216.
	 */
	private int mItemWidth = 140;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recordgrid);
        initView();
    }

    @Override
    protected void onResume() {
		// Records are reloaded from the database on every resume, so the grid reflects what is
		// stored each time the activity returns to the front.
		application.addActivity(this);
		initBroadcastReceiver();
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
		final DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		if (width > 0) {
			if(isOrientationPort())
			{
				mItemWidth = width / 3;
			}
			else
			{
				mItemWidth = width / 5;
			}			
		}
		mDBhelper =DBhelper.getInstance(this);
		mGridView.setColumnWidth(mItemWidth);

		
        mBottomMenuBarLayout= (LinearLayout)findViewById(R.id.bottom_menu_layout);
        mDelVideoButton = (ButtonIconText) findViewById(R.id.video_del_btn);
        mClearVideoButton = (ButtonIconText) findViewById(R.id.video_clear_btn);

        mDelVideoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirmation opens only when at least one checkbox is ticked; accepting it
				// deletes just those positions through the "PART" path.
				if (mSelectedItemCounts > 0) {
					@SuppressWarnings("deprecation")
					Dialog dialog = new Dialog(
							RecordGridActivity.this,
							// DialogTitle
							getString(R.string.title_delete_file), 
							// DialogMessage
							getString(R.string.msg_confirm_delete_file), 
							// CancelButtonText
							getString(R.string.bt_cancel), 
							// AcceptButtonText
							getString(R.string.confirm));

					dialog.setOnAcceptButtonClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteVideoFile("PART");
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

        mClearVideoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clear-all asks only when there is something to delete; after accepting, edit
				// mode is left and the bottom bar is hidden.
				if (mGirdList.size() != 0) {
					@SuppressWarnings("deprecation")
					Dialog dialog = new Dialog(
							RecordGridActivity.this,
							// DialogTitle
							getString(R.string.title_delete_file), 
							// DialogMessage
							getString(R.string.msg_delete_file_all), 
							// CancelButtonText
							getString(R.string.bt_cancel), 
							// AcceptButtonText
							getString(R.string.confirm));

					dialog.setOnAcceptButtonClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteVideoFile("ALL");
							isEdit = false;
							mTextView.setText(getString(R.string.bt_edit));
							mBottomMenuBarLayout.setVisibility(View.GONE);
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
		// Without extras the device name stays empty and loadVideos loads nothing.
		if(bundle != null)
		{
			mDevName = bundle.getString("devicename");
			mDvrId = bundle.getInt("deviceid");
		}
        // The handler and adapter are recreated each time initView runs, including after a
        // configuration change; the adapter reads mGirdList directly, so records already loaded
        // are shown again.
        mHandler = new ProcessHandler(this);
        mVideosAdapter = new RecordVideosAdapter(this);
        mGridView.setAdapter(mVideosAdapter);
        mGridView.setOnItemClickListener(new OnItemClickListener() {
  
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// In edit mode a tap does nothing here, because selection goes through the item
				// checkbox instead. Otherwise the tapped record's path, time, channel and device
				// id are passed to RecordPlayActivity.
				if(!isEdit)
				{	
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

	private boolean isEdit = false;
	private void setHeadListener() {
		mHead=(HeadLayout)findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.undo,R.string.title_menu_local_play,R.string.bt_edit,0);
		mTextView = (TextView) mHead.mNextTextBtn.getTextView();
		mHead.mUndoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mHead.mNextTextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaving edit mode drops every selection by rebuilding the map, then refreshes
				// the grid and the delete button count.
				isEdit = !isEdit;
				if(isEdit)
				{	
					mTextView.setText(getString(R.string.bt_cancel));
					mBottomMenuBarLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					mTextView.setText(getString(R.string.bt_edit));
					mBottomMenuBarLayout.setVisibility(View.GONE);
					initMap(mGirdList.size());
					dataStateChanged(); 
				} 
			}
		});
	}

	private GridView mGridView  = null;
	private LinearLayout mBottomMenuBarLayout = null;
	private TextView mTextView = null;

	private void loadVideos() {
		// The list is rebuilt from scratch. Without a usable database or device name it ends up
		// empty, but the selection map and grid are still reset below.
		mGirdList.clear();		
		if (mDBhelper != null && mDBhelper.getSqlDB() != null && !mDevName.equals("")) {
			List<MediaInfo> list = mDBhelper.getRecordMediaInfos(this, mDevName, mDvrId);
			if (list != null) {
				if (list.size() > 0) {
					mGirdList.addAll(list);
					Collections.sort(mGirdList, new YMComparator());

					// group items by their date prefix into sticky header sections
					String key = "";
					for (ListIterator<MediaInfo> iterator = mGirdList
							.listIterator(); iterator.hasNext();) {
						MediaInfo mediaInfo = iterator.next();

						// Records whose times share their first ten characters share a section: a
						// prefix seen for the first time takes mSection and increments it, and
						// later records with that prefix reuse the stored number.
						key = mediaInfo.getTime().substring(0, 10);
						Integer numb = mSectionMap.get(key);
						if (numb == null) {
							mediaInfo.setSection(mSection);
							mSectionMap.put(key, mSection);
							mSection++;
						} else {
							mediaInfo.setSection(mSectionMap.get(key));
						}
						
					}
				}
			}
		}
		// The map is rebuilt so that its positions match the freshly loaded list before the grid
		// redraws.
		initMap(mGirdList.size());
		mVideosAdapter.notifyDataSetChanged();		
	}

	/**
	 * Sets every position from 0 to count-1 to unselected and zeroes the counter; with count 0 the
	 * map ends empty, which getView treats as no tick state to restore.
	 */
	private void initMap(int count) {
		mSelectedItemCounts = 0;
		mVideosSelectMap.clear();
		for (int i = 0; i < count; ++i) {
			mVideosSelectMap.put(i, false);
		}
	}

	@SuppressWarnings("unused")
	private boolean isFileExist(String fileName) {
		String file = RECORD_DIR + fileName;
		final File aFile = new File(file);
		return aFile.exists();		
	}

	/**
	 * count chooses the mode: "PART" removes the ticked positions synchronously, and "ALL" empties
	 * the grid at once and deletes on a worker thread. Any other value only zeroes the counter.
	 */
	private void deleteVideoFile(final String count) {
		mSelectedItemCounts = 0;
		if ("PART".equals(count)) {
			Iterator<Entry<Integer, Boolean>> iter = mVideosSelectMap
					.entrySet().iterator();
			// One slot per position, all starting at -1, with ticked positions packed at the
			// front; e.g. the map {0:false,1:true,2:false,3:true} gives [1,3,-1,-1].
			int[] pos = new int[mVideosSelectMap.size()];
			for (int size = 0; size <mVideosSelectMap.size(); size++) {
				pos[size] = -1;
			}

	        int k = 0;
			while (iter.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iter.next();
				if (entry.getValue() == true) {
					pos[k] = entry.getKey();
					k++;
				}
			}
			// The descending loop below removes higher indices first only if pos is in ascending
			// order after this call; slots still at -1 are skipped.
			AppUtil.BubbleSort(pos);
			// remove from the highest index down so earlier indices stay valid
			for (int i = mVideosSelectMap.size() - 1; i >= 0; i--)
			{
				if (pos[i] >= 0)
				{
					String delFilePath = mGirdList.get(pos[i]).getVideoName();
					// Each record is removed from the database first, then its video under
					// RECORD_DIR and its snapshot under IMAGE_DIR, each file only if it exists.
					mDBhelper.deleteRecord(mDvrId, delFilePath);
					String delFilePathDIR = RECORD_DIR + delFilePath;
					File delFile = new File(delFilePathDIR);
		            if (delFile.exists()) {		            
		            	delFile.delete();
		            }
		            	
		            delFilePath = mGirdList.get(pos[i]).getImageName();
					delFilePathDIR = IMAGE_DIR + delFilePath;
					delFile = new File(delFilePathDIR);
					if (delFile.exists()) {
		            	delFile.delete();
		            }
					mGirdList.remove(pos[i]);
				}
			}
			
			// Positions have shifted after the removals, so the map is rebuilt for the shorter
			// list before the refresh message is posted.
			initMap(mGirdList.size());
			if (mHandler != null) {
				mHandler.sendEmptyMessage(800);
			}
		} else if ("ALL".equals(count)) {
			
			// Clearing everything runs off the main thread, over a copy: the list is emptied here,
			// on the main thread, and message 800 refreshes the grid when the files are gone.
			final List<MediaInfo> delList = new ArrayList<>(mGirdList);
			mGirdList.clear();
			initMap(mGirdList.size());
			mVideosAdapter.notifyDataSetChanged();
			new Thread() {
				public void run() {
					// While this flag is set, getView does not rewrite the name and time labels of
					// bound items.
					isDeleteThreadRunning = true;
					int size = delList.size();
					for (int i = 0; i < size; i++)
		            {
						String delFilePath = delList.get(i).getVideoName();
						// The worker reads only the copy delList, while the main thread keeps
						// mGirdList, which is already empty.
						mDBhelper.deleteRecord(mDvrId, delFilePath);
						String delFilePathDIR = RECORD_DIR + delFilePath;
						File delFile = new File(delFilePathDIR);
			            if (delFile.exists()) {		            
			            	delFile.delete();
			            }
			            	
			            delFilePath = delList.get(i).getImageName();
						delFilePathDIR = IMAGE_DIR + delFilePath;
						delFile = new File(delFilePathDIR);
						if (delFile.exists()) {
			            	delFile.delete();
			            }
		            }

					isDeleteThreadRunning = false;
					if (mHandler != null) {
						mHandler.sendEmptyMessage(800);
					}
				}
			}.start();

		}
	}

	/**
	 * Refreshes the grid and sets the delete button label to the delete text plus the count in
	 * parentheses, e.g. two ticks show "(2)". The text colour switches between two resource
	 * colours depending on whether anything is ticked.
	 */
	private void dataStateChanged() {
		mVideosAdapter.notifyDataSetChanged();
		if (mVideosAdapter != null) {			
			mDelVideoButton.getTextView().setText(getResources().getString(R.string.bt_delete)
					+ "(" + mSelectedItemCounts + ")");
			if (mSelectedItemCounts > 0) {
				mDelVideoButton.getTextView().setTextColor(getResources().getColor(R.color.list_transparent));

			} else {
				mDelVideoButton.getTextView().setTextColor(getResources().getColor(R.color.white));
			}
			
			mVideosAdapter.notifyDataSetChanged();		
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setContentView(R.layout.recordgrid);
		initView();
		if(isEdit)
		{	
			mTextView.setText(getString(R.string.bt_cancel));
			mBottomMenuBarLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mTextView.setText(getString(R.string.bt_edit));
			mBottomMenuBarLayout.setVisibility(View.GONE);
		}
		super.onConfigurationChanged(newConfig);
	}	

	private Handler mHandler = null;
	private boolean isDeleteThreadRunning = false;

	private Point mPoint = new Point(0, 0);
	
	/**
	 * Holds the activity only weakly, so a queued message does not keep a destroyed activity
	 * reachable. If the activity is already gone, a marker is written through CrashHandler
	 * instead.
	 */
	static class ProcessHandler extends Handler {

		WeakReference<RecordGridActivity> mWeakReference;

		public ProcessHandler(RecordGridActivity recordVideosActivity) {
			mWeakReference = new WeakReference<RecordGridActivity>(
					recordVideosActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mWeakReference != null) {
				RecordGridActivity mRecordVideosActivity = mWeakReference.get();
				if (mRecordVideosActivity == null) {
					CrashHandler.saveCrashInfo2File("RecordVideosActivity-888");
					return;
				} else {
					switch (msg.what) {					
					// Both delete paths post message 800 once their work is done.
					case 800:
						mRecordVideosActivity.dataStateChanged();
						break;
					default:
						break;
					}
				}
			} else {
				CrashHandler.saveCrashInfo2File("RecordVideosActivity-889");
			}
		}
	}

	/**
	 * Serves mGirdList to the sticky-header grid. Header ids are the section numbers set in
	 * loadVideos, and the header text is the same ten-character prefix used to group them.
	 */
	class RecordVideosAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        public RecordVideosAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
			mContext = context;
        }
        
		class ViewHolder {
			MyImageView mImageView;
			CheckBox image_checkbox;
			TextView device_name;
			TextView time_text;
			ImageView record_imageview;
		}

		class HeaderViewHolder {
			TextView mTextView;
		}

		@Override
		public int getCount() {
			return mGirdList.size();
		}

		/**
		 * Returns the position itself rather than the record; callers read mGirdList directly.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder mViewHolder;
			String imageUrl;
			// Falls back to the bare IMAGE_DIR when the list is empty, so no index is read.
			if (mGirdList.size() == 0)
			{
				imageUrl = IMAGE_DIR;
			} else {
				imageUrl = IMAGE_DIR + mGirdList.get(position).getImageName();
			}

			final int pos = position;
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
				mViewHolder.record_imageview = (ImageView) convertView
						.findViewById(R.id.image_view);

                // The thumbnail fills the column width and is 20 px shorter, e.g. 360 by 340 for a
                // 360 px column.
                mViewHolder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(mItemWidth, mItemWidth -20));
				mViewHolder.mImageView.setAdjustViewBounds(false);
				mViewHolder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				mViewHolder.mImageView.setPadding(1,8,1,8);
				
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			mViewHolder.mImageView.setTag(R.id.grid_item, imageUrl);
			
			// Loads the snapshot file as a bitmap and shows defaultimage both while loading and on
			// error.
			Glide.with(mContext).load(imageUrl).asBitmap().placeholder(R.drawable.defaultimage).
			error(R.drawable.defaultimage)
			.into(new BitmapImageViewTarget(mViewHolder.mImageView) {
				@Override
				protected void setResource(Bitmap resource) {
					super.setResource(resource);
				}

				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					super.onResourceReady(resource, glideAnimation);
				}
			});
			
			// A new listener is set on every bind and replaces the one from a recycled view, so it
			// always toggles the position this view now shows. Unticking lowers the counter and
			// ticking raises it; a position missing from the map is added as ticked.
			mViewHolder.image_checkbox
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mVideosSelectMap.containsKey(pos)) {
								Boolean flag = mVideosSelectMap.get(pos);
								if (flag == true) {
									mSelectedItemCounts--;
								} else {
									mSelectedItemCounts++;
								}
								flag = (flag == true) ? false : true;

								mVideosSelectMap.put(pos, flag);
							} else {
								mVideosSelectMap.put(pos, true);
								mSelectedItemCounts++;
							}
							dataStateChanged();
						}
					});

			// Restores the tick state of a recycled view; skipped while the map is empty.
			if (mVideosSelectMap.size() != 0 ){
				mViewHolder.image_checkbox.setChecked(mVideosSelectMap.get(pos));
			}
			

			if (mGirdList.size() > 0 && !isDeleteThreadRunning) {
				mViewHolder.device_name.setText(mGirdList.get(position)
						.getDeviceName());
				// Shows characters 11 to 18 of the time string, the part after the ten-character
				// date prefix and the character that follows it.
				mViewHolder.time_text.setText(mGirdList.get(position).getTime()
						.substring(11, 19));
			}

			// Edit mode swaps the record icon for the checkbox, and leaving it swaps them back.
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
			// Equal ids mark items of one date, so the grid places them under a single header.
			return mGirdList.get(position).getSection();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder mHeaderHolder;
			if (convertView == null) {
				mHeaderHolder = new HeaderViewHolder();
				convertView = mInflater.inflate(R.layout.sticky_grid_header,
						parent, false);
				mHeaderHolder.mTextView = (TextView) convertView
						.findViewById(R.id.header);
				convertView.setTag(mHeaderHolder);
			} else {
				mHeaderHolder = (HeaderViewHolder) convertView.getTag();
			}
			if (mGirdList.size() != 0) {
				mHeaderHolder.mTextView.setText(mGirdList.get(position)
						.getTime().substring(0, 10));
			}			
			return convertView;
		}
	}

	private boolean isOrientationPort()
	{
		// Any orientation other than portrait counts as not portrait, so initView then uses five
		// columns.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return true;
		}else {
			return  false;
		}
	}
	@SuppressWarnings("unused")
	private boolean isOrientationLand()
	{
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		}else {
			return  false;
		}
	}
}
