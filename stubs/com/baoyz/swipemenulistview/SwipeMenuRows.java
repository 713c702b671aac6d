/*
 * Part of the small replacement for the third-party SwipeMenuListView library, written for this
 * project: what SwipeMenuListView and SwipeMenuExpandableListView share. It keeps which row's menu
 * shows (by a key: the list's position, or the expandable list's packed position), turns a swipe or
 * a long press into opening or hiding that menu, and makes the rows that put the adapter's view
 * beside the menu. Each list says how a position maps to a key and what a menu item click reports.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

abstract class SwipeMenuRows {

	private final ListView mList;
	/* The key no row has: no menu shows. */
	private final long mNone;
	/* Key of the row whose menu shows. */
	private long mOpenKey;
	SwipeMenuCreator mMenuCreator;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	/* True while the rest of the current gesture is kept from the list. */
	private boolean mSwallow;

	SwipeMenuRows(ListView list, long none) {
		mList = list;
		mNone = none;
		mOpenKey = none;
		mTouchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				openMenu(keyAt(position));
				return true;
			}
		});
	}

	/* The key of the row at the list's (flat) position. */
	abstract long keyAt(int position);

	/* The list's (flat) position of the row with the key. */
	abstract int positionOf(long key);

	/* Reports a click on item index of the menu of the row with the key. */
	abstract void onItemClick(long key, SwipeMenu menu, int index);

	/* The list's own dispatchTouchEvent. */
	abstract boolean dispatchToList(MotionEvent ev);

	/* Forgets the open menu without touching the rows (a new adapter). */
	void reset() {
		mOpenKey = mNone;
	}

	private void openMenu(long key) {
		mOpenKey = mMenuCreator == null ? mNone : key;
		updateRows();
	}

	private void closeMenu() {
		mOpenKey = mNone;
		updateRows();
	}

	private void updateRows() {
		for (int i = 0; i < mList.getChildCount(); i++) {
			if (mList.getChildAt(i) instanceof Row) {
				((Row) mList.getChildAt(i)).bindMenu();
			}
		}
	}

	/* Whether the point lies on the menu of the open row. */
	private boolean onOpenMenu(float x, float y) {
		View row = mList.getChildAt(positionOf(mOpenKey) - mList.getFirstVisiblePosition());
		if (!(row instanceof Row)) {
			return false;
		}
		View menu = ((Row) row).mMenuView;
		return y >= row.getTop() && y < row.getBottom() && x >= row.getLeft() + menu.getLeft()
				&& x < row.getLeft() + menu.getRight();
	}

	boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwallow = mOpenKey != mNone && !onOpenMenu(mDownX, mDownY);
			if (mSwallow) {
				closeMenu();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mSwallow && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				if (dx < 0) {
					openMenu(keyAt(mList.pointToPosition((int) mDownX, (int) mDownY)));
				} else {
					closeMenu();
				}
				mSwallow = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				dispatchToList(cancel);
				cancel.recycle();
			}
			break;
		default:
			break;
		}
		return mSwallow || dispatchToList(ev);
	}

	/* The row to show for the key: convertView when it is one, else a new one. */
	Row row(View convertView, long key) {
		Row row = convertView instanceof Row ? (Row) convertView : new Row(mList.getContext());
		row.mKey = key;
		return row;
	}

	/* One row: the adapter's view, then the menu (shown only for the open row). */
	class Row extends LinearLayout {
		View mContent;
		final LinearLayout mMenuView;
		SwipeMenu mMenu;
		long mKey;

		Row(Context context) {
			super(context);
			mMenuView = new LinearLayout(context);
			addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}

		/* Puts the adapter's view in the row and shows the menu if the row's is open. */
		Row show(View content) {
			if (content != mContent) {
				if (mContent != null) {
					removeView(mContent);
				}
				ViewGroup.LayoutParams lp = content.getLayoutParams();
				addView(content, 0, new LayoutParams(0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height, 1f));
				mContent = content;
			}
			bindMenu();
			return this;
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
							onItemClick(mKey, mMenu, index);
						}
					});
					mMenuView.addView(item, new LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
				}
			}
			mMenuView.setVisibility(mKey == mOpenKey ? VISIBLE : GONE);
		}
	}
}
