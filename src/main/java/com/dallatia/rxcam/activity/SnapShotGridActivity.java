/*
 * Shows one device's snapshot images in a grid grouped under sticky date headers, and lets the
 * user select and delete some or all of them. onResume reloads the list from the database, sorts
 * it with YMComparator and gives each item a section number per date, which the adapter reports as
 * its header id. The adapter reads mGirdList, mImageSelectMap, mSelectedItemCounts and isEdit
 * directly from the activity. Deletions remove database rows and files, then send message 700 to a
 * weak-reference handler that refreshes the delete label and the grid. Rotation re-inflates the
 * layout and rebuilds the views while the list, the selections and the edit flag carry over.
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
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.stickygridheaders.MyImageView;
import com.dallatia.rxcam.customwidget.stickygridheaders.NativeImageLoader;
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

public class SnapShotGridActivity extends AppBaseActivity
{
	/**
	 * Directory prefix joined directly to each image name for file deletion and Glide loading; no
	 * separator is inserted between them.
	 */
	private final String IMAGE_DIR = ApplicationAttr.getSnapshotImageDir();			//文件路径
	private GridView mGridView = null;
	private DBhelper mDBhelper = null;
	private SnapShotImagesAdapter mSnapshotAdapter = null;
	private LinearLayout mImageToolBar = null;
	private ButtonIconText mDelImageBtn;
	private ButtonIconText mClearImageBtn;
	private String mDevName = "";		//设备名称
	private int mDvrId = -1;				//设备id
	private TextView mTextView = null;
	/**
	 * Number of true entries in mImageSelectMap, changed by the checkbox listener and reset by
	 * initMap and deleteImageFile; the delete dialog opens only while it is above zero.
	 */
	private int mSelectedItemCounts = 0;		//选中项数目
	private boolean isEdit = false;			//是否处于编辑状态
	/**
	 * Sorted list the adapter reads by position; its indices are the keys of mImageSelectMap, so
	 * both are rebuilt together after any load or removal.
	 */
	private List<MediaInfo> mGirdList= new ArrayList<MediaInfo>();
	private HashMap<Integer, Boolean> mImageSelectMap = new HashMap<Integer, Boolean>();		//选中项记录map
	/**
	 * Maps the first ten characters of an item's time to its section number; it is never cleared,
	 * so a date keeps its number across reloads.
	 */
	private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();
	/**
	 * Static, so numbering continues across activity instances; it only hands out fresh section
	 * numbers, which are used as sticky header ids.
	 */
	private static int mSection = 1;
	/**
	 * Set by the background delete-all thread; while it is true getView leaves the name and time
	 * text as they are.
	 */
	private boolean isDeleteThreadRunning;
	/**
	 * Column width in pixels, 140 until initView derives it from the screen width; getView also
	 * sizes each image to this width and 20 pixels less in height.
	 */
	private int mItemWidth = 140;
	private Handler mHandler = null;
	private Point mPoint = new Point(0, 0);
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.snapshotgrid);
		initView();
	}
	
	private void initView()
	{
		mGridView = (GridView) findViewById(R.id.snapshot_gridview);
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;  //系统当前分辨率宽度
		// Example: a 1080-pixel portrait width gives 360-pixel columns, three across, while
		// landscape divides by five; the guard keeps the 140 default if the metrics report zero
		// width.
		if (0 < width)
		{
			if (isOrientationPort())
			{
				mItemWidth = width / 3;
			}
			else
			{
				mItemWidth = width / 5;
			}
		}
		mDBhelper = DBhelper.getInstance(this);
		mGridView.setColumnWidth(mItemWidth);
		
		mImageToolBar = (LinearLayout) findViewById(R.id.snapshot_del_bar);
		mDelImageBtn = (ButtonIconText) findViewById(R.id.image_del_btn);
		mDelImageBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With nothing selected the click does nothing.
				if (0 < mSelectedItemCounts)
				{
					com.gc.materialdesign.views.Dialog dialog = new com.gc.materialdesign.views.Dialog(SnapShotGridActivity.this, 
							getString(R.string.title_delete_image), 
							getString(R.string.msg_confirm_delete_images), 
							getString(R.string.bt_cancel), 
							getString(R.string.confirm));
					dialog.setOnAcceptButtonClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Deletes only the checked positions and stays in edit mode, unlike
							// the clear-all path.
							deleteImageFile("PART");
						}
					});
					dialog.setOnCancelButtonClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
						}
					});
					dialog.show();
				}
			}
		});
		
		mClearImageBtn = (ButtonIconText) findViewById(R.id.image_clear_btn);
		mClearImageBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (0 != mGirdList.size())
				{
					com.gc.materialdesign.views.Dialog dialog = new com.gc.materialdesign.views.Dialog(SnapShotGridActivity.this, 
							getString(R.string.title_delete_image), 
							getString(R.string.msg_confirm_delete_images_all), 
							getString(R.string.bt_cancel), 
							getString(R.string.confirm));
					dialog.setOnAcceptButtonClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							deleteImageFile("ALL");
							// After deleting everything, leaves edit mode: the header label
							// returns to edit and the toolbar hides.
							isEdit = false;
							mTextView.setText(getString(R.string.bt_edit));
							mImageToolBar.setVisibility(View.GONE);
						}
					});
					dialog.setOnCancelButtonClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
						}
					});
					dialog.show();
				}
			}
		});
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras mDevName stays empty, and loadImageSources then loads nothing.
		if (null != bundle)
		{
			mDevName = bundle.getString("devicename");
			mDvrId = bundle.getInt("dvrid");
		}
		mHandler = new ProcessHandler(this);
		mSnapshotAdapter = new SnapShotImagesAdapter(this);
		mGridView.setAdapter(mSnapshotAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id)
			{
				// In edit mode a tap on a cell does nothing, so selection happens only through the
				// checkbox; otherwise the tap opens SnapshotDisplayActivity with the item's image
				// name and position.
				if(false == isEdit)
				{
					Intent intent = new Intent();
					Bundle imageInfoBundle = new Bundle();
					imageInfoBundle.putString("devicename", mDevName);
					imageInfoBundle.putString("imagename", mGirdList.get(position).getImageName());
		            imageInfoBundle.putInt("position", position);
		            imageInfoBundle.putInt("dvrid", mDvrId);
		            intent.putExtras(imageInfoBundle);
		            intent.setClass(SnapShotGridActivity.this, SnapshotDisplayActivity.class);
		            startActivity(intent);
				}
			}
		});
		setHeadListener();
	}
	
	//初始化记录选择项的map
	private void initMap(int count)
	{
		// The count is reset along with the map so they agree; count 3 gives {0:false, 1:false,
		// 2:false}.
		mSelectedItemCounts = 0;
		mImageSelectMap.clear();
		for(int i = 0; i < count; i++)
		{
			mImageSelectMap.put(i, false);
		}
	}
	
	//将图片的状态改变通知到adapter
	private void dataStateChanged()
	{
		if(null != mSnapshotAdapter)
		{
			// The label shows the current count, so two selections give the delete string followed
			// by "(2)", and the colour changes while the count is above zero; the grid is then
			// redrawn so the checkboxes match the map.
			mDelImageBtn.getTextView().setText(getResources().getString(R.string.bt_delete) + "(" + mSelectedItemCounts + ")");
			if(mSelectedItemCounts > 0)
			{
				mDelImageBtn.getTextView().setTextColor(getResources().getColor(R.color.list_transparent));
			}
			else
			{
				mDelImageBtn.getTextView().setTextColor(getResources().getColor(R.color.white));
			}
			mSnapshotAdapter.notifyDataSetChanged();
		}
	}
	
	private void setHeadListener()
	{
		mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.undo, R.string.title_image_manager, R.string.bt_edit,0);
		// Text of the right header button, reused by the delete and rotation code to switch
		// between the edit and cancel labels.
		mTextView = mHead.mNextTextBtn.getTextView();

		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		mHead.mNextTextBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Entering edit mode only redraws to show the checkboxes; leaving it also clears
				// every selection through initMap before refreshing.
				isEdit = (!(isEdit));
				if (isEdit)
				{
					mTextView.setText(getString(R.string.bt_cancel));
					mImageToolBar.setVisibility(View.VISIBLE);
					mSnapshotAdapter.notifyDataSetChanged();
				}
				else
				{
					mTextView.setText(getString(R.string.bt_edit));
					mImageToolBar.setVisibility(View.GONE);
					initMap(mGirdList.size());
					dataStateChanged();
				}				
			}
		});
	}

	@Override
	protected void onResume()
	{
		application.addActivity(this);
		this.initBroadcastReceiver();
		// The list is rebuilt on every resume, which also drops any selection.
		loadImageSources();  //初始化图片资源
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		NativeImageLoader.getInstance().trimMemCache();	//销毁前清除暂存图片
		application.removeActivity(this);
		super.onDestroy();
	}
	
	//加载图片资源
	private void loadImageSources()
	{
		mGirdList.clear();
		// Loads only when the database is open and a device name was supplied; otherwise the grid
		// stays empty.
		if(null != mDBhelper && null != mDBhelper.getSqlDB() && !mDevName.equals(""))
		{
			List<MediaInfo> list = mDBhelper.getImageMediaInfos(this, mDevName, mDvrId);
			if(null !=list && 0 < list.size())
			{
				mGirdList.addAll(list);
				// Sections are handed out in sorted order: on a first load with mSection at 1,
				// three items dated A, A, B get sections 1, 1, 2 and mSection ends at 3.
				Collections.sort(mGirdList, new YMComparator());
				//分配头队列的值
				for(ListIterator<MediaInfo> it = mGirdList.listIterator(); it.hasNext();)
				{
					MediaInfo mediaInfo = it.next();
					// getTime() must hold at least ten characters here, or substring throws.
					String ym = mediaInfo.getTime().substring(0, 10);
					if(!mSectionMap.containsKey(ym))
					{
						//不存在该日期
						mediaInfo.setSection(mSection);
						mSectionMap.put(ym, mSection);
						mSection++;
					}
					else
					{
						mediaInfo.setSection(mSectionMap.get(ym));
					}
				}
			}
		}
		// Runs even when nothing loaded, so getView finds a map entry for every position.
		initMap(mGirdList.size());
		mSnapshotAdapter.notifyDataSetChanged();
	}
	
	//删除图片文件
	private void deleteImageFile(String op)
	{
		mSelectedItemCounts = 0;
		String s = IMAGE_DIR;
		if("PART".equals(op))
		{
			Iterator<Map.Entry<Integer, Boolean>> iter = mImageSelectMap.entrySet().iterator();
			// Slots start at -1 and selected keys fill the front; the descending loop below skips
			// the -1 slots.
			int pos[] = new int[mImageSelectMap.size()];
			for(int size = 0; size < mImageSelectMap.size(); size++)
			{
				pos[size] = -1;
			}
			int k = 0;
			while(iter.hasNext())
			{
				Map.Entry<Integer, Boolean> entry = iter.next();
				if(entry.getValue())
				{
					pos[k] = entry.getKey();
					k++;
				}
			}
			// Example: five items with 1 and 3 selected give {1,3,-1,-1,-1}; in ascending order
			// this becomes {-1,-1,-1,1,3}, and the loop removes 3 before 1, so removing a higher
			// index never shifts a lower one still pending.
			AppUtil.BubbleSort(pos);
			for(int i = mImageSelectMap.size()-1; i >= 0; i--)
			{
					if(0 <= pos[i])
					{
						String delFilePath = mGirdList.get(pos[i]).getImageName();
						// The database row is removed before the file, and the file is deleted
						// only if it exists.
						mDBhelper.deletePicture(mDvrId, delFilePath);
						String delFilePathDIR = IMAGE_DIR + delFilePath;
						File delFile = new File(delFilePathDIR);
						if(delFile.exists())
						{
							delFile.delete();
						}
						mGirdList.remove(pos[i]);
					}
			}
			// The map is rebuilt for the shorter list, and the refresh is queued through the
			// handler.
			initMap(mGirdList.size());
			if(null != mHandler){
				mHandler.sendEmptyMessage(700);
			}
		}
		else if("ALL".equals(op))
		{
			// The background thread works on a copy while mGirdList is emptied and the grid
			// cleared at once on the main thread.
			final List<MediaInfo> delList = new ArrayList<MediaInfo>(mGirdList);
			mGirdList.clear();
			initMap(mGirdList.size());
			mSnapshotAdapter.notifyDataSetChanged();
			new Thread()
			{
				@Override
				public void run()
				{
					isDeleteThreadRunning = true;
					int size = delList.size();
					for(int i = 0; i < size; i++)
					{
						String delFilePath = delList.get(i).getImageName();
						mDBhelper.deletePicture(mDvrId, delFilePath);
						String delFilePathDIR = IMAGE_DIR + delFilePath;
						File delFile = new File(delFilePathDIR);
						if(delFile.exists())
						{
							delFile.delete();
						}		
					}
					isDeleteThreadRunning = false;
					if(null != mHandler){
						// The field is read when the loop ends, so after a rotation the message
						// goes to the handler created by the latest initView.
						mHandler.sendEmptyMessage(700);
					}
				}
			}.start();
		}
	}
	
	/**
	 * getItem returns the position itself rather than a MediaInfo; all data comes from the
	 * activity's fields.
	 */
	class SnapShotImagesAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter
	{
		private LayoutInflater mInflater;
		private Context mContext;
		
		SnapShotImagesAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}
		
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return mGirdList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		class ViewHolder
		{
			MyImageView mImageView;
			TextView device_name;
			TextView time_text;
			CheckBox image_checkbox;	
		}
		
		class HeaderViewHolder
		{
			TextView mTextView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final int pos = position;
			final String imageUrl;
			// With an empty list the URL is just the directory.
			if(0 == mGirdList.size())
			{
				 imageUrl = IMAGE_DIR;
			}
			else
			{
				 imageUrl = IMAGE_DIR + mGirdList.get(position).getImageName();
			}
			ViewHolder mViewHolder;
			if (convertView == null)
			{
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sticky_grid_item, parent, false);
				mViewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.grid_item);
				mViewHolder.device_name = (TextView) convertView.findViewById(R.id.device_name);
				mViewHolder.time_text = (TextView) convertView.findViewById(R.id.time_text);
				mViewHolder.image_checkbox = (CheckBox) convertView.findViewById(R.id.image_checkbox);
				
				// Size and scaling are set only when a cell is inflated, so recycled cells keep
				// the width they were built with.
				mViewHolder.mImageView.setLayoutParams(new RelativeLayout.LayoutParams(mItemWidth, mItemWidth - 20));
				mViewHolder.mImageView.setAdjustViewBounds(false);
				mViewHolder.mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				mViewHolder.mImageView.setPadding(1, 8, 1, 8);
				convertView.setTag(mViewHolder);
			}
			else
			{
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			mViewHolder.mImageView.setTag(R.id.grid_item, imageUrl);
			// The default image shows while loading and when the load fails.
			Glide.with(mContext)
			.load(imageUrl)
			.asBitmap()
			.placeholder(R.drawable.defaultimage)
			.error(R.drawable.defaultimage)
			.into(new BitmapImageViewTarget(mViewHolder.mImageView){
	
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
			// Rebound on every call because pos is captured; a position missing from the map
			// counts as unselected and becomes selected.
			mViewHolder.image_checkbox.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					boolean flag;
					if(mImageSelectMap.containsKey(pos))
					{
						
						flag = mImageSelectMap.get(pos);
						if(flag)
						{
							mSelectedItemCounts -= 1;							
						}
						else
						{
							mSelectedItemCounts += 1;
						}
						// Equivalent to negating flag.
						flag = flag ? !flag : true;
						mImageSelectMap.put(pos,flag);
					}
					else
					{
						mImageSelectMap.put(pos,true);
						mSelectedItemCounts += 1;
					}
					dataStateChanged();
				}
			});	
			if(0 != mImageSelectMap.size())
			{
				// Every position must have a map entry here, since unboxing a missing value
				// throws; initMap ensures this after each load or deletion.
				mViewHolder.image_checkbox.setChecked(mImageSelectMap.get(pos));
			}
			if(mGirdList.size() > 0 && !isDeleteThreadRunning)
			{
				mViewHolder.device_name.setText(mGirdList.get(position).getDeviceName());
				// getTime() must hold at least nineteen characters for this substring.
				mViewHolder.time_text.setText(mGirdList.get(position).getTime().substring(11, 19));
			}
			if(isEdit)
			{
				mViewHolder.image_checkbox.setVisibility(View.VISIBLE);
			}
			else
			{
				mViewHolder.image_checkbox.setVisibility(View.GONE);
			}

			return convertView;
		}
		
		//头部
		@Override
		public long getHeaderId(int position)
		{
			// Neighbouring items with the same section number share one header.
			return mGirdList.get(position).getSection();
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent)
		{
			HeaderViewHolder mHeaderHolder;
			// With an empty list the passed view is returned unchanged.
			if(0 < mGirdList.size())
			{
				if (convertView == null)
				{
				    mHeaderHolder = new HeaderViewHolder();
				    convertView = mInflater.inflate(R.layout.sticky_grid_header, parent, false);
				    mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.header);
				    convertView.setTag(mHeaderHolder);
				}
				else 
				{
					mHeaderHolder = (HeaderViewHolder) convertView.getTag();
				}
				if(0 < mGirdList.size())
				{
					// Header text is the first ten characters of that position's time, the same
					// key used to assign sections.
					mHeaderHolder.mTextView.setText(mGirdList.get(position).getTime().substring(0, 10));
				}
			}
		    return convertView;		
		}
	}
	
	static class ProcessHandler extends Handler
	{
		/**
		 * A weak reference keeps a pending message from holding a finished activity.
		 */
		WeakReference<SnapShotGridActivity> mWeakReference;
		public ProcessHandler(SnapShotGridActivity snapshotGridActivity)
		{
			mWeakReference = new WeakReference<SnapShotGridActivity>(snapshotGridActivity);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			if(null != mWeakReference)
			{
				SnapShotGridActivity mSnapActivity = mWeakReference.get();
				if(null == mSnapActivity)
				{
					// The activity is gone, so only a marker is written to the crash log.
					CrashHandler.saveCrashInfo2File("AsyncSnapShotGridActivity-888");
				}
				else
				{
					switch (msg.what)
					{
					// 700 is the refresh code sent by both delete paths.
					case 700:
						mSnapActivity.dataStateChanged();
						break;
					default:
						break;
					}
				}
			}
			else
			{
				CrashHandler.saveCrashInfo2File("AsyncSnapShotGridActivity-889");
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Re-inflating and re-running initView recomputes the columns for the new orientation and
		// creates a new adapter and handler, while the list, the map and isEdit persist; the
		// header label and toolbar are then set to match isEdit.
		setContentView(R.layout.snapshotgrid);
		initView();
		if(isEdit)
		{
			mTextView.setText(getString(R.string.bt_cancel));
			mImageToolBar.setVisibility(View.VISIBLE);
		}
		else
		{
			mTextView.setText(getString(R.string.bt_edit));
			mImageToolBar.setVisibility(View.GONE);
		}
		super.onConfigurationChanged(newConfig);
	}

	private boolean isOrientationPort()
	{
		// Used by initView to choose three or five columns.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private boolean isOrientationLand()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

}
