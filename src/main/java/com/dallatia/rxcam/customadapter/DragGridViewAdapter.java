package com.dallatia.rxcam.customadapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.gc.materialdesign.views.ButtonIcon;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the video windows of VideoViewerLayoutGroup: 36 VideoViewerLayouts, built once. Item i is
 * the window at position i; the plus button of each window carries its own Integer tag, which the
 * screens map back to the current position. The tablet screens use the replay button instead,
 * tagged the same way.
 */
public class DragGridViewAdapter extends BaseAdapter {
	private static final int VIEW_COUNT = 36;

	private ArrayList<VideoViewerLayout> mViewList = new ArrayList<VideoViewerLayout>();

	public DragGridViewAdapter(Context context, View.OnTouchListener onPlusTouchListener,
			View.OnClickListener onPlusClickListener, Handler handler) {
		for (int i = 0; i < VIEW_COUNT; i++) {
			VideoViewerLayout videoViewerLayout = new VideoViewerLayout(context);
			videoViewerLayout.setmHandler(handler);
			ButtonIcon plusBtn = videoViewerLayout.getVideoViewer().getmLivePlusImageBtn();
			plusBtn.setTag(Integer.valueOf(i));
			plusBtn.setOnTouchListener(onPlusTouchListener);
			plusBtn.setOnClickListener(onPlusClickListener);
			mViewList.add(videoViewerLayout);
		}
	}

	/** The tablet screens' windows: the touch listener goes on each window's replay button. */
	public DragGridViewAdapter(Context context, Handler handler,
			View.OnTouchListener onReplayTouchListener) {
		for (int i = 0; i < VIEW_COUNT; i++) {
			VideoViewerLayout videoViewerLayout = new VideoViewerLayout(context);
			videoViewerLayout.setmHandler(handler);
			ButtonIcon plusBtn = videoViewerLayout.getVideoViewer().getmLivePlusImageBtn();
			plusBtn.setTag(Integer.valueOf(i));
			// a tap on the plus is the window group's: it selects the window
			plusBtn.setClickable(false);
			ButtonIcon replayBtn = videoViewerLayout.getmReplayBtn();
			replayBtn.setTag(Integer.valueOf(i));
			replayBtn.setOnTouchListener(onReplayTouchListener);
			mViewList.add(videoViewerLayout);
		}
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public Object getItem(int position) {
		return mViewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mViewList.get(position);
	}

	/** Builds the PTZ arrows of every window again (after a rotation). */
	public void initPTZArrowTool() {
		for (VideoViewerLayout videoViewerLayout : mViewList) {
			videoViewerLayout.initPTZArrowLayout();
		}
	}

	/** Keeps the item order equal to the group's window order when two windows are swapped. */
	public void swapItem(int from, int to) {
		Collections.swap(mViewList, from, to);
	}
}
