package com.zalronex.client.hd.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalronex.client.R;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;

import java.util.List;

/**
 * Shows devices as expandable groups, with each channel as a child row whose checkbox reflects
 * that channel's favorite flag. Group rows pick their device icon from DevicesManager's login
 * state and the group's favorite flag, and their arrow from the expansion state. The group list is
 * held by reference and can be replaced with setmListGroups.
 */
public class FavoriteChannelExpandableAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	
	/**
	 * Held by reference, so changes the caller makes to these GroupInfo objects appear on the next
	 * redraw.
	 */
	private List<GroupInfo> mListGroups;
	
    // favorite data operator.
    private DBhelper mDBhelper;
    
    // device data operator
    private DevicesManager mDevicesManager;
    
	public FavoriteChannelExpandableAdapter(Context ctx,List<GroupInfo> listGroups){
		mContext= ctx;
		mListGroups= listGroups;
		mInflater = LayoutInflater.from(mContext);
		if(mDBhelper==null){
			mDBhelper = DBhelper.getInstance(mContext);
		}
		if(mDevicesManager==null){
			mDevicesManager=DevicesManager.getInstance(mContext);
		}
	}
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to show the
	 * new groups.
	 */
	public void setmListGroups(List<GroupInfo> listgroups) {
		this.mListGroups = listgroups;
	}
	
	@Override
	public int getGroupCount() {
		// A null list shows no groups.
		return mListGroups==null?0:mListGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Groups without a child list report zero children.
		if(mListGroups != null && mListGroups.get(groupPosition).getListChilds() != null){
			return mListGroups.get(groupPosition).getListChilds().size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ChildInfo> listChilds = mListGroups.get(groupPosition).getListChilds();
		// An out-of-range position or a missing child list yields an empty string rather than a
		// ChildInfo.
		if(listChilds != null && listChilds.size() > childPosition)
			return listChilds.get(childPosition);
		else
			return "";
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids equal positions, which hasStableIds reports as stable as long as the list order does
		// not change.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder mViewHolder;
		// A new row is inflated and its views are cached in the tag; a recycled row reuses the
		// cached holder.
		if (convertView == null) {
			mViewHolder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.favorite_channel_group, null);
			mViewHolder.deviceName= (TextView)convertView.findViewById(R.id.favorite_channel_group_name_text);
			mViewHolder.img = (ImageView)convertView.findViewById(R.id.favorite_channel_group_img);
			mViewHolder.deviceImage = (ImageView)convertView.findViewById(R.id.favorite_item_img);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (GroupViewHolder)convertView.getTag();
		}
		
		
		GroupInfo listGroup = (GroupInfo)getGroup(groupPosition);
		mViewHolder.deviceName.setText(listGroup.getDeviceName());
		
		// device icon.
		EyeHomeDevice deviceInfo = mDevicesManager.getEyeHomeDeviceByDevName(listGroup.getDeviceName());
		// Logged-in devices and favorite groups both get the normal device icon; only a
		// non-favorite group whose device is unknown or logged out gets the off icon.
		if(deviceInfo !=null && deviceInfo.isLogined()){
			mViewHolder.deviceImage.setImageResource(R.drawable.list_device);
		}else{
			if(!listGroup.isFavorite()){
				mViewHolder.deviceImage.setImageResource(R.drawable.list_device_off);
			}else{
				mViewHolder.deviceImage.setImageResource(R.drawable.list_device);   
			}
		}
		// arrow icon.
		if(isExpanded){
			mViewHolder.img.setImageResource(R.drawable.device_arrow_down);
		}else{
			mViewHolder.img.setImageResource(R.drawable.device_arrow_right);		
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if(convertView == null) {
			holder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.favorite_channel_item, null);
			
			holder.channelText = (TextView)convertView.findViewById(R.id.favorite_channel_name_text);
			holder.check = (CheckBox)convertView.findViewById(R.id.favorite_channel_check);
			
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder)convertView.getTag();
		}
		
		// obtain the item information
		ChildInfo listChild = (ChildInfo)getChild(groupPosition, childPosition);
		holder.channelText.setText(listChild.getName());		
		
		// checked when the channel is marked as favorite
		if(listChild.getFavoriteFlag()==1){
			holder.check.setChecked(true);
		}else{
			holder.check.setChecked(false);
		}
		
		return convertView;
	}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be selected, so child clicks reach the list's listener whatever the
		// channel's state.
		return true;
	}
	
	class GroupViewHolder {
        TextView deviceName;
        ImageView deviceImage;
        ImageView img;
	}
	
	class ChildViewHolder {
		TextView channelText;
		CheckBox check;
	}
	
}
