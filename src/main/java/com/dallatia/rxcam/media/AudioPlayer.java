/*
 * Plays raw PCM audio by queuing byte chunks from callers and feeding them to one streaming
 * AudioTrack on a background thread that the constructor starts. write() starts playback if
 * needed, appends a chunk to audioDataList under lock and wakes the thread through writelock. The
 * thread polls chunks and writes them to the track, and it waits on writelock when the queue is
 * empty. stop() drops queued chunks and stops the track, while destroy() ends the thread loop and
 * releases the track.
 */
package com.dallatia.rxcam.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.LinkedList;

public class AudioPlayer {
    private final static String TAG = AudioPlayer.class.getSimpleName();

    private AudioTrack audioTrack = null;
    int index;
    private boolean isinit;

    /**
     * The playback thread reads this on every loop pass; it is volatile so that destroy() clearing
     * it from another thread is seen and the loop ends.
     */
    private volatile boolean isLooping;

    /**
     * lock guards audioDataList, and writelock is only the monitor the playback thread waits on
     * for new data; both are empty arrays used purely as monitors.
     */
    private byte[] lock;
    private byte[] writelock;

    private LinkedList<byte[]> audioDataList;

    public AudioPlayer() {
        index = 0;
        isinit = false;
        isLooping = true;
        lock = new byte[0];
        writelock = new byte[0];
        audioDataList = new LinkedList<>();
        // Zero arguments hit the fallback in init, so the track is built here at 8000 Hz; later
        // init calls only log, because isinit is already true.
        init(0, 0, 0);

        Log.v(TAG, "audio init");

        new Thread() {
            @Override
            public void run() {
                byte[] data = null;
                while (isLooping) {
                    synchronized (lock) {
                        if (!audioDataList.isEmpty()) {
                            data = audioDataList.poll();
                        }
                    }
                    if (data != null) {
                        // In MODE_STREAM this write blocks until the data is taken, and it runs
                        // outside lock so producers can keep queuing while the track drains.
                        audioTrack.write(data, 0, data.length);
                        data = null;
                    } else {
                        synchronized (writelock) {
                            try {
                                boolean empty;
                                // Emptiness is checked while writelock is held, and write()
                                // notifies only after taking writelock. A chunk added after this
                                // check therefore cannot signal until wait() has released
                                // writelock, so the wakeup is not lost.
                                synchronized (lock) {
                                    empty = audioDataList.isEmpty();
                                }
                                // isLooping is checked too, so a thread woken after destroy() does
                                // not go back to waiting.
                                if (isLooping && empty) {
                                    writelock.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 初始化，参数需要和音频保持一致
     */
    public void init(int sampleRateInHz, int channel, int bit) {
        if (sampleRateInHz == 0 || bit == 0 || bit == -1 || sampleRateInHz == -1 || channel == -1) {
            Log.v(TAG, "AudioTrack param is error");
            sampleRateInHz = 8000;
        }

        if (isinit == false) {
            // The track is always mono 16-bit PCM, whatever channel and bit say, and its buffer is
            // ten times the platform minimum.
            int buffersize = AudioTrack.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            int samplerate = sampleRateInHz;
            audioTrack =
                    new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, buffersize * 10, AudioTrack.MODE_STREAM);
            isinit = true;
        } else {
            Log.v(TAG, "audioTrack is inited");
        }
    }

    public boolean isAudioPlayerInit(){
        return isinit;
    }

    /**
     * 播放音频数据
     */
    public void write(byte[] data) {
        if (audioTrack != null) {
            // Playback starts before queuing, so the first chunk after construction or after
            // stop() restarts the track.
            play();
            synchronized (lock) {
                audioDataList.add(data);
            }
            // The notify happens under writelock after the chunk is already in the list, which
            // pairs with the consumer's check-then-wait.
            synchronized (writelock) {
                writelock.notifyAll();
            }
        }
    }

    /***
     * Start playing...
     */
    public void play() {
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.play();
        }
    }

    /**
     * Pause playing...
     */
    private void pause() {
        if (audioTrack == null) {
            return;
        }
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
            audioTrack.pause();
            audioTrack.flush();
        }
    }

    /**
     * Stop playing...
     */
    public void stop() {
        if (audioTrack == null) {
            return;
        }
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            synchronized (lock) {
                audioDataList.clear();
            }

            // Pausing and flushing before stop discards audio already buffered in the track
            // instead of letting it play out.
            audioTrack.pause();
            audioTrack.flush();
            audioTrack.stop();
        }
    }

    public void destroy() {
        if (audioTrack != null) {
            try {
                // This is cleared before notifying so the woken playback thread leaves its loop
                // instead of waiting again; any exception from stopping or releasing the track is
                // swallowed.
                isLooping = false;
                synchronized (writelock) {
                    writelock.notifyAll();
                }
                synchronized (lock) {
                    audioDataList.clear();
                    lock.notify();
                }
                isinit = false;
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception e) {

            }
        }
    }

}
