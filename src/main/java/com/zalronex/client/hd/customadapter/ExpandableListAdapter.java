/*
 * Backs a two-level device and channel list in which groups are GroupInfo devices and children are
 * their ChildInfo channels. Three pieces of state decide how rows are drawn: devicesList, the
 * (name, channel) pairs in use, kept by addInUsingData and removeInUsingData; one selected (name,
 * channel); and mSyncListChildList, which progressSyncListChild toggles up to a cap set by
 * stream_type. getGroupView and getChildView ask DevicesManager whether a device is logged in
 * before they choose icons. isLive switches between live behaviour, where offline channels look
 * off and can't be selected, and playback behaviour, where selection markers show. Most mutators
 * call notifyDataSetChanged; setFlagLiveOrPlayback and setStream_Type do not, so a redraw must
 * come from elsewhere.
 */
package com.zalronex.client.hd.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalronex.client.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
	// use for mInflater UI
	private LayoutInflater mInflater;
	private static final String TAG = ExpandableListAdapter.class.getSimpleName();
	private Context mContext;
	
	private List<GroupInfo> mListGroups;
	/**
	 * Pairs in use, compared on exact name and channel; addInUsingData keeps each pair at most
	 * once.
	 */
	private List< DevicesInfo> devicesList= new ArrayList<DevicesInfo>();
	
	// used for selected listchild name
	private String selectedName="";
	/**
	 * -1 together with an empty selectedName means nothing is selected; getChildView also requires
	 * selectedChannel != -1 before it highlights a row.
	 */
	private int selectedChannel = -1;
	// used for sync
	private boolean isSync = false;
	/**
	 * true for live mode, false for playback, as set by setFlagLiveOrPlayback.
	 */
	private boolean isLive = true;
	
	/**
	 * Channels chosen for synchronized playback, toggled by progressSyncListChild;
	 * getmSyncListChildList returns this list itself, so changes a caller makes show up here.
	 */
	private List<ChildInfo> mSyncListChildList = new ArrayList<ChildInfo>();
	
	// true : no more playback channels can be added
	private boolean isPlaybackChannelFull = false;
	
	// true : no more main stream channels can be added
	private boolean isMainStreamChannelFull = false;
	// default
	private int stream_type = 1;
	
	// used to look up device login state
	private DevicesManager mDevicesManager;
	
	public ExpandableListAdapter(Context ctx,List<GroupInfo> listGroups){
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		
		mListGroups = listGroups;
		if(mDevicesManager==null){
			mDevicesManager= DevicesManager.getInstance(mContext);
		}
		
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}



	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Yields null when the group has no child list or the index is past its end;
		// progressSyncListChild checks for that.
		List<ChildInfo> listChilds = mListGroups.get(groupPosition).getListChilds();
		if(listChilds != null && listChilds.size() > childPosition)
			return mListGroups.get(groupPosition).getListChilds().get(childPosition);
		else
			return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// With no group list, every group reports zero children.
		if(mListGroups != null && mListGroups.get(groupPosition).getListChilds() != null){
			return mListGroups.get(groupPosition).getListChilds().size();
		}
		else{
			return 0;
		}
	}

	/**
	 * @param name add in Device name
	 * @param channel  channel of device
	 */
	public synchronized void addInUsingData(String name,int channel){
		int size = devicesList.size();
		// Both branches add a pair that is not yet present; on an empty list the lookup would also
		// return false, so the only effect is that a duplicate is ignored: adding ("Cam", 2) twice
		// leaves one entry.
		if(size > 0){
			boolean isExist = checkDeviceNameExist(name, channel);
			if(!isExist){
				DevicesInfo devicesInfo = new DevicesInfo(name, channel);
				devicesList.add(devicesInfo);
			}
		}else{
			DevicesInfo devicesInfo = new DevicesInfo(name, channel);
			devicesList.add(devicesInfo);
		}
		
		// Notifies even when nothing was added.
		notifyDataSetChanged();
	}
	
	/**
	 * @param name remove in Device name
	 * @param channel channel of device
	 */
	public void removeInUsingData(String name,int channel){
		int index = -1;
		int size = devicesList.size();
		// Removes only the first exact match, which is enough because addInUsingData never stores
		// duplicates.
		for(int i=0; i<size; i++){
			DevicesInfo devicesInfo = devicesList.get(i);
			if(devicesInfo.name.equals(name) && (devicesInfo.channel == channel)){
				index = i;
				break;
			}
		}
		if(index != -1)
			devicesList.remove(index);
		// Removing the selected pair also clears the selection through setSelectPosition("", -1);
		// this name comparison ignores case, unlike the lookup above.
		if(name.equalsIgnoreCase(selectedName) && selectedChannel == channel){
			setSelectPosition("", -1);
		}
		notifyDataSetChanged();
	}
	
	public void removeAllUsingDatas(){
		devicesList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * set the selected Device name
	 * @param name selected Device name to set
	 * @param channel selected Device channel to set
	 */
	public void setSelectPosition(String name, int channel){
		// Redraws only when the name or channel actually changes.
		if(!selectedName.equals(name) || channel != selectedChannel){
			selectedName = name;
			selectedChannel = channel;
			notifyDataSetChanged();
		}
	}
	
	public void setSync(boolean isSync){
		this.isSync = isSync;
		notifyDataSetChanged();
	}
	
	/**
	 * set in/out of list view
	 */
	public void setFlagLiveOrPlayback(boolean isLive){
		this.isLive = isLive;
	}
	
	
	
	/**
	 * Refresh synclist
	 * @param groupPos
	 * @param childPos
	 */
	public void progressSyncListChild(int groupPos,int childPos){
		// Toggles a channel: a channel already in the list is removed and both full flags reset,
		// otherwise it is added while under the cap. With stream_type 1 and four channels already
		// chosen, a fifth sets isPlaybackChannelFull and the list stays at four.
		ChildInfo listChild = (ChildInfo) getChild(groupPos, childPos);
		if(listChild != null){
			int index = 0;
			for(ChildInfo lChild:mSyncListChildList){
				if(lChild.getDeviceName().equals(listChild.getDeviceName()) && lChild.getChannel() == listChild.getChannel()){
					// Returning right after removing inside the for-each loop keeps the iterator
					// from advancing over a modified list, which would throw
					// ConcurrentModificationException.
					mSyncListChildList.remove(index);
					isPlaybackChannelFull = false;
					isMainStreamChannelFull = false;
					notifyDataSetChanged();
					return;
				}
				index++;
			}
			
			// The cap is one channel for stream type 0 and four for any other type; a refused add
			// only sets the matching full flag and does not redraw.
			if(stream_type == 0){
				if(mSyncListChildList.size() < 1)
				{
					mSyncListChildList.add(listChild);
					notifyDataSetChanged();
				}
				else{
					isMainStreamChannelFull = true;  // can't add
				}
			}
			else{
				if(mSyncListChildList.size() < 4)
				{
					mSyncListChildList.add(listChild);
					notifyDataSetChanged();
				}
				else{
					isPlaybackChannelFull = true;  // can't add
				}
			}
		}
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
	 
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.live_expandble_list_item, null);
			holder = new ChildViewHolder();
			holder.channelText = (TextView)convertView.findViewById(R.id.live_devicelist_channel_text);
			holder.channelPlayStatus=(ImageView)convertView.findViewById(R.id.live_devicelist_channel_play_status);
			holder.channelIcon = (ImageView)convertView.findViewById(R.id.live_devicelist_channel_icon);
			convertView.setTag(holder);
			
		} else{
			holder = (ChildViewHolder)convertView.getTag();
		}
		ChildInfo listChild = (ChildInfo) getChild(groupPosition, childPosition);
		holder.channelText.setText(listChild.getName());
		holder.channelText.setTextColor(mContext.getResources().getColor(R.color.black));
		// The background is cleared on every bind because rows are recycled; the focus colour is
		// applied again below only for the selected pair.
		convertView.setBackgroundDrawable(null);
		
		// An unknown or logged-out device gets the off icon and no marker. For a logged-in device,
		// live mode shows offline channels as off. Otherwise an in-use pair gets the playing icon,
		// plus the focus background if it is the selected pair, and other channels get the plain
		// icon.
		EyeHomeDevice deviceInfo = mDevicesManager.getEyeHomeDeviceByDevName(listChild.getDeviceName());
		if(deviceInfo !=null && deviceInfo.isLogined()){
			if(isLive && !listChild.isOnline()){
				holder.channelIcon.setBackgroundResource(R.drawable.mini_channel_off);
			}else{
				if(checkDeviceNameExist(listChild.getDeviceName(), listChild.getChannel())){
					// green state
					holder.channelIcon.setBackgroundResource(R.drawable.mini_channel_playing);		
					if(selectedName.equals(listChild.getDeviceName()) && selectedChannel == listChild.getChannel() &&selectedChannel!=-1) {
						// if selected...
						convertView.setBackgroundColor(mContext.getResources().getColor(R.color.fouse_on_color));
					}
				}else{
					holder.channelIcon.setBackgroundResource(R.drawable.mini_channel);
					holder.channelPlayStatus.setVisibility(View.GONE);
				}
			}
			
			// Channels in the sync list show the selected marker; others hide the marker in live
			// mode and show the unselected marker in playback mode.
			if(isExistSyncListChild(listChild)){
				holder.channelPlayStatus.setVisibility(View.VISIBLE);
				holder.channelPlayStatus.setBackgroundResource(R.drawable.channel_select);
			}else{
				if(isLive){
					holder.channelPlayStatus.setVisibility(View.GONE);
				}else{			
				holder.channelPlayStatus.setVisibility(View.VISIBLE);
				holder.channelPlayStatus.setBackgroundResource(R.drawable.channel_no_sel);
				}
			}
		}else{
			holder.channelIcon.setBackgroundResource(R.drawable.mini_channel_off);
			holder.channelPlayStatus.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Matches on exact device name and channel number.
	 */
	private boolean isExistSyncListChild(ChildInfo listChild){
		boolean isExist  = false;
		for(ChildInfo lChild:mSyncListChildList){
			if(lChild.getDeviceName().equals(listChild.getDeviceName()) && lChild.getChannel() == listChild.getChannel()){
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	
	
	class ChildViewHolder {
		TextView channelText;
		ImageView channelPlayStatus;
		ImageView channelIcon;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null group list reports zero groups.
		return mListGroups==null?0:mListGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.setting_item_info, null);
			mViewHolder.deviceArrowImage=(ImageView)convertView.findViewById(R.id.setting_item_arrow_img);		
			mViewHolder.deviceImage = (ImageView)convertView.findViewById(R.id.setting_item_img);
			mViewHolder.deviceName = (TextView)convertView.findViewById(R.id.setting_item_name);
			mViewHolder.groupStatusImage = (ImageView)convertView.findViewById(R.id.live_devicelist_group_play_status);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (GroupViewHolder)convertView.getTag();
		}

		GroupInfo listGroup = (GroupInfo)getGroup(groupPosition);
		
		// A logged-in device gets the normal device icon; otherwise favorite groups get the
		// favorite icon and the rest the off icon.
		EyeHomeDevice deviceInfo = mDevicesManager.getEyeHomeDeviceByDevName(listGroup.getDeviceName());
		if(deviceInfo !=null && deviceInfo.isLogined()){
			mViewHolder.deviceImage.setImageResource(R.drawable.list_device);
		}else{
			if(!listGroup.isFavorite()){
				mViewHolder.deviceImage.setImageResource(R.drawable.list_device_off);
			}else{
				mViewHolder.deviceImage.setImageResource(R.drawable.favorite_channel);
			}
		}
		
		mViewHolder.deviceName.setText(listGroup.getDeviceName());
		
		mViewHolder.deviceArrowImage.setVisibility(View.VISIBLE);
		
		// if login successful
		if(deviceInfo !=null && deviceInfo.isLogined())
		{
			// The arrow points down when expanded and right otherwise; logged-out devices always
			// show the right arrow.
			if(isExpanded){
				mViewHolder.deviceArrowImage.setImageResource(R.drawable.device_arrow_down);
				mViewHolder.groupStatusImage.setVisibility(View.GONE);
			}else{
				mViewHolder.deviceArrowImage.setImageResource(R.drawable.device_arrow_right);
				
				if(checkDeviceNameExist(listGroup.getDeviceName())){
					mViewHolder.groupStatusImage.setVisibility(View.GONE);
				}else{
					mViewHolder.groupStatusImage.setVisibility(View.GONE);
				}	
			}
		}else{
			mViewHolder.deviceArrowImage.setImageResource(R.drawable.device_arrow_right);
			mViewHolder.groupStatusImage.setVisibility(View.GONE);
		}	
		return convertView;
	}
	
	/**
	 * Check the input device name existed in the  using device list.
	 * 
	 * @param name the device name to be checked.
	 * @return true is existed.
	 */
	private boolean checkDeviceNameExist( String name  ) {
		boolean isExist = false;
		DevicesInfo devicesInfo;
		int size = devicesList.size();
		for(int i=0; i<size; i++){
			devicesInfo = devicesList.get(i);
			if(devicesInfo.name.equals(name)){
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	/**
	 * Check the intput device name and channel existed in the using device list.
	 * 
	 * @param name the device name to be checked.
	 * @param channel the device channel to be checked.
	 * @return true is existed.
	 */
	private boolean checkDeviceNameExist( String name,int channel ) {
		boolean isExist = false;
		DevicesInfo devicesInfo;
		int size = devicesList.size();
		for(int i=0; i<size; i++){
			devicesInfo = devicesList.get(i);
			if(devicesInfo.name.equals(name) && devicesInfo.channel == channel){
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	class GroupViewHolder {
		TextView deviceName;
		ImageView deviceImage;
		ImageView deviceArrowImage;
		ImageView groupStatusImage;
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public boolean hasStableIds() {
		// Ids equal positions, so they stay stable only while the group and child lists keep their
		// order.
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		ChildInfo childInfo = (ChildInfo)getChild(groupPosition, childPosition);
		// In live mode only online channels can be selected; in playback mode every channel can.
		return isLive? childInfo.isOnline():true;
	}
	
	
	//The device information structure which is displayed on the left device list.
	class DevicesInfo{
		// the device name.
		public String name;
		// the device channel.
		public int channel;
		
		
		/**
		 * @param name the device name to add 
		 * @param channel the device channel to add 
		 */
		public DevicesInfo(String name ,int channel) {
			// Name and channel are the key that all devicesList lookups compare.
			this.name = name;
			this.channel = channel;
		}
	}
	
	public boolean isSync(){
		return isSync;
	}
	
	public List<ChildInfo> getmSyncListChildList(){
		return mSyncListChildList;
	}
	/**
	 * Reports whether the last refused add hit the four-channel playback cap.
	 */
	public boolean getPlayChannelStatus(){
		return isPlaybackChannelFull;		
	}
	/**
	 * Reports whether the last refused add hit the one-channel cap for stream type 0.
	 */
	public boolean getMainStreamChannelStatus(){
		return isMainStreamChannelFull;
	}
	
	public int getSelectChildNum(){
		return mSyncListChildList.size();
	}
	public int getStream_radioId(){
		return stream_type;
	}
	public void setStream_Type(int streamtype){
		stream_type =streamtype;
	}
	
	
	
}
