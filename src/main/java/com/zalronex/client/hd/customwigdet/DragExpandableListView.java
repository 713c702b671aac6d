/*
 * Extends the expandable device list so that a pressed row can be dragged onto the live-view
 * pager. A touch down resolves the row to a group or a child and checks the device's login state.
 * It then highlights the row through the PlayVideoViewerManager, may start a month search in play
 * mode 1, and snapshots the row into a hidden overlay window. The long-click listener arms
 * dragging: later moves show and reposition the overlay and report the position to the pager, and
 * the release removes the overlay and hands the device, channel and count to the pager.
 * setPlayVideoViewerManager must be called before rows are touched, because the press, drag, drop
 * and child-click paths all call into it.
 */
package com.zalronex.client.hd.customwigdet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.zalronex.client.R;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.zalronex.client.hd.customadapter.ExpandableListAdapter;
import com.zalronex.client.hd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;

public class DragExpandableListView extends ExpandableListView {
	private final static String TAG = DragExpandableListView.class.getSimpleName();
	private WindowManager mWindowManager; 
	private WindowManager.LayoutParams mWindowParams;
	/**
	 * Flat list position of the last press, or INVALID_POSITION when the press hit no row; move
	 * and up only drag while it is valid.
	 */
	private int mDragPosition;
	/**
	 * Screen minus view coordinates at the press; adding it to a local x or y places the overlay
	 * in screen coordinates.
	 */
	private int mDragOffsetX;
	private int mDragOffsetY;
	private ImageView mDdragImageView;
	private ExpandableListAdapter mExpandableListAdapter;
	private PlayVideoViewerManager mPlayVideoViewerManager;
	private Context mContext;
	private DevicesManager mDevicesManager;
	private String mSelDeviceName;
	private int mItemHalfWidth;
	private int mItemhalfHeight;
	/**
	 * Right edge of the list, captured when the overlay is created; it is subtracted from x before
	 * positions are sent to the pager.
	 */
	private int mViewGetRight;
	/**
	 * Set only by the long-click listener and cleared on drop or cancel; while it is set, moves
	 * are not passed to the list.
	 */
	private boolean isOnLongClick = false;
	/**
	 * Child index of the pressed row, or -1 when the press hit a group header.
	 */
	private int mDragListChildPosition;
	private int mDragListGroupPosition;
	/**
	 * Compared against 1 in onClickDown to decide whether the device must support a sub-stream.
	 */
	private int streamType = 1;
	/**
	 * Set when a sub-stream check fails, so that the next child click skips its selection update.
	 */
	private boolean isNotAllowClick = false;
	public DragExpandableListView(Context context, AttributeSet attrs) { 
		super(context, attrs);
		mContext = context;
		// One params object is reused for every overlay; TOP|LEFT gravity makes x and y offsets
		// from the screen's top-left corner.
		mWindowParams = new WindowManager.LayoutParams();  
	    mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;         //图像在屏幕顶部
	    mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;   //控制图像的各个属性  
	    mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  
	    mWindowParams.alpha = 1.0f;  
	    mWindowParams.format = PixelFormat.TRANSLUCENT;  
	    mWindowParams.windowAnimations = 0;                 //无动画
	    mWindowManager = (WindowManager) getContext().getSystemService(
	            Context.WINDOW_SERVICE);
	    setOnItemLongClickListener(onItemLongClickListener);
	    setOnChildClickListener(onChildClickListener);
	    if(mDevicesManager == null){
        	mDevicesManager = DevicesManager.getInstance(mContext);
        }
	}
	
	/**
	 * 设置直播控件对象引用
	 * @param playVideoViewerManager
	 */
	public void setPlayVideoViewerManager(PlayVideoViewerManager playVideoViewerManager){
		this.mPlayVideoViewerManager = playVideoViewerManager;
	}
	 
    /**
     * 设置同步属性
     * @param isSync
     */
    public void setSync(boolean isSync){
        // Goes through the cached adapter, so a list adapter must already be set.
        getDragExpandableAdapter().setSync(isSync);
    }
	
