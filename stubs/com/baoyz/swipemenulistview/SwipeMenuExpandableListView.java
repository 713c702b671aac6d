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
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.List;

public class SwipeMenuExpandableListView extends ExpandableListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, boolean isGroup,
				int index);
	}

	private static final long NONE = PACKED_POSITION_VALUE_NULL;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/* Packed position of the row whose menu shows. */
	private long mOpenPacked = NONE;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	/* True while the rest of the current gesture is kept from the list. */
	private boolean mSwallow;

	public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				openMenu(getExpandableListPosition(position));
				return true;
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		mOpenPacked = NONE;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	private void openMenu(long packed) {
		mOpenPacked = mMenuCreator == null ? NONE : packed;
		updateRows();
	}

	private void closeMenu() {
		mOpenPacked = NONE;
		updateRows();
	}

	private void updateRows() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof MenuRow) {
				((MenuRow) getChildAt(i)).bindMenu();
			}
		}
	}

	/* Whether the point lies on the menu of the open row. */
	private boolean onOpenMenu(float x, float y) {
		View row = getChildAt(getFlatListPosition(mOpenPacked) - getFirstVisiblePosition());
		if (!(row instanceof MenuRow)) {
			return false;
		}
		View menu = ((MenuRow) row).mMenuView;
		return y >= row.getTop() && y < row.getBottom() && x >= row.getLeft() + menu.getLeft()
				&& x < row.getLeft() + menu.getRight();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwallow = mOpenPacked != NONE && !onOpenMenu(mDownX, mDownY);
			if (mSwallow) {
				closeMenu();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mSwallow && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				int position = pointToPosition((int) mDownX, (int) mDownY);
				if (dx < 0 && position != INVALID_POSITION) {
					openMenu(getExpandableListPosition(position));
				} else {
					closeMenu();
				}
				mSwallow = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		default:
			break;
		}
		return mSwallow || super.dispatchTouchEvent(ev);
	}

	/* One row: the adapter's view, then the menu (shown only for the open row). */
	private class MenuRow extends LinearLayout {
		View mContent;
		final LinearLayout mMenuView;
		SwipeMenu mMenu;
		int mGroup;
		/* -1 for a group row */
		int mChild;

		MenuRow(Context context) {
			super(context);
			mMenuView = new LinearLayout(context);
			addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}

		void setContent(View content) {
			if (content == mContent) {
				return;
			}
			if (mContent != null) {
				removeView(mContent);
			}
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			addView(content, 0, new LayoutParams(0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height, 1f));
			mContent = content;
		}

		long packed() {
			return mChild < 0 ? getPackedPositionForGroup(mGroup) : getPackedPositionForChild(mGroup, mChild);
		}

		void bindMenu() {
			if (mMenu == null && mMenuCreator != null) {
				mMenu = new SwipeMenu();
				mMenuCreator.create(mMenu);
				List<SwipeMenuItem> items = mMenu.getMenuItems();
				for (int i = 0; i < items.size(); i++) {
					final int index = i;
					View item = items.get(i).newView(getContext());
					item.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							closeMenu();
							if (mOnMenuItemClickListener != null) {
								mOnMenuItemClickListener.onMenuItemClick(mGroup, mChild, mMenu, mChild < 0, index);
							}
						}
					});
					mMenuView.addView(item, new LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
				}
			}
			mMenuView.setVisibility(packed() == mOpenPacked ? VISIBLE : GONE);
		}
	}

	private MenuRow row(View convertView, int group, int child) {
		MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
		row.mGroup = group;
		row.mChild = child;
		return row;
	}

	/* Hands the caller's adapter through, wrapping each of its views in a MenuRow. */
	private class MenuAdapter implements ExpandableListAdapter {
		private final ExpandableListAdapter mAdapter;

		MenuAdapter(ExpandableListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			MenuRow row = row(convertView, groupPosition, -1);
			row.setContent(mAdapter.getGroupView(groupPosition, isExpanded, row.mContent, parent));
			row.bindMenu();
			return row;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			MenuRow row = row(convertView, groupPosition, childPosition);
			row.setContent(mAdapter.getChildView(groupPosition, childPosition, isLastChild, row.mContent, parent));
			row.bindMenu();
			return row;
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
