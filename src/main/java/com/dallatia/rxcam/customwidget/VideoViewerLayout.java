/*
 * Wraps a VideoViewer in a frame with a PTZ arrow toolbar, an operation button, a replay button, a
 * talk button and an image overlay, and forwards input from the arrows and operation button to a
 * Handler set from outside. The viewer can be detached with popVideoViewer and attached again, the
 * same one or another, with pushVideoViewer, which re-adds the toolbar and operation button after
 * it so they draw on top. Arrow buttons report press and release as messages 112 to 115, and the
 * operation button sends message 153 carrying the tag of the viewer's live-plus button. The row,
 * column and page fields are only stored and returned for callers.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gc.materialdesign.views.ButtonIcon;
import com.gc.materialdesign.views.DualTalkButtonFloatText;
import com.dallatia.rxcam.R;

public class VideoViewerLayout extends FrameLayout {
    private static final String TAG = VideoViewerLayout.class.getSimpleName();

    private RepeatingImageButton arrowupBtn, arrowdownBtn, arrowleftBtn, arrowrightBtn;
    /**
     * Replaced by pushVideoViewer(VideoViewer), so it refers to the last viewer pushed while it
     * had no parent.
     */
    public VideoViewer videoViewer = null;
    private PTZArrowListener mPTZArrowListener;

    private RelativeLayout mPTZArrowTooLayout;
    public RelativeLayout mVideoLayout = null;
    private Button mOperationBtn;
    private DualTalkButtonFloatText mDualTalkBtn;
    /** The window's play/pause button of the tablet screens (hidden until they show it). */
    private ButtonIcon mReplayBtn;
    private ImageView showImageView = null;
    private int startRow;   // 监控点XY坐标
    private int startCol;
    private int pageIndex;
    private int oldPageIndex;
    private Handler mHandler;
    private Context mContext;
    /**
     * One shared match-parent params object used for the toolbar and for every viewer added, so
     * changing it would affect all of them.
     */
    private RelativeLayout.LayoutParams layoutParam;


    public VideoViewerLayout(Context context) {
        this(context, null);
    }

    public VideoViewerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.videoviewer_layout, this, true);

        mContext = context;

        videoViewer = (VideoViewer) findViewById(R.id.videoviewer_layout);
        mVideoLayout = (RelativeLayout) findViewById(R.id.vlayout_framelayout);

        layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The listener must exist before initPTZArrowLayout, which registers it on the four arrow
        // buttons.
        mPTZArrowListener = new PTZArrowListener();
        initPTZArrowLayout();

        mDualTalkBtn = (DualTalkButtonFloatText) findViewById(R.id.dual_talker_btn);
        mOperationBtn = (Button) findViewById(R.id.operation_btn);
        mReplayBtn = (ButtonIcon) findViewById(R.id.replay_btn);
        showImageView = (ImageView) findViewById(R.id.show_imageview);
        // Sends message 153 with arg1 from the live-plus button's tag; that tag must be an Integer
        // or the unboxing cast throws, and nothing is sent while no Handler is set.
        mOperationBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 153;
                    msg.arg1 = (Integer) getVideoViewer().getmLivePlusImageBtn().getTag();
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Builds a fresh, hidden toolbar and adds it to the video layout, removing any previous one
     * first so repeated calls do not stack toolbars. The button lookups run after the add because
     * findViewById searches only attached children.
     */
    public void initPTZArrowLayout() {
        if (mPTZArrowTooLayout != null) {
            mVideoLayout.removeView(mPTZArrowTooLayout);
        }
        mPTZArrowTooLayout = new PTZArrowToolLayout(mContext);

        mPTZArrowTooLayout.setLayoutParams(layoutParam);
        mPTZArrowTooLayout.setVisibility(View.GONE);
        mVideoLayout.addView(mPTZArrowTooLayout);
        //PTZ 功能键
        arrowupBtn = (RepeatingImageButton) findViewById(R.id.ptzarrowup_btn);
        arrowupBtn.setRepeatListener(mPTZArrowListener);
        arrowdownBtn = (RepeatingImageButton) findViewById(R.id.ptzarrowdown_btn);
        arrowdownBtn.setRepeatListener(mPTZArrowListener);
        arrowleftBtn = (RepeatingImageButton) findViewById(R.id.ptzarrowleft_btn);
        arrowleftBtn.setRepeatListener(mPTZArrowListener);
        arrowrightBtn = (RepeatingImageButton) findViewById(R.id.ptzarrowright_btn);
        arrowrightBtn.setRepeatListener(mPTZArrowListener);
    }

    public void hidePTZArrowTool() {
        mPTZArrowTooLayout.setVisibility(View.GONE);
    }

    public void showPTZArrowTool() {
        mPTZArrowTooLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Until a Handler is set, arrow and operation presses send nothing.
     */
    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * 设置单个控件的状态：选中或非选中
     */
    public void setBgColor(boolean isDefaultBGColor) {
        videoViewer.setBgColor(isDefaultBGColor);
    }

    /**
     * Re-attaches the current viewer only when it is detached, first resetting its background to
     * full size to undo any popup size from setPopVideoViewer.
     */
    public void pushVideoViewer() {
        if (videoViewer != null) {
            if (videoViewer.getParent() == null) {
                videoViewer.setBgWidthHeight(0, 0, false);
                mVideoLayout.addView(videoViewer, layoutParam);
                // Children are added in this order so the toolbar and operation button draw above
                // the video. mOperationBtn must have no parent here, as after popVideoViewer, or
                // addView throws. The toolbar is taken out first, as initPTZArrowLayout may have added it.
                mVideoLayout.removeView(mPTZArrowTooLayout);
                mVideoLayout.addView(mPTZArrowTooLayout);//PTZToolbar
                mVideoLayout.addView(mOperationBtn);
            }
        }
    }

    /**
     * Adopts vv and attaches it like the no-argument form, but keeps its background size as it is;
     * a vv that already has a parent is ignored and the field keeps its old viewer.
     */
    public void pushVideoViewer(VideoViewer vv) {

        if (vv != null) {
            if (vv.getParent() == null) {
                videoViewer = vv;
                mVideoLayout.addView(videoViewer, layoutParam);
                mVideoLayout.removeView(mPTZArrowTooLayout);
                mVideoLayout.addView(mPTZArrowTooLayout);//PTZToolbar
                mVideoLayout.addView(mOperationBtn);
            }
        }

    }

    /**
     * Fixes the viewer's background to a pixel size; pushVideoViewer() resets it to full size.
     */
    public void setPopVideoViewer(int width, int height) {

        videoViewer.setBgWidthHeight(width, height, true);
    }

    /**
     * Detaches the viewer, toolbar and operation button as a set, so a later push can add all
     * three back; removing a view that is not a child has no effect, so a second pop changes
     * nothing.
     */
    public void popVideoViewer() {

        mVideoLayout.removeView(videoViewer);
        mVideoLayout.removeView(mPTZArrowTooLayout);//PTZToolbar
        mVideoLayout.removeView(mOperationBtn);
    }

    public VideoViewer getVideoViewer() {
        return videoViewer;
    }

    /**
     * Draws only while the viewer is attached, so a popped viewer is neither resumed nor shown
     * from here.
     */
    public void videoViewerDraw() {
        if (videoViewer != null) {
            if (videoViewer.getParent() != null) {
                videoViewer.draw();
            }
        }
    }

    public Button getmOperationBtn() {

        return this.mOperationBtn;
    }

    public ButtonIcon getmReplayBtn() {
        return this.mReplayBtn;
    }

    public DualTalkButtonFloatText getmDualTalkBtn() {
        return this.mDualTalkBtn;
    }

    public ImageView getShowImageView() {
        return this.showImageView;
    }

    public void hideImage() {
        this.showImageView.setVisibility(View.GONE);
    }

    public void showImage() {
        this.showImageView.setVisibility(View.VISIBLE);
    }

    public void hideDualTalkBtn() {
        this.mDualTalkBtn.setVisibility(View.GONE);
    }

    public void showDualTalkBtn() {
        this.mDualTalkBtn.setVisibility(View.VISIBLE);
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getStartCol() {
        return startCol;
    }

    public void setStartCol(int startCol) {
        this.startCol = startCol;
    }


    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getOldPageIndex() {
        return oldPageIndex;
    }

    public void setOldPageIndex(int oldPageIndex) {
        this.oldPageIndex = oldPageIndex;
    }

    //PTZ 上下左右
    class PTZArrowListener implements RepeatingImageButton.RepeatListener {

        /**
         * Maps each arrow to its own code, 112 up, 113 down, 114 left and 115 right, with arg1 1
         * when the repeat stops and 0 while it repeats; any other view, or no Handler, sends
         * nothing.
         */
        @Override
        public void onRepeat(ImageView v, boolean isStop) {
            Message msg;
            int param = 0;
            if (isStop) {
                param = 1;
            }
            if (mHandler != null) {
                if (v.getId() == R.id.ptzarrowup_btn) {
                    msg = mHandler.obtainMessage(112, param, 0);
                    mHandler.sendMessage(msg);
                } else if (v.getId() == R.id.ptzarrowdown_btn) {
                    msg = mHandler.obtainMessage(113, param, 0);
                    mHandler.sendMessage(msg);
                } else if (v.getId() == R.id.ptzarrowleft_btn) {
                    msg = mHandler.obtainMessage(114, param, 0);
                    mHandler.sendMessage(msg);
                } else if (v.getId() == R.id.ptzarrowright_btn) {
                    msg = mHandler.obtainMessage(115, param, 0);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }
}
