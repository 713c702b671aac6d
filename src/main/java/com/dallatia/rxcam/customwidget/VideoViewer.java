/*
 * Shows one video channel tile: a GL surface for decoded frames, a loading spinner, a video-loss
 * image and a live-plus button, switching between them as a channel loads, plays, stops or loses
 * video. loadingRefresh, playRefresh, stopRefresh and videoLoss each point the surface at a
 * remote/channel pair when neither index is -1, then pause and hide it and set which overlay
 * shows. draw is what later resumes and shows the surface to render a frame. The isPause flag is
 * shared by all these paths, so onPause and onResume reach the surface only on a real change. A
 * timer can post bitrate and decoded-FPS readings to a text view on the UI thread; the loading,
 * stop and loss paths cancel it.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonIcon;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.network.SCDevice;

import java.util.Timer;
import java.util.TimerTask;

public class VideoViewer extends LinearLayout {
    private static final String TAG = VideoViewer.class.getSimpleName();

    private CustomRelativeLayout videoSelectBg;
    private OpenGLSurfaceView mGLView = null;
    private ImageView videoLossBackground;
    private TextView mRemotePlayMsg, mVideoTvFPS;
    private ButtonIcon mLivePlusImageBtn;
    private LinearLayout loadingProgressBar = null;
    private LinearLayout.LayoutParams inLayoutParam = null;
    private LinearLayout.LayoutParams outLayoutParam = null;
    private TextView channelTextView;
    /**
     * True while the spinner is attached to showLivePlusLayout; only addProgress and
     * removeProgress change it.
     */
    private boolean isShowProgressBar = false;
    /**
     * Tracks whether mGLView.onPause has been called without a later onResume; it starts false, so
     * the first pausing path calls onPause exactly once.
     */
    private boolean isPause = false;
    private LinearLayout showLivePlusLayout = null;
    private LinearLayout viewBackgroundLayout = null;
    private ViewGroup.LayoutParams loadingProgressBarLayoutParam = null;
    private ImageView loading_imageView;
    private Timer fpsTimer;
    private TimerTask fpsTimerTask;

    public VideoViewer(Context context) {
        this(context, null);
    }


    public VideoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.videoviewer, this, true);
        // Two separate params objects: outLayoutParam gets popup sizes written into it, while
        // inLayoutParam stays match-parent, so switching back to the non-popup layout restores
        // full size.
        outLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        inLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        videoSelectBg = (CustomRelativeLayout) findViewById(R.id.video_select_bg);
        mGLView = (OpenGLSurfaceView) findViewById(R.id.video_view);
        mGLView.setAlpha(1.0f);
        mGLView.setVisibility(View.GONE);
        videoLossBackground = (ImageView) findViewById(R.id.videoloss_background);
        mRemotePlayMsg = (TextView) findViewById(R.id.remoteplay_textview);
        mLivePlusImageBtn = (ButtonIcon) findViewById(R.id.live_plus_btn);
        showLivePlusLayout = (LinearLayout) findViewById(R.id.show_live_plus_btn);
        mVideoTvFPS = (TextView) findViewById(R.id.video_tv_fps);

        // Inflated with no parent so it can be attached and detached on demand; its getParent()
        // then serves as the is-shown test in addProgress and removeProgress.
        loadingProgressBar = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.progress, null);
        loading_imageView = (ImageView) loadingProgressBar.findViewById(R.id.progress);
        showLivePlusLayout.setVisibility(View.VISIBLE);
        mLivePlusImageBtn.setVisibility(View.VISIBLE);
    }

    /**
     * With isPopup the background takes the given pixel size, e.g. 320 by 240; otherwise width and
     * height are ignored and it fills its parent, so (0, 0, false), as loadingRefresh passes, just
     * restores full size.
     */
    public void setBgWidthHeight(int width, int height, boolean isPopup) {

        if (isPopup) {
            outLayoutParam.width = width;
            outLayoutParam.height = height;
            videoSelectBg.setLayoutParams(outLayoutParam);
        } else {
            videoSelectBg.setLayoutParams(inLayoutParam);
        }
    }

    public void setBgColor(boolean isDefaultBGColor) {

        if (isDefaultBGColor) {
            videoSelectBg.setSelect(false);
        } else {
            videoSelectBg.setSelect(true);
        }
    }

    /**
     * Shows the surface, resumes it if paused, then sets the clear flag and render target. Every
     * caller pauses and hides the surface right after, so the net effect there is only the new
     * flag and target, with isPause left true.
     */
    private void setGLSurfaceView(int remoteIndex, int channelIndex, boolean isClean) {

        if (mGLView != null) {
            mGLView.setVisibility(View.VISIBLE);
            if (isPause) {
                isPause = false;
                mGLView.onResume();
            }
            mGLView.setClearFlag(isClean);
            mGLView.setRenderDevice(remoteIndex, channelIndex);
        }
    }

    public boolean isShowProgressBar() {
        return isShowProgressBar;
    }

    /**
     * Starts the animation and attaches the spinner only when it has no parent, so repeated
     * loading calls never add it twice. The progress image's drawable must be an AnimationDrawable
     * or the cast throws.
     */
    private void addProgress() {
        if (loadingProgressBar != null) {
            if (loadingProgressBar.getParent() == null) {
                AnimationDrawable animationDrawable = (AnimationDrawable) loading_imageView.getDrawable();
                animationDrawable.start();
                showLivePlusLayout.addView(loadingProgressBar);
                isShowProgressBar = true;
            }
        }
    }

    private void removeProgress() {

        if (loadingProgressBar != null) {
            if (loadingProgressBar.getParent() != null) {
                showLivePlusLayout.removeView(loadingProgressBar);
                isShowProgressBar = false;
            }
        }
    }

    /**
     * Loading state: the plus button and loss image are hidden while the overlay layout stays
     * visible to host the spinner, and the surface is left paused and hidden until draw runs.
     */
    public void loadingRefresh(int remoteIndex, int channelIndex, String channelName) {

        videoSelectBg.setBGColor(false);
        setBgWidthHeight(0, 0, false);
        mLivePlusImageBtn.setVisibility(View.GONE);
        videoLossBackground.setVisibility(View.GONE);
        showLivePlusLayout.setVisibility(View.VISIBLE);

        if (remoteIndex != -1 && channelIndex != -1) {
            setGLSurfaceView(remoteIndex, channelIndex, true);
        }

        // This pause must come after setGLSurfaceView, which may have just resumed the surface; in
        // this order isPause ends true whatever state the method was entered in.
        if (!isPause) {
            isPause = true;
            mGLView.onPause();
        }
        mGLView.setVisibility(View.GONE);
        addProgress();
        cancelFPSTimer();
        mVideoTvFPS.setVisibility(View.GONE);
    }

    /**
     * Play state: the overlay, loss image and spinner go away, but the surface is still paused and
     * hidden here; it becomes visible only when draw renders a frame.
     */
    public void playRefresh(int remoteIndex, int channelIndex, String channelName) {

        videoSelectBg.setBGColor(false);
        showLivePlusLayout.setVisibility(View.GONE);
        videoLossBackground.setVisibility(View.GONE);
        if (remoteIndex != -1 && channelIndex != -1) {
            setGLSurfaceView(remoteIndex, channelIndex, false);
        }
        if (!isPause) {
            isPause = true;
            mGLView.onPause();
        }
        mGLView.setVisibility(View.GONE);
        removeProgress();
    }

    /**
     * Cancels any running FPS timer and hides the FPS text.
     */
    public void updateFpsView(final int dvrId, final int channel, final int playMode) {
        cancelFPSTimer();
        getmVideoTvFPS().setVisibility(View.GONE);
    }

    /**
     * Schedules a task every second, first after one second. The task runs on the Timer thread, so
     * it posts to the FPS view to read device stats and set the text on the UI thread. playMode 0
     * reads live figures and 1 playback figures; any other mode posts a runnable that changes
     * nothing. With 25 decoded frames and bitrate 2048 the text reads "fps:25 [2048]".
     */
    private void startFPSTimer(final int dvrId, final int channel, final int playMode) {
        cancelFPSTimer();
        // cancelFPSTimer has just cleared fpsTimer, so a new Timer is always made here; a
        // cancelled Timer cannot schedule again.
        if (fpsTimer == null) {
            fpsTimer = new Timer();
        }

        fpsTimerTask = new TimerTask() {
            @Override
            public void run() {
                getmVideoTvFPS().post(new Runnable() {
                    @Override
                    public void run() {
                        int bitrate;
                        int fpsSpeed;
                        String fps;
                        if (playMode == 0) {
                            bitrate = SCDevice.getInstance().getLiveBitRate(dvrId, channel);
                            fpsSpeed = SCDevice.getInstance().getLiveDecodedFpsPerSecond(dvrId, channel);
                            fps = String.format("fps:%d [%d]", fpsSpeed, bitrate);
                            getmVideoTvFPS().setText(fps);
                            getmVideoTvFPS().setVisibility(View.VISIBLE);
                        } else if (1 == playMode) {
                            bitrate = SCDevice.getInstance().getPlaybackBitRate(dvrId, channel);
                            fpsSpeed = SCDevice.getInstance().getPlaybackDecodedFpsPerSecond(dvrId, channel);
                            fps = String.format("fps:%d [%d]", fpsSpeed, bitrate);
                            getmVideoTvFPS().setText(fps);
                            getmVideoTvFPS().setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        };

        fpsTimer.schedule(fpsTimerTask, 1000, 1000);

    }

    /**
     * Timer.cancel ends the timer's thread; both references are then dropped so the next start
     * builds new ones, and further calls do nothing once both are null.
     */
    private void cancelFPSTimer() {

        if (fpsTimer != null) {
            fpsTimer.cancel();
            fpsTimer = null;
        }

        if (fpsTimerTask != null) {
            fpsTimerTask.cancel();
            fpsTimerTask = null;
        }
    }

    /**
     * Stopped state: spinner removed, surface paused and hidden, loss image hidden, and the
     * overlay with the live-plus button shown.
     */
    public void stopRefresh(int remoteIndex, int channelIndex) {
        videoSelectBg.setBGColor(false);
        if (remoteIndex != -1 && channelIndex != -1) {
            setGLSurfaceView(remoteIndex, channelIndex, true);
        }

        removeProgress();
        if (!isPause) {
            isPause = true;
            mGLView.onPause();
        }
        mGLView.setVisibility(View.GONE);

        showLivePlusLayout.setVisibility(View.VISIBLE);
        mLivePlusImageBtn.setVisibility(View.VISIBLE);
        videoLossBackground.setVisibility(View.GONE);
        cancelFPSTimer();
        mVideoTvFPS.setVisibility(View.GONE);
    }

    /**
     * Loss state: same as stopRefresh except the overlay and plus button are hidden and the loss
     * image is shown instead.
     */
    public void videoLoss(int remoteIndex, int channelIndex) {
        videoSelectBg.setBGColor(false);
        if (remoteIndex != -1 && channelIndex != -1) {
            setGLSurfaceView(remoteIndex, channelIndex, true);
        }

        removeProgress();
        if (!isPause) {
            isPause = true;
            mGLView.onPause();
        }
        mGLView.setVisibility(View.GONE);
        showLivePlusLayout.setVisibility(View.GONE);
        mLivePlusImageBtn.setVisibility(View.GONE);
        videoLossBackground.setVisibility(View.VISIBLE);
        cancelFPSTimer();
        mVideoTvFPS.setVisibility(View.GONE);
    }


    public ButtonIcon getmLivePlusImageBtn() {
        return mLivePlusImageBtn;
    }

    public LinearLayout getShowLivePlusLayout() {
        return this.showLivePlusLayout;
    }

    /**
     * Removes the spinner, shows and resumes the surface if a state method paused it, then asks it
     * for a frame. It is the only public method that leaves the surface visible and resumed.
     */
    public void draw() {
        videoSelectBg.setBGColor(false);
        removeProgress();
        if (mGLView != null) {
            mGLView.setVisibility(View.VISIBLE);
            if (isPause) {
                isPause = false;
                mGLView.onResume();
            }
            mGLView.DrawFrame();
        }

    }

    public OpenGLSurfaceView getGLView() {

        return mGLView;
    }

    public TextView getmRemotePlayMsg() {
        return mRemotePlayMsg;
    }

    public TextView getmVideoTvFPS() {
        return mVideoTvFPS;
    }

    /**
     * Only the field reference changes; the view from the inflated layout stays in the hierarchy.
     */
    public void setmRemotePlayMsg(TextView msg){
        this.mRemotePlayMsg = msg;
    }
}
