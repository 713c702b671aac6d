/*
 * Small replacement for the expandable variant of the third-party SwipeMenuListView library,
 * written for this project: an ExpandableListView whose group and child rows carry a menu built
 * by the SwipeMenuCreator. As in SwipeMenuListView, swiping a row to the left, or a long press on
 * it, shows its menu at the row's right end; swiping right or touching anywhere else hides it. A
 * click on a menu item hides the menu and reports (group, child, menu, isGroup, index), child
 * being -1 for a group row.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class SwipeMenuExpandableListView extends ExpandableListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, boolean isGroup,
				int index);
	}

	private OnMenuItemClickListener mOnMenuItemClickListener;
	/* Rows are keyed by their packed position. */
	private final SwipeMenuRows mRows;

	public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRows = new SwipeMenuRows(this, PACKED_POSITION_VALUE_NULL) {
			@Override
			long keyAt(int position) {
				return position == INVALID_POSITION ? PACKED_POSITION_VALUE_NULL : getExpandableListPosition(position);
			}

			@Override
			int positionOf(long key) {
				return getFlatListPosition(key);
			}

			@Override
			void onItemClick(long key, SwipeMenu menu, int index) {
				if (mOnMenuItemClickListener != null) {
					mOnMenuItemClickListener.onMenuItemClick(getPackedPositionGroup(key),
							getPackedPositionChild(key), menu,
							getPackedPositionType(key) == PACKED_POSITION_TYPE_GROUP, index);
				}
			}

			@Override
			boolean dispatchToList(MotionEvent ev) {
				return SwipeMenuExpandableListView.super.dispatchTouchEvent(ev);
			}
		};
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mRows.mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		mRows.reset();
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mRows.dispatchTouchEvent(ev);
	}

	/* Hands the caller's adapter through, wrapping each of its views in a row. */
	private class MenuAdapter implements ExpandableListAdapter {
		private final ExpandableListAdapter mAdapter;

		MenuAdapter(ExpandableListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			SwipeMenuRows.Row row = mRows.row(convertView, getPackedPositionForGroup(groupPosition));
			return row.show(mAdapter.getGroupView(groupPosition, isExpanded, row.mContent, parent));
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			SwipeMenuRows.Row row = mRows.row(convertView, getPackedPositionForChild(groupPosition, childPosition));
			return row.show(mAdapter.getChildView(groupPosition, childPosition, isLastChild, row.mContent, parent));
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getGroupCount() {
			return mAdapter.getGroupCount();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mAdapter.getChildrenCount(groupPosition);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mAdapter.getGroup(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mAdapter.getChild(groupPosition, childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return mAdapter.getGroupId(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return mAdapter.getChildId(groupPosition, childPosition);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return mAdapter.isChildSelectable(groupPosition, childPosition);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			mAdapter.onGroupExpanded(groupPosition);
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			mAdapter.onGroupCollapsed(groupPosition);
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return mAdapter.getCombinedChildId(groupId, childId);
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return mAdapter.getCombinedGroupId(groupId);
		}
	}
}
