/*
 * Records microphone audio into files under a soundRecord folder and plays audio files back,
 * through one shared instance. recordStart stops playback, cancels any earlier task and starts an
 * AsyncTask. The task writes 8000 Hz mono 16-bit samples to the file until mIsRecording is cleared
 * by recordComplete, the main-thread timeout or onInfo, then reports to ZAudioRecordListener from
 * its background thread. play and stop share mPlayer and mPlayingListener, and stop hands kPlayEnd
 * to any pending callback. getInstance creates the instance on first call, with no locking.
 */
package com.meldato.platform.recordAudio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meldato.platform.PlatformUtils;
import com.meldato.util.Util;
import com.meldato.util.ZLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ZAudioRecorder implements MediaRecorder.OnInfoListener {
    private static final String TAG = "AudioSpeech";
    /**
     * These are the ret values given to onComplete. kRecordFail always comes with a null file.
     */
    public static final int kRecordFail = 0;
    public static final int kRecordSuccess = 1;
    public static final int kRecordTooShort = 2;
    private static ZAudioRecorder mInstance = null;
    private static final int kPlayFail = 0;  //播放出错
    private static final int kPlayStart = 1; //开始播放
    private static final int kPlayEnd = 2;  //停止播放

    private AudioRecord mAudioRecord = null;
    /**
     * Computed once, when the single instance is built.
     */
    private final String mPath = PlatformUtils.getZstarEnvironmentPath() + "/soundRecord";
    private ZAudioRecordListener mRecorderListener;
    private MediaPlayer mPlayer = null;
    private File mCurRecordFile = null;   //当前在录制的文件
    /**
     * Bound to the main looper, so the recording timeout runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the main thread clears it while the background loop reads it.
     */
    private volatile boolean mIsRecording = false;
    private long mStartTime = 0;
    private PlayCompleteCallback mPlayingListener;
    /**
     * Kept so that the next recordStart can cancel this task.
     */
    private AsyncTask<Void, Integer, Void> mRecordTask = null;

    public interface ZAudioRecordListener {
        /**
         * volume is a 0–100 percentage, as computed by updateMicStatus.
         */
        void onUpdate(int volume);

        /**
         * Called on the task's background thread, or on the caller's thread when starting fails.
         */
        void onComplete(int ret, File file);
    }

    public static final ZAudioRecorder getInstance() {
        if (mInstance == null) {
            mInstance = new ZAudioRecorder();
        }
        return mInstance;
    }

    /**
     * fileName is relative to mPath. maxTime is in milliseconds. An existing file with that name
     * is deleted before recording.
     */
    public final void recordStart(String fileName, int maxTime, ZAudioRecordListener rl) {
        mRecorderListener = rl;
        mCurRecordFile = new File(mPath + "/" + fileName);

        Util.checkParentPath(mCurRecordFile);

        if (mCurRecordFile.exists()) {
            mCurRecordFile.delete();
        }

        try {
            // Ends any playback first, which also delivers kPlayEnd to a pending play callback,
            // then cancels any earlier recording: its own thread releases its recorder and
            // reports nothing. Tasks run one at a time, so this one starts after it.
            stop();
            if (mRecordTask != null) {
                mRecordTask.cancel(false);
            }

            // The start time is taken before the task runs, so startup delay counts toward the
            // duration.
            mStartTime = System.currentTimeMillis();
            // Set before execute so that the new loop does not exit at once. A cancelled older
            // task still stops, because it checks isCancelled.
            mIsRecording = true;
            mRecordTask = new AsyncTask<Void, Integer, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // getMinBufferSize gives a size in bytes, and the same number serves as the
                    // AudioRecord buffer size and as the length of the short array. An error code
                    // from it makes the AudioRecord constructor throw, which ends in kRecordFail.
                    int bufferReadSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    DataOutputStream dos = null;
                    try {
                        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferReadSize);
                        mAudioRecord.startRecording();

                        FileOutputStream fos = new FileOutputStream(mCurRecordFile, false);
                        dos = new DataOutputStream(fos);
                        short[] byteBuffer = new short[bufferReadSize];
                        // The loop stops when the flag clears, when the task is cancelled, or when
                        // read returns 0 or an error code.
                        while (mIsRecording && !isCancelled()) {
                            int bufferReadResult = mAudioRecord.read(byteBuffer, 0, bufferReadSize);
                            if (bufferReadResult > 0) {
                                long v = 0;
                                for (int i = 0; i < bufferReadResult; i++) {
                                    // writeShort writes each sample high byte first, and the file
                                    // gets no header.
                                    dos.writeShort(byteBuffer[i]);
                                    // Sums the squared samples. 10·log10 of their mean is logged
                                    // as a decibel level: a mean of 10000 gives 40. An all-zero
                                    // buffer gives negative infinity, which is only logged.
                                    v += byteBuffer[i] * byteBuffer[i];
                                }
                                double mean = v / (double) bufferReadResult;
                                double volume = 10 * Math.log10(mean);
                                Log.d(TAG, "分贝值:" + volume+",mean="+mean);
                            }else{
                                break;
                            }
                        }

                        // The recorder is released before the files are closed and the result is
                        // reported.
                        if (mAudioRecord != null) {
                            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                mAudioRecord.stop();
                            }
                            mAudioRecord.release();
                            mAudioRecord = null;
                        }

                        dos.flush();
                        fos.flush();

                        fos.close();
                        dos.close();

                        // A recording shorter than 500 ms, for example one stopped after 300 ms,
                        // is kRecordTooShort, and its file is still passed along.
                        int ret = System.currentTimeMillis() - mStartTime < 500 ? kRecordTooShort : kRecordSuccess;
                        // A task superseded by a newer recordStart is cancelled and reports
                        // nothing.
                        if (mRecorderListener != null && !isCancelled())
                            mRecorderListener.onComplete(ret, mCurRecordFile);

                        cancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Failures are reported even when the task has been cancelled.
                        if (mRecorderListener != null)
                            mRecorderListener.onComplete(kRecordFail, null);
                    } finally {
                        // Closes the file if a write failed before its own close.
                        if (dos != null) {
                            try {
                                dos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Releases the recorder when an exception skipped the release above. On
                        // the normal path it is already null.
                        if (mAudioRecord != null) {
                            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                mAudioRecord.stop();
                            }
                            mAudioRecord.release();
                            mAudioRecord = null;
                        }
                    }

                    return null;
                }
            }.execute();

            // An earlier recording's timeout is dropped, so it cannot end this one.
            mHandler.removeCallbacks(runtimeout);
            // When maxTime elapses, recordComplete runs, and the loop ends after its current read.
            mHandler.postDelayed(runtimeout, maxTime);
            Log.d(TAG,"start recording");
        } catch (Exception e) {
            // This catch covers failures on the calling thread while starting. They are reported
            // as kRecordFail right away.
            if (mAudioRecord != null) {
                mAudioRecord.release();
                mAudioRecord = null;
            }

            ZLog.e(TAG, "start recording Exception:" + e);

            if (mRecorderListener != null)
                mRecorderListener.onComplete(kRecordFail, null);
        }
    }

    /**
     * A single Runnable instance, so that removeCallbacks can find and drop a pending timeout.
     */
    private Runnable runtimeout = new Runnable() {
        @Override
        public void run() {
            recordComplete();
        }
    };

    /**
     * Only clears the flag. The file is finished and onComplete is called later, from the
     * background thread. onInfo and the timeout also end up here.
     */
    public final void recordComplete() {
        mIsRecording = false;
    }

    public final boolean play(File file, PlayCompleteCallback playCompleteCallback) {
        return play(file.getPath(), playCompleteCallback);
    }

    /**
     * Returns false only when the file is missing, and then the callback is not called. In every
     * other case it returns true, including setup failures, which are reported as kPlayFail.
     * kPlayStart is delivered synchronously once playback starts.
     */
    public final boolean play(String path, PlayCompleteCallback playCompleteCallback) {
        try {
            // Runs before the new callback is stored, so kPlayEnd goes to the previous callback,
            // not the new one.
            stop();

            mPlayingListener = playCompleteCallback;
            File file = new File(path);
            if (!file.exists()) {
                new Exception("file not found");
                return false;
            }
            mPlayer = new MediaPlayer();
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mPlayingListener != null) {
                        mPlayingListener.onCompletion(kPlayFail, "play error");
                        // The callback is cleared before stop, so an error does not also produce
                        // kPlayEnd.
                        mPlayingListener = null;
                    }
                    stop();
                    return true;
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // A natural end goes through stop, which delivers kPlayEnd and turns the
                    // speakerphone off.
                    stop();
                }
            });
            PlatformUtils.setSpeakerPhone(true);
            mPlayer.setDataSource(path);
            mPlayer.setVolume(1, 1);
            mPlayer.prepare();
            mPlayer.start();
            if (mPlayingListener != null)
                mPlayingListener.onCompletion(kPlayStart, "play start");
        } catch (Exception e) {
            e.printStackTrace();
            if (mPlayer != null) mPlayer.release();
            mPlayer = null;
            PlatformUtils.setSpeakerPhone(false);
            if (mPlayingListener != null) {
                mPlayingListener.onCompletion(kPlayFail, "play error");
                mPlayingListener = null;
            }
        }
        return true;
    }

    /**
     * With no player and no callback, stop only turns the speakerphone off. A pending callback
     * gets kPlayEnd once and is then cleared.
     */
    public final void stop() {
        try {
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
            }
            PlatformUtils.setSpeakerPhone(false);
        } catch (Exception e) {
            e.printStackTrace();
            mPlayer = null;
        }

        if (mPlayingListener != null) {
            mPlayingListener.onCompletion(kPlayEnd, "play end");
            mPlayingListener = null;
        }
    }

    /**
     * Maps v to a 0–100 value. Below 600 gives 0 and above 10000 gives 100, with a linear scale
     * between: 5300 gives (5300−600)/9400 = 0.5, so 50. Nothing is sent while no recorder exists.
     */
    private void updateMicStatus(float v) {
        if (mAudioRecord == null) {
            return;
        }


        if (mRecorderListener != null) {
            final float volume_min = 600.f;
            final float volume_max = 10000.f;

            float percent = 0.f;
            if (v < volume_min) {
                percent = 0.f;
            } else if (v > volume_max) {
                percent = 1.f;
            } else {
                percent = (v - volume_min) / (volume_max - volume_min);
            }
            int value = (int) (percent * 100);
            mRecorderListener.onUpdate(value);
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)//语音时间到了
        {
            recordComplete();
            ZLog.e("", "mic-recorder timeout");
        }
    }

    /**
     * status is kPlayFail, kPlayStart or kPlayEnd, and info is a short matching text.
     */
    public interface PlayCompleteCallback {
        void onCompletion(int status, String info);
    }
}
