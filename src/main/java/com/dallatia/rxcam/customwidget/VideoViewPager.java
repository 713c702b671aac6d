/*
 * A ViewPager whose paging can be switched off: with isNoScroll set it neither intercepts nor
 * consumes touches, so they go to children and parents instead.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义一个ViewPager的包裹类，用于控制触摸事件的拦截
 */
public class VideoViewPager extends ViewPager {

    private static final String TAG = VideoViewPager.class.getSimpleName();
    private boolean isNoScroll = false;

    public VideoViewPager(Context context) {
        super(context);
    }

    public VideoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        // Exceptions thrown by ViewPager's touch handling are swallowed and the event is reported
        // as unhandled.
        try {
            return isNoScroll ? false : super.onTouchEvent(arg0); //将手势的分发交给上层机制
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return isNoScroll ? false : super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setNoScroll(boolean isNoScroll) {
        this.isNoScroll = isNoScroll;
    }
}
