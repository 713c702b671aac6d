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
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private OnMenuItemClickListener mOnMenuItemClickListener;
	private final SwipeMenuRows mRows;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRows = new SwipeMenuRows(this, INVALID_POSITION) {
			@Override
			long keyAt(int position) {
				return position;
			}

			@Override
			int positionOf(long key) {
				return (int) key;
			}

			@Override
			void onItemClick(long key, SwipeMenu menu, int index) {
				if (mOnMenuItemClickListener != null) {
					mOnMenuItemClickListener.onMenuItemClick((int) key, menu, index);
				}
			}

			@Override
			boolean dispatchToList(MotionEvent ev) {
				return SwipeMenuListView.super.dispatchTouchEvent(ev);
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
	public void setAdapter(ListAdapter adapter) {
		mRows.reset();
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mRows.dispatchTouchEvent(ev);
	}

	/* Hands the caller's adapter through, wrapping each of its views in a row. */
	private class MenuAdapter implements ListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuRows.Row row = mRows.row(convertView, position);
			return row.show(mAdapter.getView(position, row.mContent, parent));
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
