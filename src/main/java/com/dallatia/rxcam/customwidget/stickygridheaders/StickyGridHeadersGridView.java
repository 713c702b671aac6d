package com.dallatia.rxcam.customwidget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that shows the sections of a StickyGridHeadersSimpleAdapter: each section starts on
 * a new row whose first cell is the section's header view (the rest of that row stays empty;
 * empty cells are as tall as their row).
 * Item clicks report the adapter's own item positions; headers and empty cells take no clicks.
 * Headers scroll with the grid.
 */
public class StickyGridHeadersGridView extends GridView {

	private HeadersAdapter mHeadersAdapter;

	public StickyGridHeadersGridView(Context context) {
		super(context);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mHeadersAdapter != null) {
			mHeadersAdapter.release();
		}
		if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			mHeadersAdapter = new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter);
			mHeadersAdapter.setNumColumns(Math.max(1, getNumColumns()));
			super.setAdapter(mHeadersAdapter);
		} else {
			mHeadersAdapter = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int itemPosition = mHeadersAdapter == null ? position : mHeadersAdapter.getItemPosition(position);
				if (itemPosition >= 0) {
					listener.onItemClick(parent, view, itemPosition, id);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the rows depend on the column count, known only now
		if (mHeadersAdapter != null && mHeadersAdapter.setNumColumns(getNumColumns())) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** The grid's cells: headers, empty cells and the wrapped adapter's items. */
	private static class HeadersAdapter extends BaseAdapter {
		private static final int KIND_ITEM = 0;
		private static final int KIND_HEADER = 1;
		private static final int KIND_EMPTY = 2;

		private final StickyGridHeadersSimpleAdapter mAdapter;
		private int mNumColumns = 1;
		private final List<int[]> mCells = new ArrayList<>();
		private final DataSetObserver mObserver;

		HeadersAdapter(StickyGridHeadersSimpleAdapter adapter) {
			mAdapter = adapter;
			mObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					buildCells();
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					buildCells();
					notifyDataSetInvalidated();
				}
			};
			mAdapter.registerDataSetObserver(mObserver);
			buildCells();
		}

		/** Stops following the wrapped adapter's changes. */
		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		/** Returns true if the count changed. */
		boolean setNumColumns(int numColumns) {
			if (numColumns < 1 || numColumns == mNumColumns) {
				return false;
			}
			mNumColumns = numColumns;
			buildCells();
			notifyDataSetChanged();
			return true;
		}

		private void buildCells() {
			mCells.clear();
			int count = mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				if (i == 0 || mAdapter.getHeaderId(i) != mAdapter.getHeaderId(i - 1)) {
					fillRow();
					mCells.add(new int[] { KIND_HEADER, i });
					fillRow();
				}
				mCells.add(new int[] { KIND_ITEM, i });
			}
		}

		/** Ends the current row with empty cells. */
		private void fillRow() {
			while (mCells.size() % mNumColumns != 0) {
				mCells.add(new int[] { KIND_EMPTY, -1 });
			}
		}

		/** The wrapped adapter's position of a cell, -1 for a header or empty cell. */
		int getItemPosition(int cell) {
			int[] c = mCells.get(cell);
			return c[0] == KIND_ITEM ? c[1] : -1;
		}

		@Override
		public int getCount() {
			return mCells.size();
		}

		@Override
		public Object getItem(int position) {
			int item = getItemPosition(position);
			return item < 0 ? null : mAdapter.getItem(item);
		}

		@Override
		public long getItemId(int position) {
			int item = getItemPosition(position);
			return item < 0 ? -1 : mAdapter.getItemId(item);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int item = getItemPosition(position);
			return item >= 0 && mAdapter.isEnabled(item);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int[] c = mCells.get(position);
			if (c[0] == KIND_ITEM) {
				return mAdapter.getItemViewType(c[1]);
			}
			return mAdapter.getViewTypeCount() + (c[0] == KIND_HEADER ? 0 : 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int[] c = mCells.get(position);
			if (c[0] == KIND_ITEM) {
				return mAdapter.getView(c[1], convertView, parent);
			} else if (c[0] == KIND_HEADER) {
				return mAdapter.getHeaderView(c[1], convertView, parent);
			}
			// a new one each time: a reused one is not measured again for its new row
			return new EmptyCell(parent.getContext());
		}
	}

	/**
	 * An empty cell as tall as the cell before it in its row (the grid starts the next row below
	 * a row's last cell). The grid adds a cell before it measures it.
	 */
	private static class EmptyCell extends View {
		EmptyCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			ViewGroup parent = (ViewGroup) getParent();
			int index = parent == null ? -1 : parent.indexOfChild(this);
			int height = index > 0 ? parent.getChildAt(index - 1).getMeasuredHeight() : 0;
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
		}
	}
}
