/*
 * Filters touch downs on the favorite-channel list. A press on empty space, or on a row whose
 * group's device is known but not logged in, is ignored. Every other event, and any press that
 * passes the check, goes to ExpandableListView's normal handling.
 */
package com.zalronex.client.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.zalronex.client.hd.customadapter.FavoriteChannelExpandableAdapter;
import com.dallatia.rxcam.viewdata.GroupInfo;

public class FavriteExpandableListView extends ExpandableListView {
    private final static String TAG = FavriteExpandableListView.class.getSimpleName();
    private FavoriteChannelExpandableAdapter mExpandableListAdapter;
    private DevicesManager mDevicesManager;
    
    public FavriteExpandableListView(Context context, AttributeSet attrs) { 
        super(context, attrs);
        if(mDevicesManager == null){
            mDevicesManager = DevicesManager.getInstance(context);
        }
    }
    
    @Override  
    public boolean onTouchEvent(MotionEvent ev) {  
        final int x = (int)ev.getX();  
        final int y = (int)ev.getY();; 
        boolean result = false;
        switch (ev.getAction()) {              //根据动作来执行代码
        case MotionEvent.ACTION_DOWN:
            // Returning false for a down means this view receives no further events of that
            // gesture.
            if (!onClickDown(ev.getX(), ev.getY(), ev.getRawX(), ev.getRawY())) {
                result = false;
                break;
            }
        // An accepted down has no break and falls through to this branch, so super handles it.
        default:
            result = super.onTouchEvent(ev); 
            break;  
        }  
        return result;  
    }  
    
    /**
     * 获取ExpandableListAdapter引用
     * @return
     */
    private FavoriteChannelExpandableAdapter getDragExpandableAdapter(){
        if(mExpandableListAdapter == null){
            // The cast requires a FavoriteChannelExpandableAdapter; the result is cached on the
            // first call.
            mExpandableListAdapter = (FavoriteChannelExpandableAdapter) getExpandableListAdapter();
        }
        return mExpandableListAdapter;
    }

    private boolean onClickDown(float x, float y, float rawX, float rawY){ 
        boolean result = false;
        int mDragPosition = pointToPosition((int)x, (int)y); 
        if (mDragPosition != FavriteExpandableListView.INVALID_POSITION) {  
            long dragListGroupid = getExpandableListPosition(mDragPosition);
            // A child row maps to its group as well, so both headers and children are checked
            // against the group's device name.
            int mDragListGroupPosition = getPackedPositionGroup(dragListGroupid);
            GroupInfo listGroup = (GroupInfo)getDragExpandableAdapter().getGroup(mDragListGroupPosition);
            EyeHomeDevice deviceInfo = mDevicesManager.getEyeHomeDeviceByDevName(listGroup.getDeviceName());
            // A device missing from DevicesManager is accepted; only a known, logged-out device is
            // refused.
            if(deviceInfo != null && !deviceInfo.isLogined()){
                result = false;
            }
            else{
                result = true;
            }
        }
        return result;
    }
}
