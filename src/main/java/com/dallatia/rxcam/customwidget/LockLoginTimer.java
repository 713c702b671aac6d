/*
 * Counts down a login lock, writing the remaining seconds into an optional TextView on each tick
 * and a disconnect message when it ends; isStart reports whether ticking has begun.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.zalronex.client.R;

/**
 * 锁定登录计时器
 */
public class LockLoginTimer extends CountDownTimer {

    private TextView countDownText;
    private boolean isStart;
    private int totalSec;
    private Context mContext;

    public LockLoginTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        isStart = true;
        // Rounds to the nearest second: 4600 ms gives 4.6, shown as 5. setmContext must be called
        // before start, since each tick reads resources from mContext.
        totalSec = Math.round(millisUntilFinished * 0.001f);
        String data = mContext.getResources().getString(R.string.login_lock);
        data = String.format(data, totalSec);
        if (countDownText != null) {
            countDownText.setText(data);
        }
    }

    @Override
    public void onFinish() {
        // Clears the running flag; the finish text also reads from mContext when a TextView is
        // attached.
        isStart = false;
        if (countDownText != null) {
            countDownText.setText(mContext.getResources().getString(R.string.msg_device_disconnect));
        }
    }

    public TextView getCountDownText() {
        return countDownText;
    }

    public void setCountDownText(TextView countDownText) {
        this.countDownText = countDownText;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    /**
     * Seconds computed by the last tick, 0 before any tick.
     */
    public long getTotalSec() {
        return totalSec;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }
}