	@Override  
    public boolean onTouchEvent(MotionEvent ev) {  
        final int x = (int)ev.getX();  
        final int y = (int)ev.getY();; 
        boolean result = false;
        switch (ev.getAction()) {              //根据动作来执行代码
        case MotionEvent.ACTION_DOWN:
        	// A refused press returns false without calling super, so this view receives no more
        	// events of that gesture.
        	if (!onClickDown(ev.getX(), ev.getY(), ev.getRawX(), ev.getRawY())) {
				break;
			}
            result = super.onTouchEvent(ev);
			break;
            
        case MotionEvent.ACTION_MOVE:  
        	if(!isOnLongClick){  //非长按拖动时交给列表处理滚动
                result = super.onTouchEvent(ev);  
            }
            // Dragging needs a long press, a live overlay and a valid press position.
            if(isOnLongClick && mDdragImageView != null && mDragPosition != DragExpandableListView.INVALID_POSITION){
            	onDrag(x, y);     
            }  
            break;  
        case MotionEvent.ACTION_UP:   
            if(isOnLongClick && mDdragImageView != null && mDragPosition != DragExpandableListView.INVALID_POSITION){//首先确保有DragView  
          		// The overlay is removed before onDrop so it is gone by the time the pager handles
          		// the drop.
          		stopDrag();  
        		onDrop(x, y);
        		isOnLongClick = false;
            }  
            // Removes the hidden overlay left by a press that never became a long press; if the
            // overlay is already gone, nothing happens.
            stopDrag();
            result = super.onTouchEvent(ev);
            break;  
        default:
            // A cancel clears the drag state so that the next gesture starts as a normal press.
            if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                stopDrag();
                isOnLongClick = false;
            }
            result = super.onTouchEvent(ev);
            break;
        }  
        return result;  
    }  
	
	
    /* 创建拖动时显示的item图像窗口 
     * @param bm 
     * @param x 
     * @param y 
     */  
    private void captureDragView(Bitmap bm, int x, int y){    
        stopDrag();
        // Align the window with the last known point of contact on the screen.
        mWindowParams.x = mDragOffsetX + x - mItemHalfWidth;
        mWindowParams.y = mDragOffsetY + y - mItemhalfHeight;
        
        ImageView iv = new ImageView(getContext());

        iv.setImageBitmap(bm);
        
        mDdragImageView = iv;

        // The overlay starts hidden and only onDrag makes it visible, so a plain tap never shows
        // it.
        mDdragImageView.setVisibility(View.INVISIBLE);
        mWindowManager.addView(iv, mWindowParams);
        mViewGetRight = getRight();
      
    } 
	
    /* 
     * 拖动执行，在Move方法中执行 
     * @param x 
     * @param y 
     */  
     private void onDrag(int x, int y){  
         ExpandableListAdapter adapter = getDragExpandableAdapter();
         boolean isGroup = false;
         int count = 1;
         // Dragging a group header reports all of its children, for example a count of 4 for a
         // four-channel group; a child reports 1.
         if(mDragListChildPosition == -1){
             isGroup = true;
             count = adapter.getChildrenCount(mDragListGroupPosition);
         }
         // x is made relative to the list's right edge: with the right edge at 300, a touch at 450
         // is reported as 150.
         mPlayVideoViewerManager.getmLiveViewPager().draggingToPosition(x - mViewGetRight, y, isGroup, count);         
         if (mDdragImageView != null) {
             mDdragImageView.setVisibility(View.VISIBLE);

             mWindowParams.x = mDragOffsetX + x - mItemHalfWidth;
             mWindowParams.y = mDragOffsetY + y - mItemhalfHeight;

             mWindowManager.updateViewLayout(mDdragImageView, mWindowParams);
         }
    } 
     
    /**
     * 获取ExpandableListAdapter引用
     * @return
     */
    private ExpandableListAdapter getDragExpandableAdapter(){
        if(mExpandableListAdapter == null){
            // The cast requires the list's adapter to be this package's ExpandableListAdapter; the
            // result is cached on the first call.
            mExpandableListAdapter = (ExpandableListAdapter) getExpandableListAdapter();
        }
        return mExpandableListAdapter;
    }
    
	/**
	 * 点击item
	 * @param x
	 * @param y
	 * @param rawX
	 * @param rawY
	 * @return
	 */
	private boolean onClickDown(float x, float y, float rawX, float rawY){ 
        mDragPosition = pointToPosition((int)x, (int)y); 
        if (mDragPosition == DragExpandableListView.INVALID_POSITION) {  
            return false;  
        }else{
        	// Decodes the packed position; getPackedPositionChild yields -1 for group rows.
        	long dragListGroupid = getExpandableListPosition(mDragPosition);
        	mDragListGroupPosition = getPackedPositionGroup(dragListGroupid);
        	mDragListChildPosition = getPackedPositionChild(dragListGroupid);
            // This call also fills the mExpandableListAdapter cache that the code below uses
            // directly.
            GroupInfo listGroup = (GroupInfo)getDragExpandableAdapter().getGroup(mDragListGroupPosition);
            // For non-favorite groups the channel is the child index; for a group header it stays
            // -1.
            int channel = mDragListChildPosition;
            if (mDragListChildPosition != -1) {
                ChildInfo listChild = (ChildInfo) getExpandableListAdapter().getChild(mDragListGroupPosition, mDragListChildPosition);
                mSelDeviceName = listChild.getDeviceName();
                if(listGroup.isFavorite()){
                    // Favorite children carry their own channel number, as onDrop passes it.
                    channel = listChild.getChannel();
                }
            } else {
            	mSelDeviceName = listGroup.getDeviceName();
            }
            EyeHomeDevice deviceInfo = mDevicesManager.getEyeHomeDeviceByDevName(mSelDeviceName);
			// A non-favorite row whose device is known but not logged in refuses the press; a
			// device missing from DevicesManager lets it continue.
			if (!listGroup.isFavorite()) {
				if(deviceInfo != null && !deviceInfo.isLogined()){
					return false;
				}
			}
			mPlayVideoViewerManager.selectDeviceItemBGColor(mSelDeviceName, channel);
			// Runs only for a child row of a non-favorite group whose device is logged in, and
			// only in play mode 1.
			if(!listGroup.isFavorite() && 
					deviceInfo != null &&
					deviceInfo.isLogined() && 
					mDragListChildPosition != -1 &&
					mPlayVideoViewerManager.getmPlayMode() == 1){
                // In stream type 1 the device must support a sub-stream, otherwise the user gets a
                // toast and the following child click is suppressed.
                if(getStreamType() == 1){
                    boolean hasSubStream = checkHasSubStreamType(deviceInfo);
                    if(hasSubStream){
                        if(mExpandableListAdapter.getSelectChildNum() != 0){
                            mPlayVideoViewerManager.searchDaysInMonth(mSelDeviceName, channel);
                        }else{
                            mPlayVideoViewerManager.setMonthData();
                        }
                        
                    }else{
                        CustomToast.makeText(mContext, R.string.not_support_substream, CustomToast.LENGTH_LONG, 0).show();
                        isNotAllowClick = true;
                    }
                }else{
                    if(mExpandableListAdapter.getSelectChildNum() != 0){
                        mPlayVideoViewerManager.searchDaysInMonth(mSelDeviceName, channel);
                    }else{
                        mPlayVideoViewerManager.setMonthData();
                    }
                }
			}
			// When no child is selected this block runs after the one above: in stream type 1 with
			// a sub-stream, setMonthData is called twice and then searchDaysInMonth; without a
			// sub-stream, only setMonthData runs here; in other stream types, setMonthData is
			// followed by searchDaysInMonth.
			if (!listGroup.isFavorite() && deviceInfo != null && deviceInfo.isLogined() && mDragListChildPosition != -1
					&& mExpandableListAdapter.getSelectChildNum() == 0 && mPlayVideoViewerManager.getmPlayMode() == 1){
				if(getStreamType() == 1){
					mPlayVideoViewerManager.setMonthData();
					boolean hasSubStream = checkHasSubStreamType(deviceInfo);
					if(hasSubStream){
						mPlayVideoViewerManager.searchDaysInMonth(mSelDeviceName, channel);
					}
				}else{
					mPlayVideoViewerManager.searchDaysInMonth(mSelDeviceName, channel);
				}
			}
			// Converts the adapter position to a visible child index, for example first visible 5
			// and pressed 7 gives child 2; it is null when the row is off screen.
			View itemView = getChildAt(mDragPosition - getFirstVisiblePosition());  
	        if (itemView != null) { 
	            mDragOffsetX = (int) (rawX - x);
	            mDragOffsetY = (int) (rawY - y);
	            mItemHalfWidth = itemView.getWidth() / 2;
	            mItemhalfHeight = itemView.getHeight() / 2;            
	            // The cache is destroyed and re-enabled so the snapshot reflects how the row looks
	            // now.
	            itemView.destroyDrawingCache();
	            itemView.setDrawingCacheEnabled(true);  
	            Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());
	            captureDragView(bm, (int)x, (int)y);
	        } 
	        // Returns true even when no snapshot was taken, so the list still handles the press.
	        return true;
        }
	}
	
	/**
     * 点击释放，在Up方法中执行 
     * @param x 
     * @param y 
     */  
     private void onDrop(int x, int y){ 
         ExpandableListAdapter adapter = getDragExpandableAdapter();
         GroupInfo listGroup = (GroupInfo)adapter.getGroup(mDragListGroupPosition);
         int channel = mDragListChildPosition;
         if(channel == -1){
             // A favorite group passes its whole child list and returns early, leaving the two
             // check counters unchanged.
             if(listGroup.isFavorite()){
             	mPlayVideoViewerManager.resetCurrViewPage();
                 mPlayVideoViewerManager.getmLiveViewPager().draggedToPosition(x - mViewGetRight, y, listGroup.getListChilds());
                 return;
             }else{
                 // A non-favorite group is dropped as channel 0 with a count of its children and
                 // sync off, and it sets both counters to 4 instead of 1.
                 int count = getDragExpandableAdapter().getChildrenCount(mDragListGroupPosition);
             	mPlayVideoViewerManager.resetCurrViewPage();
                 mPlayVideoViewerManager.getmLiveViewPager().draggedToPosition(x - mViewGetRight, y, mSelDeviceName, 0, count, false);

                 mPlayVideoViewerManager.mSelVideosNumForCheckDate = 4;
				 mPlayVideoViewerManager.mSelVideosNumForCheckVideoExist = 4;
				 return;
             }
         }else{
             // Favorite children take their channel and device name from the child itself rather
             // than from the list position.
             if(listGroup.isFavorite()){
                 ChildInfo listChild = (ChildInfo)adapter.getChild(mDragListGroupPosition, mDragListChildPosition);
                 channel = listChild.getChannel();
                 mSelDeviceName = listChild.getDeviceName();
             }
             
			 // The adapter's sync flag decides the last argument of the drop call.
			 if(mExpandableListAdapter.isSync()){
				 mPlayVideoViewerManager.getmLiveViewPager().draggedToPosition(x - mViewGetRight, y, mSelDeviceName, channel, 1, true);
			}else{
				mPlayVideoViewerManager.getmLiveViewPager().draggedToPosition(x - mViewGetRight, y, mSelDeviceName, channel, 1, false);
			}
         }
                  
         // Reached only by child drops, which set both counters to 1.
         mPlayVideoViewerManager.mSelVideosNumForCheckDate = 1;
		 mPlayVideoViewerManager.mSelVideosNumForCheckVideoExist = 1;
     }
     
     /* 
      * 停止拖动，移除拖动图像 
      */   
    private void stopDrag(){  
        // The null check makes repeated calls harmless, which onTouchEvent relies on when it calls
        // this twice on release.
        if (mDdragImageView != null){  
            mWindowManager.removeView(mDdragImageView);  
            mDdragImageView = null;  
        }  
    }
	
	 
	
	
	/**
	 * Item长按响应
	 */
	OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// A long press only arms dragging; returning false leaves the event unconsumed.
			isOnLongClick = true;
			return false;
		}
	};
	
	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // One child click after a failed sub-stream check is swallowed, and the flag is
            // cleared.
            if(isNotAllowClick){
                isNotAllowClick = false;
            }else if(mPlayVideoViewerManager.getmPlayMode() == 1){
                if(groupPosition != -1 && childPosition != -1){
                    // The adapter updates the selection first, and the toast is chosen by the
                    // resulting count: above 1 versus 0 or 1, combined with the adapter's status
                    // flags.
                    mExpandableListAdapter.progressSyncListChild(groupPosition, childPosition);
                    if(mExpandableListAdapter.getSelectChildNum()>1){
                        if(mExpandableListAdapter.getPlayChannelStatus()){
                            CustomToast.makeText(mContext, R.string.msg_4_channel_selected, CustomToast.LENGTH_SHORT, 0).show();
                        }
                    }else{
                        if(mExpandableListAdapter.getMainStreamChannelStatus()){
                            CustomToast.makeText(mContext, R.string.msg_1_channel_selected, CustomToast.LENGTH_SHORT, 0).show();
                        }
                    }
                }
            }
            return false;
        }
    };
    
    /**
     * 检查设备是否支持子码流
     * @param dev
     * @return
     */
    public boolean checkHasSubStreamType(EyeHomeDevice dev){
        boolean hasSubStream = false;
        int pageControl = dev.getLoginRsp().getPageControl();
        // Tests bit 11 of the login response's page-control value: 0x800 gives (0x800 >> 11) & 1 =
        // 1, which is true, and 0x7FF gives 0.
        if(((pageControl >> 11) & 1) == 1){
            hasSubStream = true;
        }
        return hasSubStream;
    }
    
    /**
     * 获取码流类型
     * @return
     */
    public int getStreamType() {
        return streamType;
    }

    /**
     * 设置码流类型
     * @param streamType
     */
    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
	
	/**
	 * Declares callbacks with the same signatures as the in-progress drag call and the
	 * device-and-channel drop call used above.
	 */
	public interface DragPositionListener {
		public void draggingToPosition(int x, int y, boolean isGroup ,int count);
		public void draggedToPosition(int x, int y, String deviceName, int channel, int count, boolean isSync);
	}
}
