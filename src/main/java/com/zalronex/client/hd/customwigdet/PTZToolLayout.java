package com.zalronex.client.hd.customwigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalronex.client.R;
import com.zalronex.client.hd.mediamanager.PlayVideoViewerManager;

/**
 * The PTZ panel beside the tablet's live windows (layout ptz_tool_layout): the eight arrows, the
 * auto scan, zoom, focus and iris of the selected window's camera. A press starts the move
 * (stop flag 0) and the release stops it (1), through the live manager's operateDirection.
 */
public class PTZToolLayout extends LinearLayout {

	/** The speed of every move: the phone's PTZ default, as the tablet has no speed control. */
	private static final int PTZ_SPEED = 50;

	private static final int[] BUTTON_IDS = { R.id.ptz_tool_arrow_up, R.id.ptz_tool_arrow_down,
			R.id.ptz_tool_arrow_left, R.id.ptz_tool_arrow_right, R.id.ptz_tool_arrow_left_up,
			R.id.ptz_tool_arrow_left_down, R.id.ptz_tool_arrow_right_up,
			R.id.ptz_tool_arrow_right_down, R.id.ptz_tool_revolve_imageview,
			R.id.ptz_tool_zoom_up, R.id.ptz_tool_zoom_down, R.id.ptz_tool_focus_up,
			R.id.ptz_tool_focus_down, R.id.ptz_tool_iris_up, R.id.ptz_tool_iris_down };

	private PlayVideoViewerManager mLiveVideoViewerManager;

	public PTZToolLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.ptz_tool_layout, this, true);
		for (int id : BUTTON_IDS) {
			findViewById(id).setOnTouchListener(mOnTouchListener);
		}
	}

	public void setLiveVideoViewerManager(PlayVideoViewerManager liveVideoViewerManager) {
		mLiveVideoViewerManager = liveVideoViewerManager;
	}

	private final OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mLiveVideoViewerManager != null) {
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_DOWN) {
					mLiveVideoViewerManager.operateDirection(v.getId(), PTZ_SPEED, 0);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					mLiveVideoViewerManager.operateDirection(v.getId(), PTZ_SPEED, 1);
				}
			}
			// the button still shows its pressed state
			return false;
		}
	};
}
