/*
 * Callbacks for a drag: the final move between positions, and pointer updates during it.
 */
package com.zalronex.client.customwidget;

public interface DragPositionListener {
	// 得到拖动的位置后就响应这个回调事件
	public void draggedToPosition(int oldPosition, int newPosition, String name, int oldIndex, int newIndex);

	// 该点可以用于添加自动滚动
	public void draggingToPosition(int x, int y,boolean inHotSpot,int mLastTimePosition);
}
