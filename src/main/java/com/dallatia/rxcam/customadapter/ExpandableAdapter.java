/*
 * Shows devices as expandable groups and their channels as children, and turns checkbox clicks
 * into selection changes on the GroupInfo and ChildInfo objects in the supplied list. Rows are
 * rebuilt from those model flags on each bind, so the click listeners change the models and then
 * call notifyDataSetChanged rather than editing views. Before accepting a check, the listeners
 * count the current selection into the shared SelCount field. In mFlag mode they cap it at one or
 * four channels, depending on stream_radioId. Results go to an optional Handler as messages with
 * codes 180, 222, 225 and 226.
 */
package com.dallatia.rxcam.customadapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter{
	private static final String TAG = ExpandableAdapter.class.getSimpleName();
	/**
	 * The adapter reads and changes the selection flags of these same GroupInfo and ChildInfo
	 * objects; getGroup and getGroupCount treat a null list as empty.
	 */
	private List<GroupInfo> groupList;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private boolean mCheakable;
	/**
	 * When false, group and channel checkboxes are hidden and no click listener is attached to
	 * them.
	 */
	private boolean isShowCheckBox;
	/**
	 * When true, every checkbox click first clears all selections, so the clicked item replaces
	 * the previous selection.
	 */
	private boolean isOnlySelectOne;
	/**
	 * Stays null until setmHandler is called; every send below is skipped while it is null.
	 */
	private Handler mHandler;
	private DevicesManager devManager = null;
	// when true, selection is limited per stream type and channel days are shown
	private boolean mFlag = false;
	/**
	 * getSelChildNum sets this to one plus the number of selected channels, which is the total
	 * once the pending check is applied. isHaveSelChild resets it to zero, so the listeners
	 * recount it right before each use.
	 */
	private int SelCount = 1;
	/**
	 * Zero caps an mFlag selection at one channel; any other value caps it at four.
	 */
	private int stream_radioId = 1;
	public ExpandableAdapter(Context context,
							 List<GroupInfo> list,
							 Boolean cheakable,
							 boolean isShowCheckBox,
							 boolean flag,
							 boolean isOnlySelectOne) {
		this.groupList = list;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mCheakable = cheakable;
		this.isShowCheckBox = isShowCheckBox;
		devManager = DevicesManager.getInstance(context);
		this.mFlag = flag;
		this.isOnlySelectOne = isOnlySelectOne;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Out-of-range positions or a null child list give null instead of throwing.
		if (null != groupList && groupList.size() > groupPosition) 
		{			
			List<ChildInfo> listChild = groupList.get(groupPosition).getListChilds();
			if (listChild != null && listChild.size() > childPosition){
				return listChild.get(childPosition);
			}
			return null;
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null child list counts as zero; groupPosition is not range-checked here.
		List<ChildInfo> listChild = groupList.get(groupPosition).getListChilds();
		if (listChild == null){
			return 0;
		}
		return listChild.size();
	}
	
	class ChildViewHolder {
		TextView channelText;
		ImageView channelIconImageView;
		CheckBox favoriteCheakBox;
		CheckBox channelCheckBox;
		TextView channelDaysText;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) 
	{
		// Rows are recycled, so the holder is built only for new views, and each property below is
		// set again on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.live_expandble_list_item, null);
			ChildViewHolder holder = new ChildViewHolder();
			holder.channelText = (TextView) convertView.findViewById(R.id.live_devicelist_channel_text);
			holder.channelIconImageView = (ImageView) convertView.findViewById(R.id.channel_icon_view);
			holder.favoriteCheakBox = (CheckBox) convertView.findViewById(R.id.favorite_channel_check);
			holder.channelCheckBox = (CheckBox) convertView.findViewById(R.id.channel_checkbox);
			holder.channelDaysText = (TextView) convertView.findViewById(R.id.live_channel_days_text);
			convertView.setTag(holder);
		}
		ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
		ChildInfo child = (ChildInfo) getChild(groupPosition, childPosition);
		holder.channelText.setText(child.getName());
		if (mCheakable) {
		}
		
		if (isShowCheckBox) {
			holder.channelCheckBox.setVisibility(View.VISIBLE);
			// The tag holds this row's group and child index, which lets the one shared listener
			// find the model object.
			holder.channelCheckBox.setTag(new ChildPosInfo(groupPosition, childPosition));
			holder.channelCheckBox.setOnClickListener(onCheckBoxClickListener);
			// Reading the checked state from the model on every bind is how notifyDataSetChanged
			// undoes a refused click.
			holder.channelCheckBox.setChecked(child.isSelect());
		} else {
			holder.channelCheckBox.setVisibility(View.GONE);
		}
		// Outside mFlag mode an offline channel gets the closed icon and an unclickable checkbox;
		// in mFlag mode online state is ignored.
		if (!mFlag && !child.isOnline()) {
			holder.channelIconImageView.setBackgroundResource(R.drawable.mini_channel_close);
			if (isShowCheckBox) {
				holder.channelCheckBox.setClickable(false);
			}
		} 
		else 
		{
			// A channel whose isStop is true gets mini_channel_playing; otherwise it gets
			// mini_channel and a clickable checkbox.
			if (child.isStop()) {
				holder.channelIconImageView.setBackgroundResource(R.drawable.mini_channel_playing);
			} else {
				holder.channelIconImageView.setBackgroundResource(R.drawable.mini_channel);
				holder.channelCheckBox.setClickable(true);
			}
		}
		if (mFlag)
		{
			holder.channelDaysText.setVisibility(View.VISIBLE);
			holder.channelDaysText.setText(child.getDays());
		} else {
			holder.channelDaysText.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	 /**
	  * Runs after the CheckBox has toggled itself, so isChecked is the requested state. The steps
	  * run in this order: optional clear, recount, stream cap, cap of 32, group cap, then apply.
	  * Each refusal only redraws from the unchanged model.
	  */
	 View.OnClickListener onCheckBoxClickListener = new View.OnClickListener() 
	 {
			@Override
			public void onClick(View v)
			{
				CheckBox checkBox = (CheckBox) v;
				boolean mchecked = checkBox.isChecked();
				if(isOnlySelectOne) {
					clearExpandAdapter();
				}
				getSelChildNum();
				// Example with mFlag on: if one channel is already selected, checking another
				// gives SelCount 2, which is refused when stream_radioId is 0. With any other
				// stream value, refusal starts at SelCount 5.
				if(stream_radioId == 0)
				{
					if((mchecked) && (SelCount > 1) && (mFlag))
					{
						notifyDataSetChanged();
						CustomToast toast = CustomToast.makeText(mContext,
								R.string.msg_1_channel_selected, CustomToast.LENGTH_LONG, 0);
						toast.show();
						return;
					}
				}
				else
				{
					if((mchecked) && (SelCount > 4) && (mFlag))
					{
						notifyDataSetChanged();
						CustomToast toast = CustomToast.makeText(mContext,
								R.string.msg_4_channel_selected, CustomToast.LENGTH_LONG, 0);
						toast.show();
						return;
					}
				}
				// This cap applies whether or not mFlag is set; unchecking always passes.
				if (mchecked && SelCount > 32)
				{
					notifyDataSetChanged();
				} else {
					ChildPosInfo pos = (ChildPosInfo) checkBox.getTag();
					GroupInfo groupInfo = (GroupInfo) getGroup(pos.groupPos);
					// Message 180 carries the clicked group's device name and is sent before the
					// group cap below is checked.
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage();
						msg.what = 180;
						Bundle bundle = new Bundle();
						bundle.putString("devicename_text",groupInfo.getDeviceName());
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
					ChildInfo child = groupInfo.getListChilds().get(pos.childPos);
					int chCount = groupInfo.getListChilds().size();
					
					// In mFlag mode this is true once the group already holds its capped number of
					// selected channels, so the check is dropped.
					if (mchecked && mFlag && isAllSelChild(groupInfo.getListChilds())) {
						notifyDataSetChanged();
					} else {
					
					if (pos.childPos >= chCount)
					{
						notifyDataSetChanged();
					} else {
						child.setSelect(mchecked);
						// The group flag follows its children and stays set while any channel is
						// selected.
						if (isExistSelChild(groupInfo.getListChilds())) {
							groupInfo.setSelect(true);
						} else {
							groupInfo.setSelect(false);
						}
						// Message 222 passes the group and child index of a newly checked channel;
						// 226 then reports whether this group still has a selection.
						if (mchecked && mFlag) {
							if (mHandler != null) {
								Message msg = mHandler.obtainMessage();
								msg.what = 222;
								msg.arg1 = pos.groupPos;
								msg.arg2 = pos.childPos;
								mHandler.sendMessage(msg);
							}
						}
						if (mHandler != null) {
							Message msg = mHandler.obtainMessage();
							msg.what = 226;
							Bundle bundle = new Bundle();
							if (isExistSelChild(groupInfo.getListChilds())) {
								bundle.putBoolean("ishaveselchannel", true);
							} else {
								bundle.putBoolean("ishaveselchannel", false);
							}
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
						notifyDataSetChanged();
					}
					}
				}
			};
		};
		
		/**
		 * Returns true at the first selected child; an empty list gives false.
		 */
		private boolean isExistSelChild(List<ChildInfo> childList){
			ChildInfo child;
			boolean isSel = false;
			int chCount = childList.size();
			if (chCount > 0) {
				for (int i = 0; i < chCount; i++) {
					child = childList.get(i); 
					if (child.isSelect()) {
						return true;
					}
				}
			}
			return isSel;
		}
		
		/**
		 * Starts at one so the result already counts the item being checked; for example, two
		 * selected channels give 3. Expects groupList and each child list to be non-null.
		 */
		protected void getSelChildNum()
		{
			ChildInfo child;
			GroupInfo group;
			SelCount = 1;
			int groudListSize = groupList.size();
			for(int i = 0; i < groudListSize; i++)
			{
				group = groupList.get(i);
				int childListSize = group.getListChilds().size();
				List<ChildInfo> childList = group.getListChilds();
				for(int j = 0; j < childListSize; j++)
				{
					child = childList.get(j);
					if (child.isSelect()) {
						SelCount++;
					}
				}
			}
		}
		
		/**
		 * Returns true at the first selected child. It also sets SelCount to zero, and
		 * getGroupView calls it on every bind.
		 */
		protected boolean isHaveSelChild(GroupInfo group)
		{
			ChildInfo child;
			SelCount = 0;
			boolean isExistHaveSel = false;
			int childListSize = group.getListChilds().size();
			List<ChildInfo> childList = group.getListChilds();
			for(int j = 0; j < childListSize; j++)
			{
				child = childList.get(j);
				if (child.isSelect()) {
					isExistHaveSel = true;
					return isExistHaveSel;
				}
			}
			return isExistHaveSel;
		}

		/**
		 * In mFlag mode, true once as many selected children are seen as nums, which is the child
		 * count capped at four (stream nonzero and not single-select) or at one. Example: stream 1
		 * with four of six selected gives true, three of three gives true, and an empty list gives
		 * false. Outside mFlag mode it is true only if every child is selected, including an empty
		 * list.
		 */
		private boolean isAllSelChild(List<ChildInfo> childList) {
			ChildInfo child;
			boolean isSel = true;
			int selCount = 0;
			int chCount = childList.size();
			int nums = chCount;
			if((stream_radioId != 0) && !isOnlySelectOne)
			{
				if (chCount > 4) 
				{
					nums = 4;
				}
			}
			else
			{
				if (chCount > 1) 
				{
					nums = 1;
				}
			}
			
			if (chCount > 0) {
				for (int i = 0; i < chCount; i++) {
					child = childList.get(i); 
					if (mFlag) {
						if (child.isSelect()) {
							selCount++;
							if (nums == selCount) 
							{
								isSel = true;
								return isSel;
							}
						}
					} else {
						if (!child.isSelect()) {
							return false;
						}
					}
				}
			}
			if (mFlag) {
				isSel = false;
			}
			return isSel;
		}

	/**
	 * Counts unselected children among the first cap entries, which are the ones a group check
	 * would select; five children with only the first selected and cap 4 give 3.
	 */
	private int countUnselChild(List<ChildInfo> childList, int cap) {
		int n = 0;
		for (int i = 0; i < cap && i < childList.size(); i++) {
			if (!childList.get(i).isSelect()) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Stored as a channel checkbox tag and read back by onCheckBoxClickListener.
	 */
	class ChildPosInfo {
		int groupPos = 0;
		int childPos = 0;
		public ChildPosInfo(int g, int c) {
			this.groupPos = g;
			this.childPos = c;
		}
	};

	/**
	 * Checks or clears a whole group, whose position is the Integer tag set in getGroupView. Like
	 * the channel listener, it runs after the toggle and refuses by redrawing.
	 */
	View.OnClickListener onGroupCheckBoxClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			CheckBox tc = (CheckBox) v;
			boolean mchecked = tc.isChecked();

			if(isOnlySelectOne) {
				clearExpandAdapter();
			}
			
			getSelChildNum();
			if((stream_radioId != 0) && !isOnlySelectOne)
			{
				// SelCount minus one is the current total, so adding this group's unselected
				// channels among its first four gives the total after the check. Example: SelCount
				// 3 plus four unselected gives 2 + 4 = 6, over four, so it is refused.
				if(mchecked && mFlag && SelCount - 1 + countUnselChild(((GroupInfo) getGroup((Integer) v.getTag())).getListChilds(), 4) > 4){
					notifyDataSetChanged();
					CustomToast toast = CustomToast.makeText(mContext,
							R.string.msg_4_channel_selected, CustomToast.LENGTH_LONG, 0);
					toast.show();
					return;
				}
			}
			else if(mchecked && (SelCount > 1) && (mFlag))
			{
				// Because the clear above leaves SelCount at one under isOnlySelectOne, this
				// refusal is reached for stream_radioId 0 with an existing selection.
				notifyDataSetChanged();
				if (!isOnlySelectOne) {
					CustomToast toast = CustomToast.makeText(mContext,
							R.string.msg_1_channel_selected, CustomToast.LENGTH_LONG, 0);
					toast.show();
				}
				return;
			}

			if (mchecked && SelCount > 32)
			{
				notifyDataSetChanged();
			}else
			{
				int pos = (Integer) v.getTag();
				GroupInfo groupInfo = (GroupInfo) getGroup(pos);
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 180;
					Bundle bundle = new Bundle();
					bundle.putString("devicename_text",groupInfo.getDeviceName());
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				// The group flag follows the click directly, not the resulting channel states.
				groupInfo.setSelect(mchecked);
				ChildInfo child;
				
				int chCount = groupInfo.getListChilds().size();
				// An mFlag check selects only the first one or four channels, matching the caps
				// above; unchecking, or any click outside mFlag mode, covers every channel.
				// Example: stream 1, six channels, checked in mFlag mode gives 4.
				chCount = ((stream_radioId==0) || isOnlySelectOne) ? (mFlag && (chCount > 1) && mchecked ? 1 : chCount) : (mFlag && (chCount > 4) && mchecked ? 4 : chCount);
				for (int i = 0; i < chCount; i++) {
					child = groupInfo.getListChilds().get(i);
					// Outside mFlag mode, offline channels keep their previous state.
					if (child.isOnline() || mFlag) {
						child.setSelect(mchecked);
					} 
				}

				// Message 225 carries the group position, with arg2 zero, for a whole-group check
				// in mFlag mode.
				if (mchecked && mFlag) {
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage();
						msg.what = 225;
						msg.arg1 = pos;
						msg.arg2 = 0;
						mHandler.sendMessage(msg);
					}
				}
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 226;
					Bundle bundle = new Bundle();
					if (isExistSelChild(groupInfo.getListChilds())) {
						bundle.putBoolean("ishaveselchannel", true);
					} else {
						bundle.putBoolean("ishaveselchannel", false);
					}
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				notifyDataSetChanged();
			}
		};
	};
	
	class ViewHolder 
	{
		TextView deviceText;
		TextView deviceipText;
		TextView deviceportText;
		ImageView img;
		ImageView devImg;
		ImageView dev_open;
		CheckBox checkSelect;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		if (null != groupList && groupList.size() > groupPosition) {
			return groupList.get(groupPosition);
		}
		return null;
	}

	@Override
	public int getGroupCount() {
		if (groupList != null) {
		 return groupList.size();
		}
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.multiselect_listview_item, null);

			ViewHolder holder = new ViewHolder();
			holder.devImg = (ImageView) convertView.findViewById(R.id.device_status_img);
			holder.dev_open = (ImageView) convertView.findViewById(R.id.device_open_img);
			holder.deviceText = (TextView) convertView.findViewById(R.id.multiselect_listview_name_text);
			holder.deviceipText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceip);
			holder.deviceportText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceport);
			holder.img = (ImageView) convertView.findViewById(R.id.multiselect_listview_img);
			holder.checkSelect = (CheckBox) convertView.findViewById(R.id.multiselect_listview_checkbox);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.img.setVisibility(View.GONE);
		GroupInfo group = (GroupInfo) getGroup(groupPosition);
		if (isShowCheckBox)
		{
			holder.checkSelect.setVisibility(View.VISIBLE);
			// The position is boxed as an Integer tag, which the group listener unboxes to find
			// the group.
			holder.checkSelect.setTag(groupPosition);
			holder.checkSelect.setOnClickListener(onGroupCheckBoxClickListener);
			// Chooses the full, partial or empty selection drawable; the partial test also resets
			// SelCount to zero.
			if (isAllSelChild(group.getListChilds())) {
				holder.checkSelect.setButtonDrawable(R.drawable.sel_checkbox_selector);
			} else if (isHaveSelChild(group)) {
				holder.checkSelect.setButtonDrawable(R.drawable.sel_checkbox_selector2);
			}else {
				holder.checkSelect.setButtonDrawable(R.drawable.channel_no_sel);
			}
			holder.checkSelect.setChecked(group.isSelect());
		} else {
			holder.checkSelect.setVisibility(View.GONE);
		}

		holder.deviceText.setText(group.getDeviceName());
		// Non-favorite groups look up the device by name and show a labelled DDNS id, else the
		// product id, else IP and port.
		if (!group.isFavorite()) {
			EyeHomeDevice dev = null;
			dev = devManager.getEyeHomeDeviceByDevName(group.getDeviceName());
			holder.deviceipText.setVisibility(View.VISIBLE);
			holder.deviceportText.setVisibility(View.VISIBLE);
			if(dev.isUseDDNSid()){
				holder.deviceipText.setText(mContext.getString(R.string.label_device_id)+":"+dev.getDdnsid());
				holder.deviceportText.setText("");
			}else if(dev.isUseProductId()){
				holder.deviceipText.setText(dev.getProductId().toString().trim());
				holder.deviceportText.setText("");
			} else {
				holder.deviceipText.setText(dev.getDeviceIP());
				holder.deviceportText.setText(String.valueOf(dev.getDevicePort()));
			}
			// Only logged-in devices get an enabled group checkbox and an arrow that follows the
			// expanded state.
			if (dev.isLogined()) {
				if (isExpanded) {
					holder.dev_open.setBackgroundResource(R.drawable.device_arrow_down);
				} else {
					holder.dev_open.setBackgroundResource(R.drawable.device_arrow_right);
				}
			
				holder.devImg.setBackgroundResource(R.drawable.device_state_on);
				if (isShowCheckBox) {
					holder.checkSelect.setEnabled(true);
				}
			} else {
				if (isShowCheckBox) {
					holder.checkSelect.setEnabled(false);
				}
				holder.dev_open.setBackgroundResource(R.drawable.device_arrow_right);
				holder.devImg.setBackgroundResource(R.drawable.device_state_off);
			}
		} else {
			// Favorite groups show only the name, with no address and no group checkbox.
			holder.deviceipText.setVisibility(View.GONE);
			holder.deviceipText.setText("");
			holder.deviceportText.setVisibility(View.GONE);
			holder.deviceportText.setText("");
			holder.checkSelect.setVisibility(View.GONE);
		}

		return convertView;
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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Outside mFlag mode only online channels are selectable, matching the unclickable offline
		// checkbox in getChildView.
		ChildInfo child = (ChildInfo) getChild(groupPosition, childPosition);
		if (mFlag) {
			return true;
		} else {
			return child.isOnline();
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Selection messages are sent only after a handler is set here.
	 */
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	public int getStream_radioId() {
		return stream_radioId;
	}

	/**
	 * Takes effect on the next click; selections already made are not trimmed.
	 */
	public void setStream_radioId(int stream_radioId) 
	{
		this.stream_radioId = stream_radioId;
	}
	
	/**
	 * Deselects every group and channel without redrawing; the calling listener redraws
	 * afterwards.
	 */
	private void clearExpandAdapter() {
		int groupCount= getGroupCount();
		for(int i = 0; i < groupCount; i++) {
			GroupInfo groupInfo = (GroupInfo) getGroup(i);
			groupInfo.setSelect(false);
			int childCount = groupInfo.getListChilds().size();
			for(int j = 0; j < childCount; j++){
				ChildInfo childInfo = (ChildInfo) getChild(i, j);
				childInfo.setSelect(false);
			}
		}
	}
}
