/*
 * Small replacement for the third-party SwipeMenuListView library, written for this project: a
 * ListView whose rows carry a menu built by the SwipeMenuCreator. Swiping a row to the left, or a
 * long press on it, shows its menu at the row's right end; swiping right or touching anywhere
 * else hides it. A click on a menu item hides the menu and reports (position, menu, index).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private int mOpenPosition = INVALID_POSITION;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	/* True while the rest of the current gesture is kept from the list. */
	private boolean mSwallow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				openMenu(position);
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
	public void setAdapter(ListAdapter adapter) {
		mOpenPosition = INVALID_POSITION;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	private void openMenu(int position) {
		mOpenPosition = mMenuCreator == null ? INVALID_POSITION : position;
		updateRows();
	}

	private void closeMenu() {
		mOpenPosition = INVALID_POSITION;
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
		View row = getChildAt(mOpenPosition - getFirstVisiblePosition());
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
			mSwallow = mOpenPosition != INVALID_POSITION && !onOpenMenu(mDownX, mDownY);
			if (mSwallow) {
				closeMenu();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mSwallow && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				if (dx < 0) {
					openMenu(pointToPosition((int) mDownX, (int) mDownY));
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
		int mPosition;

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
								mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
							}
						}
					});
					mMenuView.addView(item, new LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
				}
			}
			mMenuView.setVisibility(mPosition == mOpenPosition ? VISIBLE : GONE);
		}
	}

	/* Hands the caller's adapter through, wrapping each of its views in a MenuRow. */
	private class MenuAdapter implements ListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
			row.setContent(mAdapter.getView(position, row.mContent, parent));
			row.mPosition = position;
			row.bindMenu();
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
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
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
