/*
 * Backs an expandable list of files: group rows show a device with the total of its files, and
 * child rows show a day with that day's count. Both kinds of row come from bindRow on the same row
 * layout, differing only in indent. The groups list is held by reference, so changes to it show
 * after notifyDataSetChanged.
 */
package com.zalronex.client.hd.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalronex.client.R;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;

import java.util.List;

/**
 * The device list of the tablet's Pictures (type 0) and Local records (type 1): a group per
 * device and a child per day of its files, as DBhelper.loadPictureData / loadLocalVideoData group
 * them, each row with its name and its count of images or videos.
 */
public class CustomExpandableAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater mInflater;
	private final Context mContext;
	private final List<GroupInfo> mListGroups;
	/** 0 pictures, 1 records */
	private final int mType;

	public CustomExpandableAdapter(Context context, List<GroupInfo> listGroups, int type) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mListGroups = listGroups;
		mType = type;
	}

	@Override
	public int getGroupCount() {
		// An empty list gives no groups and no rows.
		return mListGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mListGroups.get(groupPosition).getListChilds().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mListGroups.get(groupPosition).getListChilds().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are only positions, which is why hasStableIds answers false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// Sums the files of all its days: days with 2 and 3 files give a count of 5.
		int count = 0;
		for (ChildInfo child : mListGroups.get(groupPosition).getListChilds()) {
			count += child.getMediaInfoList().size();
		}
		// Indent 1 for devices and 3 for days, so days sit further in.
		return bindRow(convertView, parent, mListGroups.get(groupPosition).getDeviceName(), count, 1);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildInfo child = (ChildInfo) getChild(groupPosition, childPosition);
		return bindRow(convertView, parent, child.getName(), child.getMediaInfoList().size(), 3);
	}

	/** A row of layout record_info: name, count, indented by indent times its own padding. */
	private View bindRow(View convertView, ViewGroup parent, String name, int count, int indent) {
		View row = convertView;
		// A recycled row comes with the padding of its last bind, so only the left padding is
		// rewritten each time.
		if (row == null) {
			row = mInflater.inflate(R.layout.record_info, parent, false);
		}
		// The left padding is derived from the right one, which is never changed, so repeated
		// binds do not compound it.
		int padding = row.getPaddingRight();
		// With a right padding of 8 px, a device row gets 8 on the left and a day row 24.
		row.setPadding(padding * indent, row.getPaddingTop(), padding, row.getPaddingBottom());
		((TextView) row.findViewById(R.id.record_info_name_text)).setText(name);
		((TextView) row.findViewById(R.id.record_info_counts_text)).setText(count + " "
				+ mContext.getString(mType == 0 ? R.string.images : R.string.videos));
		return row;
	}
}
