/*
 * Shows one device's snapshot images full screen in a swipeable pager, and lets the user auto-play
 * them, share the current one or delete it. Intent extras give the device name, dvr id and
 * starting page, and onCreate builds the portrait or landscape layout. Both layouts end in
 * initButtons, which creates ImagePagerAdapter; the adapter's constructor reloads mGirdList from
 * the database, so every layout rebuild re-reads the list. A Timer posts message 701 to
 * ProcessHandler, which moves the pager on the UI thread. mGirdList is shared by the adapter,
 * deletion, sharing and playback, while imagePostion tracks the selected page.
 */
package com.dallatia.rxcam.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ViewPagerFixed;
import com.dallatia.rxcam.customwidget.photoview.PhotoView;
import com.dallatia.rxcam.customwidget.stickygridheaders.YMComparator;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.viewdata.MediaInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SnapshotDisplayActivity extends AppBaseActivity{
	@SuppressWarnings("unused")
	private static final String TAG=SnapshotDisplayActivity.class.getSimpleName();
	private ButtonIcon mImagePlayBtn,mImageSendBtn,mImageDelBtn;
	private ButtonIcon Image_land_back;
	private ViewPagerFixed mViewPager;
	private List<MediaInfo> mGirdList;
	private String mDevName;
	private String imageName;
	/**
	 * Stays -1 until the intent supplies an id; it is passed with mDevName to the image query and
	 * to the row deletion.
	 */
	private int mDvrID = -1;
	private LinearLayout snapshotMenuLayoutBottom;
	private RelativeLayout snapshotMenuLayout;
	/**
	 * Starting page from the intent, then kept up to date by onPageSelected so that initButtons
	 * can reopen the same page after a rotation rebuilds the pager.
	 */
	private int imagePostion=0;
	private ImagePagerAdapter imagePagerAdapter;
	private Handler mHanlder;
	private TextView now_pagenumber_text, total_image_text;
	/**
	 * Horizontal travel in pixels, between touch down and up, below which dispatchTouchEvent
	 * treats the gesture as a tap rather than a swipe.
	 */
	private final int FLING_MIN_DISTANCE=10;
	private String imageDIR;
	private LinearLayout mImagePlayBtn_layout, mImageSendBtn_layout, mImageDelBtn_layout;
	private View mImagePlayBtn_line, mImageSendBtn_line, mImageDelBtn_line;
	/**
	 * Created on demand by autoPlayImage, and cancelled and nulled when playback stops or the
	 * activity is destroyed.
	 */
	private Timer playTimer;
	
	public SnapshotDisplayActivity(){
		// The list is created here so it is non-null before the adapter's constructor fills it.
		mGirdList=new ArrayList<MediaInfo>();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, so the order of these
		// calls matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.snapshotdisplay);
		
		imageDIR = ApplicationAttr.getSnapshotImageDir();
		Intent intent=getIntent();
		final Bundle bundle=intent.getExtras();
		// Without extras the fields keep their initial values.
		if(bundle!=null){
			mDevName=bundle.getString("devicename");
			imageName = bundle.getString("imagename");
			imagePostion = bundle.getInt("position");
			mDvrID = bundle.getInt("dvrid");
		}
		
		// The two orientation checks exclude each other, and each init path ends in initButtons,
		// which creates the adapter and loads the images.
		if (isOrientationPort()) {
			initPortraitView();
		}
		if (isOrientationLand()) {
			initLandscapeView();
		}
		// The handler is created after the views. The timer task checks it for null before
		// sending.
		mHanlder=new ProcessHandler(this);
	}
	@Override
	protected void onResume(){
		application.addActivity(this);
		initBroadcastReceiver();
		super.onResume();
	}

	
	@Override
	protected void onDestroy() {
		// Cancelling the timer here stops further 701 messages from reaching a finished activity.
		if (playTimer != null) {
			playTimer.cancel();
			playTimer = null;
		}
		application.removeActivity(this);
		super.onDestroy();
	}
	
	//init headView
	private void setHeadListener() {
		mHead=(HeadLayout) findViewById(R.id.remoteplayback_head);
		mHead.setTitle(R.string.undo,R.string.title_menu_image,0,0);
		mHead.mUndoBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void initButtons() {
		// Builds the pager and a new adapter, whose constructor refills mGirdList from the
		// database. An offscreen limit of 4 keeps up to four pages on each side of the current
		// page alive.
		mViewPager=(ViewPagerFixed) findViewById(R.id.snapshot_viewpager);
		imagePagerAdapter=new ImagePagerAdapter(this);
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setAdapter(imagePagerAdapter);
		
		// The page counter exists only in the landscape layout, and it is set only when there is
		// at least one image.
		if (isOrientationLand() && mGirdList.size() > 0) {
			now_pagenumber_text.setText(String.valueOf(imagePostion + 1));
			total_image_text.setText(String.valueOf(mGirdList.size()));
		}
		// The listener is set before the jump to imagePostion, so that page change can update
		// imagePostion and the landscape counter.
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
		mViewPager.setCurrentItem(imagePostion);
		
		snapshotMenuLayout=(RelativeLayout) findViewById(R.id.snapshot_menu_layout);
		snapshotMenuLayoutBottom=(LinearLayout) findViewById(R.id.snapshot_menu_bottom_layout);

		mImagePlayBtn_layout = (LinearLayout) findViewById(R.id.image_play_btn_layout);
		mImageSendBtn_layout = (LinearLayout) findViewById(R.id.image_send_btn_layout);
		mImageDelBtn_layout = (LinearLayout) findViewById(R.id.image_delete_layout);

		mImagePlayBtn_line = (View) findViewById(R.id.image_play_btn_line);
		mImageSendBtn_line = (View) findViewById(R.id.image_send_btn_line);
		mImageDelBtn_line = (View) findViewById(R.id.image_delete_line);

		mImagePlayBtn=(ButtonIcon) findViewById(R.id.image_play_btn);
		mImageSendBtn=(ButtonIcon) findViewById(R.id.image_send_btn);
		mImageDelBtn=(ButtonIcon) findViewById(R.id.image_delete_btn);
		mImagePlayBtn.setOnClickListener(imageBtnListener);
		mImageSendBtn.setOnClickListener(imageBtnListener);
		mImageDelBtn.setOnClickListener(imageBtnListener);
	}
	
	/**
	 * Position at ACTION_DOWN, compared with the release point at ACTION_UP.
	 */
	private float rawX,rawY;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A tap in the band between the bottom of the delete button and the top of the bottom menu
		// toggles the menu. For example, a press at x=100 released at x=105 moves 5 px, which is
		// under 10, so it counts as a tap. The event is always passed on to super, so the pager
		// still receives swipes.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			rawX = ev.getX();
			rawY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if(ev.getY() > mImageDelBtn.getBottom() && ev.getY() < snapshotMenuLayoutBottom.getTop())
			{
				if (Math.abs(ev.getX() - rawX) < FLING_MIN_DISTANCE) 
				{
					// When the menu is visible it is hidden, unless the press started inside the
					// bottom menu's hit rectangle.
					if (snapshotMenuLayout.isShown()) 
					{
						Rect frame = new Rect();
						snapshotMenuLayoutBottom.getHitRect(frame);
						if(!frame.contains((int)rawX,(int)rawY))
							snapshotMenuLayout.setVisibility(View.GONE);
					} 
					else
						snapshotMenuLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Each button highlights its own layout (a different colour in portrait and landscape), resets
	 * the other two, shows only its own underline and then runs its action.
	 */
	OnClickListener imageBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_delete_btn:
				if (isOrientationPort()) {
					mImageDelBtn_layout.setBackgroundColor(getResources().getColor(R.color.live_button_clickdown));
				} else {
					mImageDelBtn_layout.setBackgroundColor(getResources().getColor(R.color.start_live_color));
				}
				mImagePlayBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
				mImageSendBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));

				mImageSendBtn_line.setVisibility(View.GONE);
				mImagePlayBtn_line.setVisibility(View.GONE);
				mImageDelBtn_line.setVisibility(View.VISIBLE);

				delImage();
				break;
			case R.id.image_play_btn:
				
				if (isOrientationPort()) {
					mImagePlayBtn_layout.setBackgroundColor(getResources().getColor(R.color.live_button_clickdown));
				} else {
					mImagePlayBtn_layout.setBackgroundColor(getResources().getColor(R.color.start_live_color));
				}
				mImageSendBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
				mImageDelBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));

				mImageSendBtn_line.setVisibility(View.GONE);
				mImagePlayBtn_line.setVisibility(View.VISIBLE);
				mImageDelBtn_line.setVisibility(View.GONE);

				autoPlayImage();
				break;
			case R.id.image_send_btn:
				
				if (isOrientationPort()) {
					mImageSendBtn_layout.setBackgroundColor(getResources().getColor(R.color.live_button_clickdown));
				} else {
					mImageSendBtn_layout.setBackgroundColor(getResources().getColor(R.color.start_live_color));
				}
				mImagePlayBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));
				mImageDelBtn_layout.setBackgroundColor(getResources().getColor(R.color.title_bottom_menu_color));

				mImageSendBtn_line.setVisibility(View.VISIBLE);
				mImagePlayBtn_line.setVisibility(View.GONE);
				mImageDelBtn_line.setVisibility(View.GONE);

				sendImageWithCompatibility();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Flips on each call to autoPlayImage. playNextImage also calls autoPlayImage on the last
	 * page, which turns playback off.
	 */
	private boolean isImagePlaying;
	/**
	 * Toggles slideshow playback. Starting shows the pause icon and schedules the first tick after
	 * 500 ms, then one every 2500 ms. The task runs on the timer's thread, so it only posts a
	 * message instead of touching views.
	 */
	private void autoPlayImage(){
		if(isImagePlaying) {
			isImagePlaying = false;
			if(playTimer!=null){
				 playTimer.cancel();
				 playTimer=null;
			 }
			mImagePlayBtn.getIcon().setImageResource(R.drawable.img_play_1);
		} else {
			isImagePlaying = true;
			mImagePlayBtn.getIcon().setImageResource(R.drawable.img_play_pause);
			TimerTask imgTask=new TimerTask() {
				@Override
				public void run() {
					if(mHanlder!=null)
						mHanlder.sendEmptyMessage(701);
				}
			};
			// Stopping nulls the cancelled timer, so a fresh Timer is made here when playback
			// restarts.
			if(playTimer==null)
				playTimer=new Timer();
			playTimer.schedule(imgTask, 500, 2500);
		}
	}
	
	@SuppressLint("NewApi")
	private void sendImageWithCompatibility(){
		
		int locateImage = mViewPager.getCurrentItem();
		if (locateImage == -1 || locateImage >= mGirdList.size()) 
			return;
		
		File file = new File(imageDIR + mGirdList.get(locateImage).getImageName());
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		
		emailIntent.setType("image/*");
		String subject = getString(R.string.subject) + " " + getString(R.string.app_name); 
		String emailBody = "\n";
		emailBody+= getString(R.string.device) + " : " + mDevName + "\n\n";
		emailBody+= getString(R.string.channel) + " : " + mGirdList.get(locateImage).getChannel();
		
		// The action is changed to SEND_MULTIPLE so that it matches the URI list put in
		// EXTRA_STREAM.
		emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		if (Build.VERSION.SDK_INT >= 26) {
			Uri imageContentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
			imageUris.add(imageContentUri);
        } else {
        	imageUris.add(Uri.fromFile(file));
        }
		
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		if (file != null) {
			Intent chooser = Intent.createChooser(emailIntent, getString(R.string.choose_email_sender));
			if (chooser != null) {
				startActivity(chooser);
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void sendImage(){
        int locateImage = mViewPager.getCurrentItem();
        
        if (locateImage == -1 || locateImage >= mGirdList.size()) 
            return;
        
        File file = new File(imageDIR + mGirdList.get(locateImage).getImageName());
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        if (file != null) {     
            emailIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
            emailIntent.setType("application/octet-stream");
            startActivity(Intent.createChooser(emailIntent, getString(R.string.choose_email_sender)));          
        }
    }
	
	/**
	 * Asks for confirmation. Only the accept button leads to deleteImage, and the cancel listener
	 * does nothing.
	 */
	private void delImage() {
		com.gc.materialdesign.views.Dialog dialog;
		dialog=new com.gc.materialdesign.views.Dialog(SnapshotDisplayActivity.this, getString(R.string.title_delete_image),getString(R.string.msg_confirm_delete_images),getString(R.string.bt_cancel),getString(R.string.confirm));
		dialog.setOnAcceptButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteImage();
			}
		});
		dialog.setOnCancelButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialog.show();
	}
	
	/**
	 * Holds the activity through a weak reference, so queued messages do not keep a destroyed
	 * activity alive. Messages are ignored once the reference is cleared.
	 */
	static class ProcessHandler extends Handler{
		WeakReference<SnapshotDisplayActivity> mWeakReference;
		public ProcessHandler(SnapshotDisplayActivity snapshotDisplayActivity){
			mWeakReference = new WeakReference<SnapshotDisplayActivity>(snapshotDisplayActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			SnapshotDisplayActivity mSnapshotDisplayActivity=mWeakReference.get();
			if(mSnapshotDisplayActivity!=null){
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
	
	/**
	 * Moves forward one page with a smooth scroll. On the last page (for example index 4 of 5,
	 * where 4 < 4 fails) it calls autoPlayImage, which stops playback, and setCurrentItem keeps
	 * the same page. With an empty list, 0 < -1 fails, so playback also stops.
	 */
	private void playNextImage(){
		int currItem = mViewPager.getCurrentItem();
		if(currItem < mGirdList.size()-1){
			currItem++;
		}
		else
			autoPlayImage();
		mViewPager.setCurrentItem(currItem,true);
	}
	
	/**
	 * Deletes the current image's database row, its file if present and its list entry, in that
	 * order. If no images remain, onBackPressed leaves the screen.
	 */
	private void deleteImage(){
		int locateImage = mViewPager.getCurrentItem();
		if (locateImage == -1 || locateImage >= mGirdList.size()) 
			return;
		String delFilePath = imageDIR + mGirdList.get(locateImage).getImageName();
		File delFile = new File(delFilePath);
		
		deleteImageDB(mDvrID, mGirdList.get(locateImage).getImageName());
		if (delFile.exists()) {
			delFile.delete();
		}
		
		mGirdList.remove(locateImage);
		if(imagePagerAdapter.getCount() == 0)
		{
			onBackPressed();
		}
		if (mGirdList.size() > 0 && isOrientationLand()) {
			// The landscape counter is refreshed with imagePostion and the new total.
			now_pagenumber_text.setText(String.valueOf(imagePostion + 1));
			total_image_text.setText(String.valueOf(mGirdList.size()));
		}
		// Because getItemPosition returns POSITION_NONE, this call makes the pager rebuild every
		// page from the shortened list.
		imagePagerAdapter.notifyDataSetChanged();
	}
	
	private void deleteImageDB(int dvrId, String fileName) {
		DBhelper dbhelper = DBhelper.getInstance(this);
		dbhelper.deletePicture(dvrId, fileName);
	}
	
	/**
	 * Clears the list first, so any early return leaves it empty. mDevName must be non-null for
	 * the equals check. Results are sorted with YMComparator.
	 */
	private void getImagesFromDB() {
		DBhelper helper = DBhelper.getInstance(this);
		
		mGirdList.clear();
		
		if(helper == null || helper.getSqlDB() == null || mDevName.equals(""))
			return;
		List<MediaInfo> list = helper.getImageMediaInfos(SnapshotDisplayActivity.this, mDevName, mDvrID);
		if(list != null && list.size() > 0){
			mGirdList.addAll(list);
			Collections.sort(mGirdList, new YMComparator());
		}
		
	}
	
	
	
	class ImagePageChangeListener implements OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int position) {
		}
		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			// Stored so that rotation rebuilds and delete refreshes use the current page.
			imagePostion=position;
			
			if (isOrientationLand() && now_pagenumber_text!=null)
				now_pagenumber_text.setText(String.valueOf(position + 1));
		}
	}
	
	class ImagePagerAdapter extends PagerAdapter {
		
		private LayoutInflater inflater;
		private Context mContext;
		private DisplayImageOptions options;
		private ImageLoader imageLoader=ImageLoader.getInstance();
		
		public ImagePagerAdapter(Context ctx) {
			// Fills mGirdList before the pager asks for getCount.
			getImagesFromDB();
			
			mContext = ctx;
			
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defaultimage) 
			.showImageForEmptyUri(R.drawable.defaultimage)
			.showImageOnFail(R.drawable.defaultimage) 
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
			inflater=getLayoutInflater();
		}
		
		
		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone forces the pager to recreate pages after
			// notifyDataSetChanged, so the images shift correctly after a deletion.
			return POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			return mGirdList.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			
			// The file name is appended to imageDIR directly, here and in the File paths above, so
			// imageDIR must end with a separator.
			String url = "file:///" + imageDIR + mGirdList.get(position).getImageName();
			
			// Glide loads the bitmap asynchronously and shows the default image while loading and
			// on error.
			Glide.with(mContext)
            .load(url)
            .asBitmap()
            .placeholder(R.drawable.defaultimage)
            .error(R.drawable.defaultimage)
            .into(new BitmapImageViewTarget(imageView) {
                @Override
                protected void setResource(Bitmap resource) {
                    super.setResource(resource);
                }
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                }
            });
			view.addView(imageLayout, 0);
			return imageLayout;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the inflated layout itself, so
			// identity comparison is enough.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			 ((ViewPager) container).removeView((View) object);
		}
	}
	
	
	/**
	 * Rebuilds the whole layout on rotation. Portrait clears full screen and landscape sets it.
	 * The new adapter reloads the list and returns to imagePostion.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mViewPager.removeAllViews();
		if (isOrientationPort()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);	 
			setContentView(R.layout.snapshotdisplay);
			initPortraitView();
		} else {		
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					   WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.snapshotdisplay);
			initLandscapeView();
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The counter views must be found before initButtons, because it writes to them in landscape.
	 */
	private void initLandscapeView() {
		Image_land_back = (ButtonIcon) findViewById(R.id.image_land_back);
		now_pagenumber_text = (TextView) findViewById(R.id.now_pagenumber_text);
		total_image_text = (TextView) findViewById(R.id.total_image_text);
		initButtons();	
		setImageHeadListener();
	}
	
	private void setImageHeadListener() {
		Image_land_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void initPortraitView() {
		// The portrait layout has the header bar, and its undo button finishes the activity.
		initButtons();	
		setHeadListener();
	}
	
	private boolean  isOrientationPort() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	private boolean  isOrientationLand() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}
	
}
