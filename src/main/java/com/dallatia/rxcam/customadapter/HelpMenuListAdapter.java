/*
 * Builds a fixed six-row help menu from three parallel lists of resource ids (topic text, normal
 * icon, highlighted icon) that the constructor fills. getView inflates or reuses a row, sets its
 * text and normal icon, and, once setmSelectedTag has stored a positive string id, compares each
 * row's resolved text with that string to choose the highlighted or plain background and icon. The
 * list position serves as both item and id.
 */
package com.dallatia.rxcam.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalronex.client.R;
import com.dallatia.rxcam.customwidget.AlarmMsgTextLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the help menu list: one text and icon per help topic,
 * with a highlighted icon for the selected topic.
 */
public class HelpMenuListAdapter extends BaseAdapter {
	// 布局填充器，
	private LayoutInflater mInflater;
	private static final String TAG = HelpMenuListAdapter.class.getSimpleName();
	
	/**
	 * Parallel lists indexed by row position; entry i in each of the three describes the same
	 * topic, so any topic added or removed must change all three in step.
	 */
	private List<Integer> listText = new ArrayList<Integer>();
	private List<Integer> listImage = new ArrayList<Integer>();
	private List<Integer> listImageOn = new ArrayList<Integer>();
	// Context
	private Context mContext; 
	
	/**
	 * Holds the most recently bound row's holder; it is reassigned on every getView call, so it is
	 * only meaningful within that call.
	 */
	private ViewHolder mViewHolder;
	
	/**
	 * String resource id of the selected topic; -1, or any value not above zero, skips the
	 * highlight logic in getView.
	 */
	private int mSelectedTag = -1;
	

	public HelpMenuListAdapter(Context ctx){
	 	mContext = ctx;
	 	listText.clear();
	 	listImage.clear();
		mInflater = LayoutInflater.from(ctx);
		
		listText.add(R.string.help_summary);
		listText.add(R.string.help_live);
		listText.add(R.string.help_remote_playback);
		listText.add(R.string.help_local_playback);
		listText.add(R.string.help_img_mgr);
		listText.add(R.string.help_system_mgr);

		listImage.add(R.drawable.helpmenu_overview);
		listImage.add(R.drawable.helpmenu_liveview);
		listImage.add(R.drawable.helpmenu_remote);
		listImage.add(R.drawable.helpmenu_local);
		listImage.add(R.drawable.helpmenu_image);
		listImage.add(R.drawable.helpmenu_config);
		
		listImageOn.add(R.drawable.helpmenu_overview_on);
		listImageOn.add(R.drawable.helpmenu_liveview_on);
		listImageOn.add(R.drawable.helpmenu_remote_on);
		listImageOn.add(R.drawable.helpmenu_local_on);
		listImageOn.add(R.drawable.helpmenu_image_on);
		listImageOn.add(R.drawable.helpmenu_config_on);
	}

	@Override
	public int getCount() {
		// The row count comes from the text list alone, six with the constructor's data.
		return listText.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// The position itself is the item; callers map it through listText to find the topic.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class ViewHolder{
		ImageView mItemImg;
		TextView mTVItemName;
		AlarmMsgTextLayout alarmCountIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.setting_item_info, null);
			mViewHolder.mItemImg = (ImageView) convertView.findViewById(R.id.setting_item_img);
			mViewHolder.mTVItemName = (TextView) convertView.findViewById(R.id.setting_item_name);
			mViewHolder.alarmCountIcon = (AlarmMsgTextLayout) convertView.findViewById(R.id.alarm_msg_count_icon_layout);
			mViewHolder.alarmCountIcon.setVisibility(View.GONE);
			// The view id is set to the topic's string id only when a row is first inflated; a
			// recycled row keeps the id it got at creation.
			convertView.setId(listText.get(position));
			convertView.setTag(mViewHolder);
		}
		else{
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		
		mViewHolder.mTVItemName.setText(mContext.getResources().getString(listText.get(position)));
		
		// The else branch runs only if listText grows longer than listImage; with six entries in
		// each it is not reached.
		if(position < listImage.size()){
			mViewHolder.mItemImg.setImageDrawable(null);		// clear any foreground image before setting the background
			mViewHolder.mItemImg.setBackgroundResource(listImage.get(position));
		}
		else{
			mViewHolder.mItemImg.setVisibility(View.INVISIBLE);
		}
		
		// Matching is done on the resolved text, ignoring case, not on position:
		// setmSelectedTag(R.string.help_live) highlights row 1 because that row's string equals
		// the tag's string.
		if(mSelectedTag>0){
			String itemName = mContext.getResources().getString(listText.get(position));
			if(itemName.equalsIgnoreCase(mContext.getString(mSelectedTag))){
				convertView.setBackgroundResource(R.color.live_list_sel_bg_color);
				mViewHolder.mItemImg.setBackgroundResource(listImageOn.get(position));
			}
			else{
				convertView.setBackgroundResource(R.color.transparent);
				mViewHolder.mItemImg.setBackgroundResource(listImage.get(position));
			}
		}
		
		return convertView;
	}  
	
	/**
	 * Only stores the id; the caller must call notifyDataSetChanged for visible rows to redraw.
	 */
	public void setmSelectedTag(int tag){
		this.mSelectedTag=tag;
	}
	
}
