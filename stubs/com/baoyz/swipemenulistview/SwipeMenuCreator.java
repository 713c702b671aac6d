/*
 * Small replacement for the third-party SwipeMenuListView library, written for this project:
 * builds the menu items of one list row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
