/*
 * Shows a device's stored snapshot images full screen in a swipeable pager, with buttons to
 * auto-advance through them, share the current one or delete it. onCreate reads the device name,
 * start position and dvr id from the intent extras, then builds the views for the current
 * orientation; both paths create an ImagePagerAdapter, which fills mGirdList from the database.
 * That list is shared by the pager pages, the page counter and the send and delete actions.
 * Auto-play runs a Timer whose task posts message 701 to ProcessHandler, which calls playNextImage
 * on the main thread. A rotation re-inflates the same layout and rebuilds every view.
 */
package com.zalronex.client.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.Dialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalronex.client.R;
import com.zalronex.client.customwidget.HeadLayout;
import com.zalronex.client.customwidget.ViewPagerFixed;
import com.zalronex.client.customwidget.photoview.PhotoView;
import com.zalronex.client.customwidget.stickygridheaders.YMComparator;
import com.zalronex.client.db.ApplicationAttr;
import com.zalronex.client.db.DBhelper;
import com.zalronex.client.viewdata.MediaInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SnapshotDisplayActivity extends AppBaseActivity{
	private ViewPagerFixed mViewPager;
	private RelativeLayout snapshotMenuLayout;
	private LinearLayout snapshotMenuLayoutBottom;
	private LinearLayout mImagePlayBtn_layout;
	private LinearLayout mImageSendBtn_layout;
	private LinearLayout mImageDelBtn_layout;
	private View mImagePlayBtn_line;
	private View mImageSendBtn_line;
	private View mImageDelBtn_line;
	private ButtonIcon mImagePlayBtn;
	private ButtonIcon mImageSendBtn;
	private ButtonIcon mImageDelBtn;
	private ButtonIcon Image_land_back;
	private TextView now_pagenumber_text;
	private TextView total_image_text;
	private ImagePagerAdapter imagePagerAdapter;
	private Handler mHanlder;
	/**
	 * True while auto-play is on and playTimer is scheduled; autoPlayImage flips it each time it
	 * runs.
	 */
	private boolean isImagePlaying;
	/**
	 * Created lazily when auto-play starts, then cancelled and nulled when it stops and in
	 * onDestroy, so no 701 messages are posted after that.
	 */
	private Timer playTimer;
	/**
	 * Stays -1 when the intent carries no extras; it is passed to the database query and to the
	 * delete call.
	 */
	private int mDvrID = -1;
	private String imageDIR;
	private String mDevName;
	private String imageName;
	/**
	 * Starts as the position from the intent, then onPageSelected updates it; the rebuilt pager
	 * uses it after a rotation to return to the same image.
	 */
	private int imagePostion = 0;
	private float rawX;
	private float rawY;
	/**
	 * Largest horizontal travel, in pixels, for an up event to count as a tap. For example, down
	 * at x=100 and up at x=108 is a tap; up at x=115 is a swipe and leaves the menu unchanged.
	 */
	private final int FLING_MIN_DISTANCE = 10;

	/**
	 * Sorted with YMComparator after loading; pager positions index straight into it.
	 */
	private List<MediaInfo> mGirdList = new ArrayList<MediaInfo>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, which is why it comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.snapshotdisplay);
		
		imageDIR = ApplicationAttr.getSnapshotImageDir();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mDevName = bundle.getString("devicename");
			imageName = bundle.getString("imagename");
			imagePostion = bundle.getInt("position");
			mDvrID = bundle.getInt("dvrid");
		}
		
		// Only views for the current orientation are built; the landscape path also binds the page
		// counter text views.
		if (isOrientationPort()){
			initPortraitView();
		}
		if(isOrientationLand()){
			initLandscapeView();
		}
		// The handler is created after the views, and the timer task checks it for null before
		// posting.
		mHanlder = new ProcessHandler(this);
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		initBroadcastReceiver();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		// Cancelling here stops the timer thread from posting 701 to a finished activity.
		if(playTimer != null){
			playTimer.cancel();
			playTimer = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Portrait header: the undo button closes the viewer.
	 */
	private void setHeadListener() {
		mHead = (HeadLayout) this.findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.undo, R.string.title_menu_image, 0, 0);
		mHead.mUndoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * A new adapter reloads the list from the database, so every rotation reads it again. With an
	 * offscreen limit of 4, up to four pages on each side of the current one are kept alive.
	 */
	private void initButtons() {
		mViewPager = (ViewPagerFixed) this.findViewById(R.id.snapshot_viewpager);
		imagePagerAdapter = new ImagePagerAdapter(this);
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setAdapter(imagePagerAdapter);
		
		// The counter is 1-based: position 0 in a 5-image list shows "1" of "5".
		if(isOrientationLand() && mGirdList.size() > 0){
			now_pagenumber_text.setText(String.valueOf(imagePostion + 1));
			total_image_text.setText(String.valueOf(mGirdList.size()));
		}
		
		// The listener is attached before setCurrentItem so that jumping to a non-zero start page
		// also updates imagePostion and the counter.
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
		mViewPager.setCurrentItem(imagePostion);
		
		snapshotMenuLayout = (RelativeLayout) findViewById(R.id.snapshot_menu_layout);
		snapshotMenuLayoutBottom = (LinearLayout) findViewById(R.id.snapshot_menu_bottom_layout);
		mImagePlayBtn_layout = (LinearLayout) findViewById(R.id.image_play_btn_layout);
		mImageSendBtn_layout = (LinearLayout) findViewById(R.id.image_send_btn_layout);
		mImageDelBtn_layout = (LinearLayout) findViewById(R.id.image_delete_layout);
		mImagePlayBtn_line = (View) findViewById(R.id.image_play_btn_line);
		mImageSendBtn_line = (View) findViewById(R.id.image_send_btn_line);
		mImageDelBtn_line = (View) findViewById(R.id.image_delete_line);
		mImagePlayBtn = (ButtonIcon) findViewById(R.id.image_play_btn);
		mImageSendBtn = (ButtonIcon) findViewById(R.id.image_send_btn);
		mImageDelBtn = (ButtonIcon) findViewById(R.id.image_delete_btn);
		// All three buttons share imageBtnListener, which switches on the view id.
		mImagePlayBtn.setOnClickListener(imageBtnListener);
		mImageSendBtn.setOnClickListener(imageBtnListener);
		mImageDelBtn.setOnClickListener(imageBtnListener);
		
	}


	/**
	 * Keeps only a weak reference, so pending messages do not keep a destroyed activity alive.
	 * Message 701 means "advance to the next image".
	 */
	static class ProcessHandler extends Handler {
		WeakReference<SnapshotDisplayActivity> mWeakReference;

		public ProcessHandler(SnapshotDisplayActivity snapshotDisplayActivity) {
			mWeakReference = new WeakReference<SnapshotDisplayActivity>(
					snapshotDisplayActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			SnapshotDisplayActivity mSnapshotDisplayActivity = mWeakReference
					.get();
			// Once the activity has been collected, messages are dropped.
			if (null != mSnapshotDisplayActivity) {
				switch (msg.what) {
				case 701:
					mSnapshotDisplayActivity.playNextImage();
					break;
				default:
					break;
				}
			}
		}
	}
	
	/** 事件消息*/
	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent ev){
		// A tap is an up event whose y lies between the bottom of the delete button and the top of
		// the bottom menu, and whose x moved less than FLING_MIN_DISTANCE from the down point. A
		// tap toggles the menu overlay.
		switch (ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			rawX = ev.getX();
			rawY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if(ev.getY() > mImageDelBtn.getBottom() && ev.getY() < snapshotMenuLayoutBottom.getTop() && Math.abs(ev.getX() - rawX) < FLING_MIN_DISTANCE){
				if(snapshotMenuLayout.isShown()){
					// If the menu is shown, it is hidden only when the down point was outside the
					// bottom menu's hit rectangle, so presses that start on the bottom bar do not
					// close it.
					Rect rRect = new Rect();
					snapshotMenuLayoutBottom.getHitRect(rRect);
					if(!rRect.contains((int)rawX, (int)rawY)){
						snapshotMenuLayout.setVisibility(View.GONE);
					}
				} else{
					snapshotMenuLayout.setVisibility(View.VISIBLE);
				}
			}
			
			break;
		default:
			break;
		}
		// The event is always passed on, so the pager still swipes and the buttons still get
		// clicks.
		return super.dispatchTouchEvent(ev);
	};
	
	/**
	 * Toggles auto-play. Stopping cancels the timer and shows the play icon; starting shows the
	 * pause icon and schedules the timer.
	 */
	private void autoPlayImage(){
		if(isImagePlaying){
			isImagePlaying = false;
			if(playTimer != null){
				playTimer.cancel();
				playTimer = null;
			}
			mImagePlayBtn.getIcon().setImageResource(R.drawable.img_play_1);
		} else{
			isImagePlaying = true;
			mImagePlayBtn.getIcon().setImageResource(R.drawable.img_play_pause);
			// The task runs on the Timer's own thread, so it only posts a message; the page change
			// happens in the handler on the main thread.
			final TimerTask imgTask = new TimerTask() {
				@Override
				public void run() {
					if(mHanlder != null){
						mHanlder.sendEmptyMessage(701);
					}
				}
			};
			if(playTimer == null){
				playTimer = new Timer();
			}
			// The first advance comes after 500 ms, then one every 2500 ms.
			playTimer.schedule(imgTask, 500, 2500);
		}
	}
	
	/**
	 * Shares the file behind the current page through a chooser.
	 */
	private void sendImage(){
		int locateImage = mViewPager.getCurrentItem();
		// Guards against an empty list or a stale index.
		if (locateImage == -1 || locateImage >= mGirdList.size())
			return;
		// The path is imageDIR followed directly by the stored name; no separator is added between
		// them.
		File file = new File(imageDIR + mGirdList.get(locateImage).getImageName());
		
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		if (null != file) {
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
					Uri.fromFile(file));
			emailIntent.setType("application/octet-stream");
			startActivity(Intent.createChooser(emailIntent,
					getString(R.string.choose_email_sender)));
		}
	}
	
	/**
	 * Asks for confirmation first; only the accept button goes on to deleteImage.
	 */
	private void delImage(){
		
		final Dialog dialog = new Dialog(this, getString(R.string.title_delete_image), getString(R.string.msg_confirm_delete_images),
				getString(R.string.bt_cancel), getString(R.string.confirm));
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteImage();
			}
		});

		dialog.setOnCancelButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		dialog.show();
		
	}

	/**
	 * Moves one page forward. On the last page it calls autoPlayImage instead, which stops
	 * playback because it is running. For example, with 3 images and the current item at 2, 2 < 2
	 * is false, so playback stops and setCurrentItem(2) leaves the page where it is.
	 */
	private void playNextImage(){
		int currItem = mViewPager.getCurrentItem();
		if(currItem < mGirdList.size() - 1){
			currItem++;
		}else{
			autoPlayImage();
		}
		mViewPager.setCurrentItem(currItem, true);
	}
	
	/**
	 * Deletes in this order: the database row, then the file if it exists, then the list entry.
	 * notifyDataSetChanged then rebuilds every page because getItemPosition returns POSITION_NONE.
	 */
	private void deleteImage(){
		
		int locateImage = mViewPager.getCurrentItem();
		if (locateImage == -1 || locateImage >= mGirdList.size())
			return;

		String delFilePath = imageDIR + mGirdList.get(locateImage).getImageName();
		File delFile = new File(delFilePath);
		deleteImageDB(mDvrID, mGirdList.get(locateImage).getImageName());
		if (delFile.exists()){
			delFile.delete();
		}
		
		mGirdList.remove(locateImage);
		// Once the last image is gone, the screen is left through onBackPressed.
		if (imagePagerAdapter.getCount() == 0){
			onBackPressed();
		}
		if(mGirdList.size() > 0 && isOrientationLand()){
			now_pagenumber_text.setText(String.valueOf(imagePostion + 1));
			total_image_text.setText(String.valueOf(mGirdList.size()));
		}
		imagePagerAdapter.notifyDataSetChanged();
	}
	
	private void deleteImageDB(int dvrId,String fileName) {
		DBhelper dbhelper = DBhelper.getInstance(this);
		dbhelper.deletePicture(dvrId, fileName);
	}
	
	/**
	 * Clears the list first, so reloading never duplicates entries. The list stays empty when
	 * there is no helper, no open database or an empty device name.
	 */
	private void getImagesFromDB() {
		DBhelper helper = DBhelper.getInstance(this);
		mGirdList.clear();
		if (null == helper || null == helper.getSqlDB()
				|| mDevName.equals(""))
			return;

		List<MediaInfo> list = helper.getImageMediaInfos(
				this, mDevName, mDvrID);

		if (list != null && list.size() > 0) {
			mGirdList.addAll(list);
			// The list is sorted once here; positions in the pager follow this order.
			Collections.sort(mGirdList, new YMComparator());
		}
	}
	
	/**
	 * Removes the old pages, sets full screen for landscape or clears it for portrait, re-inflates
	 * the layout, and rebuilds the views for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mViewPager.removeAllViews();
		if (isOrientationPort()) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.snapshotdisplay);
			initPortraitView();
			
		} else{
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.snapshotdisplay);
			initLandscapeView();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Highlights the pressed button's layout, with a colour that depends on orientation, resets
	 * the other two to the menu colour, shows only the pressed button's underline, then runs its
	 * action.
	 */
	View.OnClickListener imageBtnListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_send_btn:
			
				if (isOrientationPort())
					mImageSendBtn_layout
							.setBackgroundColor(getResources()
									.getColor(
											R.color.live_button_clickdown));
				else
					mImageSendBtn_layout
							.setBackgroundColor(getResources()
									.getColor(
											R.color.start_live_color));
				mImagePlayBtn_layout
						.setBackgroundColor(getResources()
								.getColor(
										R.color.title_bottom_menu_color));

				mImageDelBtn_layout
						.setBackgroundColor(getResources()
								.getColor(
										R.color.title_bottom_menu_color));

				mImageSendBtn_line.setVisibility(View.VISIBLE);
				mImagePlayBtn_line.setVisibility(View.GONE);
				mImageDelBtn_line.setVisibility(View.GONE);

				sendImage();
				break;
			case R.id.image_play_btn:
				if (isOrientationPort())
					mImagePlayBtn_layout
							.setBackgroundColor(getResources()
									.getColor(
											R.color.live_button_clickdown));
				else
					mImagePlayBtn_layout
							.setBackgroundColor(getResources()
									.getColor(
											R.color.start_live_color));
				mImageSendBtn_layout
						.setBackgroundColor(getResources()
								.getColor(
										R.color.title_bottom_menu_color));

				mImageDelBtn_layout
						.setBackgroundColor(getResources()
								.getColor(
										R.color.title_bottom_menu_color));

				mImageSendBtn_line.setVisibility(View.GONE);
				mImagePlayBtn_line.setVisibility(View.VISIBLE);
				mImageDelBtn_line.setVisibility(View.GONE);
				
				autoPlayImage();
				break;
			case R.id.image_delete_btn:
				if (isOrientationPort())
					mImageDelBtn_layout
							.setBackgroundColor(getResources()
									.getColor(
											R.color.live_button_clickdown));
				else
					mImageDelBtn_layout
							.setBackgroundColor(getResources()
									.getColor(
											R.color.start_live_color));
				mImagePlayBtn_layout
						.setBackgroundColor(getResources()
								.getColor(
										R.color.title_bottom_menu_color));

				mImageSendBtn_layout
						.setBackgroundColor(getResources()
								.getColor(
										R.color.title_bottom_menu_color));

				mImageSendBtn_line.setVisibility(View.GONE);
				mImagePlayBtn_line.setVisibility(View.GONE);
				mImageDelBtn_line.setVisibility(View.VISIBLE);

				delImage();
				break;
				}
			}
	};
	
	
	/**
	 * The counter views are bound before initButtons, because initButtons writes to them in
	 * landscape.
	 */
	private void initLandscapeView() {
		Image_land_back = (ButtonIcon) this.findViewById(R.id.image_land_back);
		now_pagenumber_text = (TextView) this.findViewById(R.id.now_pagenumber_text);
		total_image_text = (TextView) this.findViewById(R.id.total_image_text);
		initButtons();
		setImageHeadListener();

	}

	/**
	 * Landscape has no header; this back button closes the viewer instead.
	 */
	private void setImageHeadListener() {
		Image_land_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}
	
	/**
	 * Portrait uses the header's undo button and binds no counter views.
	 */
	private void initPortraitView() {
		initButtons();
		setHeadListener();
	}
	
	
	/** 當前是否是豎屏
	 * @return */
	private boolean isOrientationPort() {
		if (this
				.getResources()
				.getConfiguration()
				.orientation == Configuration.ORIENTATION_PORTRAIT)
			return true;
		else
			return false;
	}
	
	/**當前是是否橫屏
	 * @return */
	private boolean isOrientationLand() {
		if (this
				.getResources()
				.getConfiguration()
				.orientation == Configuration.ORIENTATION_LANDSCAPE)
			return true;
		else
			return false;
	}
	
	/**
	 * onPageSelected is the only callback used: it records the position and updates the 1-based
	 * counter in landscape.
	 */
	class ImagePageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			imagePostion = arg0;
			// The null check covers portrait, where the counter view is never bound.
			if(isOrientationLand() && now_pagenumber_text != null){
				now_pagenumber_text.setText(String.valueOf(arg0 + 1));
			}
		}
	}
	
	/**
	 * Serves one PhotoView page per entry in mGirdList; the constructor loads that list from the
	 * database.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		private DisplayImageOptions options;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private Context mContext;

		public ImagePagerAdapter(Context ctx) {
			// The list is loaded before anything else, so getCount is correct by the time the
			// pager is given this adapter.
			getImagesFromDB();
            mContext = ctx;

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.defaultimage)
					.showImageForEmptyUri(R.drawable.defaultimage)
					.showImageOnFail(R.drawable.defaultimage)
					.resetViewBeforeLoading(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();
			inflater = getLayoutInflater();
		}

        @Override
        public int getItemPosition(Object object) {
            // Causes the pager to recreate all pages when
            // notifyDataSetChanged is called
            return POSITION_NONE;

        }

		@Override
		public int getCount() {
			return mGirdList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// The page is inflated without attaching it, then added at index 0 below.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			assert imageLayout != null;
			
			final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            // Builds a file URL from the image directory and the stored name; Glide shows
            // defaultimage while loading and on error.
            String url = "file:///" + imageDIR + mGirdList.get(position).getImageName();
            Glide.with(mContext).load(url)
                    .asBitmap()
                    .placeholder(R.drawable.defaultimage)
                    .error(R.drawable.defaultimage)
                    .into(new BitmapImageViewTarget(imageView){
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                        }
                    });

			// The page view itself is the key object; isViewFromObject compares by identity, and
			// destroyItem removes that same view.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

	}

}
