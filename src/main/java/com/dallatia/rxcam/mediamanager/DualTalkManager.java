/*
 * Runs two-way talk with one device channel, and doDualtalk toggles between starting and stopping
 * based on isDuakTalking. Starting asks mScDevice to open talk and reports the outcome to
 * mHandler. It then records 8 kHz mono 16-bit microphone audio on a new thread, which forwards
 * each buffer to mScDevice until the flag is cleared. Stopping clears the flag, reports to
 * mHandler, mutes and closes talk on the device, and releases the recorder. init must supply the
 * device before any talk call, since mScDevice is used without a null check.
 */
package com.dallatia.rxcam.mediamanager;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.dallatia.rxcam.network.SCDevice;

public class DualTalkManager {
    private static final String TAG = DualTalkManager.class.getSimpleName();

    /**
     * Shared instance that getInstance creates lazily; callers then configure it through init.
     */
    public static DualTalkManager mLiveDualTalkManager;
    private Handler mHandler;
    private Context mContext;
    private SCDevice mScDevice;

    private AudioRecord audioRecord;
    private int recBufSize = 960;
    private int sampleRateInHz = 8000;
    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private int encodingBitrate =  AudioFormat.ENCODING_PCM_16BIT;
    private volatile boolean isDuakTalking = false;
    /**
     * Last channel passed to doDualtalk, kept so resetDualTalker can stop it.
     */
    private int dvrId;

    public static DualTalkManager getInstance() {
        if (mLiveDualTalkManager == null) {
            mLiveDualTalkManager = new DualTalkManager();
        }

        return mLiveDualTalkManager;
    }

    public void init(Handler mHandler, Context mContext, SCDevice mScDevice) {
        this.mHandler = mHandler;
        this.mContext = mContext;
        this.mScDevice = mScDevice;
    }

    public void doDualtalk(final int DvrId) {
        dvrId = DvrId;

        if (!isDuakTalking) {
            startDualtalk(DvrId);
        } else {
            stopDualtalk(DvrId);
        }
    }

    private void startDualtalk(final int DvrId) {
        // A -1 result sends only message 165 and leaves the flag false, so the next doDualtalk
        // call tries to start again.
        if (mScDevice.startDualTalk(DvrId) == -1) {

            if (mHandler != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = 165;
                msg.arg1 = 1;
                msg.arg2 = 1;
                mHandler.sendMessage(msg);
            }
        } else {
            isDuakTalking = true;
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = 163;
                msg.arg1 = 1;
                msg.arg2 = 1;
                mHandler.sendMessage(msg);
            }

            recBufSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, encodingBitrate);
            // The floor is 960 bytes, which at 8000 Hz 16-bit mono is 480 samples, or 60 ms of
            // audio per read.
            if (recBufSize < 960) {
                recBufSize = 960;
            }
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, encodingBitrate,
                    recBufSize);
            audioRecord.startRecording();
            // The thread keeps its own reference, so nulling audioRecord in stopDualtalk does not
            // change the recorder it reads from.
            final AudioRecord recorder = audioRecord;

            threadRecord = new Thread(new Runnable() {

                @Override
                public void run() {
                    byte[] buffer = new byte[recBufSize];
                    while (isDuakTalking) {

                        // The read result, not the buffer length, is passed on as the byte count
                        // to send.
                        int bufferReadResult = recorder.read(buffer, 0, recBufSize);
                        mScDevice.sendRecordData(buffer, bufferReadResult, DvrId);

                    }
                }
            });
            threadRecord.start();
        }
    }

    public void stopDualtalk(int DvrId) {
        // The flag is cleared first so the recording loop stops on its next pass; message 163 with
        // arguments 0,0 matches the 1,1 sent on start.
        isDuakTalking = false;
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = 163;
            msg.arg1 = 0;
            msg.arg2 = 0;
            mHandler.sendMessage(msg);
        }
        mScDevice.liveMute(DvrId, 0, -1);
        mScDevice.stopDualTalk(DvrId);
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            threadRecord = null;
        }
    }

    public void resetDualTalker(){
        if (isDuakTalking){
            stopDualtalk(dvrId);
        }
    }

    private Thread threadRecord;
    public boolean isDuakTalking() {
        return isDuakTalking;
    }

    /**
     * This sets the flag directly without touching the device or the recorder, and setting it
     * false ends the recording loop.
     */
    public void setDuakTalking(boolean duakTalking) {
        isDuakTalking = duakTalking;
    }
}
