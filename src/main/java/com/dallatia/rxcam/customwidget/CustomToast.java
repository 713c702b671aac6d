package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalronex.client.R;

/**
 * Helper for showing a popup window with a message that disappears after a few seconds.
 */
public class CustomToast {
    /**
     * Long display time in milliseconds.
     */
    public static final int LENGTH_LONG = 5000;
    /**
     * Short display time in milliseconds.
     */
    public static final int LENGTH_SHORT = 2000;

    /**
     * The Handler is bound to the constructing thread's Looper, so show and hide always run on
     * that thread. That thread must have a Looper.
     */
    private final Handler mHandler = new Handler();

    /**
     * Y offset of this toast. makeText and setGravity overwrite it.
     */
    private int mY = 100;// 高度
    private int mX;
    private int mDuration = LENGTH_LONG;
    private int mGravity = Gravity.BOTTOM;
    private WindowManager mWM;
    private View mView;
    private View mNextView;
    private float mHorizontalMargin;
    private float mVerticalMargin;

    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();

    private final Runnable mShow = new Runnable() {
        public void run() {
            handleShow();
        }
    };

    private final Runnable mHide = new Runnable() {
        public void run() {
            handleHide();
        }
    };

    /**
     * The Y offset is set to a tenth of the screen height, for example 1920 / 10 = 192 px. The
     * last argument is not read.
     */
    public static CustomToast makeText(Context context, int resId, int duration, int backgroundcolor) {
        CustomToast result = new CustomToast(context);
        TextView tv = new TextView(context);
        tv.setBackground(context.getResources().getDrawable(R.drawable.toastshape));
        tv.setText(context.getResources().getString(resId));
        tv.setPadding(25, 8, 25, 8);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        result.mY = context.getResources().getDisplayMetrics().heightPixels / 10;

        result.mNextView = tv;
        result.mDuration = duration;

        return result;
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration, int backgroundcolor) {
        CustomToast result = new CustomToast(context);
        TextView tv = new TextView(context);
        tv.setBackground(context.getResources().getDrawable(R.drawable.toastshape));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(25, 8, 25, 8);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        result.mY = context.getResources().getDisplayMetrics().heightPixels / 10;

        result.mNextView = tv;
        result.mDuration = duration;

        return result;
    }

    /**
     * Construct an empty Toast object.  You must call {@link #setView} before you
     * can call {@link #show}.
     */
    public CustomToast(Context context) {
        init(context);
    }

    /**
     * Show the view for the specified duration.
     */
    public void show() {
        // Showing is posted, not done inline. A duration of zero or less schedules no hide, so the
        // view stays until hide() is called.
        mHandler.removeCallbacks(mHide);
        mHandler.post(mShow);
        if (mDuration > 0) {
            mHandler.postDelayed(mHide, mDuration);
        }
    }

    /**
     * Close the view if it's showing, or don't show it if it isn't showing yet.
     * You do not normally have to call this.  Normally view will disappear on its own
     * after the appropriate duration.
     */
    public void hide() {
        // Posted to the same queue, so it runs after any show that is still pending.
        mHandler.post(mHide);
    }

    /**
     * Set the view to show.
     *
     * @see #getView
     */
    public void setView(View view) {
        mNextView = view;
    }

    /**
     * Return the view.
     *
     * @see #setView
     */
    public View getView() {
        return mNextView;
    }

    /**
     * Set how long to show the view for.
     * @see #LENGTH_SHORT
     * @see #LENGTH_LONG
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Return the duration.
     *
     * @see #setDuration
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * Set the margins of the view.
     *
     * @param horizontalMargin The horizontal margin, in percentage of the
     *        container width, between the container's edges and the
     *        notification
     * @param verticalMargin The vertical margin, in percentage of the
     *        container height, between the container's edges and the
     *        notification
     */
    public void setMargin(float horizontalMargin, float verticalMargin) {
        mHorizontalMargin = horizontalMargin;
        mVerticalMargin = verticalMargin;
    }

    /**
     * Return the horizontal margin.
     */
    public float getHorizontalMargin() {
        return mHorizontalMargin;
    }

    /**
     * Return the vertical margin.
     */
    public float getVerticalMargin() {
        return mVerticalMargin;
    }

    /**
     * Set the location at which the notification should appear on the screen.
     * @see android.view.Gravity
     * @see #getGravity
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        mGravity = gravity;
        mX = xOffset;
        mY = yOffset;
    }

    /**
     * Get the location at which the notification should appear on the screen.
     * @see android.view.Gravity
     * @see #setGravity
     */
    public int getGravity() {
        return mGravity;
    }

    /**
     * Return the X offset in pixels to apply to the gravity's location.
     */
    public int getXOffset() {
        return mX;
    }

    /**
     * Return the Y offset in pixels to apply to the gravity's location.
     */
    public int getYOffset() {
        return mY;
    }

    private void init(Context context) {
        WindowManager.LayoutParams params = mParams;

        // The height is fixed from a dimension; only the width wraps the content.
        params.height = context.getResources().getDimensionPixelOffset(R.dimen.y25);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so key and touch input go to the window underneath.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.setTitle("Toast");

        // Use the application context so the window manager does not depend on the caller's
        // context.
        mWM = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private void handleShow() {
        // Showing the view that is already on screen does nothing. A different view replaces the
        // old one.
        if (mView != mNextView) {
            // remove the old view if necessary
            handleHide();
            mView = mNextView;
            int gravity = mGravity;
            mParams.gravity = gravity;
            // Fill gravities need a weight of 1 to stretch the window along that axis.
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
                mParams.horizontalWeight = 1.0f;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
                mParams.verticalWeight = 1.0f;
            }
            mParams.x = mX;
            mParams.y = mY;
            mParams.verticalMargin = mVerticalMargin;
            mParams.horizontalMargin = mHorizontalMargin;
            // A view can only be attached once, so detach it from any existing parent before
            // adding it.
            if (mView.getParent() != null) {
                mWM.removeView(mView);
            }
            mWM.addView(mView, mParams);
        }
    }

    /**
     * Clearing mView lets a later show add the same view again.
     */
    private void handleHide() {
        if (mView != null) {
            // only remove the view if it has actually been added
            if (mView.getParent() != null) {
                mWM.removeView(mView);
            }
            mView = null;
        }
    }
}
