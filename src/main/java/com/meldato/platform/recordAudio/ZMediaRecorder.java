/*
 * Singleton that records microphone audio to AMR files under soundRecord and relays playback to
 * ZAudioRecorder. recordStart configures and starts a MediaRecorder, then polls getMaxAmplitude
 * every 100 ms on the main looper to report a 0..100 level. A recording ends either when the
 * caller invokes recordComplete or when onInfo gets the max-duration event and calls it.
 * recordComplete reports kRecordSuccess, kRecordTooShort or kRecordFail with the file. A non-null
 * mRecorder is the "recording" state shared by the poller, recordComplete and recordStart, and
 * each start overwrites the listener and file fields.
 */
package com.meldato.platform.recordAudio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.meldato.platform.PlatformUtils;
import com.meldato.util.Util;
import com.meldato.util.ZLog;

import java.io.File;

/**
 * Singleton that records AMR-NB with MediaRecorder into files under mPath and plays files back
 * through ZAudioRecorder.
 */
public class ZMediaRecorder implements MediaRecorder.OnInfoListener {
    private static final String TAG = "MediaSpeech";
    public static final int kRecordFail = 0;
    public static final int kRecordSuccess = 1;
    public static final int kRecordTooShort = 2;
    private static final int kPlayFail = 0;  //播放出错
    /**
     * Created on the first getInstance call and then reused.
     */
    private static ZMediaRecorder mInstance = null;

    /**
     * Evaluated once, when the singleton is built.
     */
    private final String mPath = PlatformUtils.getZstarEnvironmentPath() + "/soundRecord";
    private MediaRecorder mRecorder = null;
    private ZMediaRecordListener mRecorderListener;
    private File mCurRecordFile = null;
    private long mStartTime = 0;
    /**
     * The main-looper handler makes the amplitude polling run on the UI thread, whichever thread
     * called recordStart.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface ZMediaRecordListener {
        void onUpdate(int volume);

        void onComplete(int ret, File file);
    }

    public interface PlayCompleteCallback {
        void onCompletion(int state, String fileName, String msg);
    }

    public static final ZMediaRecorder getInstance() {
        if (mInstance == null) {
            mInstance = new ZMediaRecorder();
        }
        return mInstance;
    }

    /**
     * Records into mPath/fileName, replacing any existing file, until maxTime ms pass or
     * recordComplete is called. A failed start reports kRecordFail at once.
     */
    public final void recordStart(String fileName, int maxTime, ZMediaRecordListener rl) {
        mRecorderListener = rl;
        mCurRecordFile = new File(mPath + "/" + fileName);
        Util.checkParentPath(mCurRecordFile);
        // Deleting first means a failed start leaves no older recording under the same name.
        if (mCurRecordFile.exists()) {
            mCurRecordFile.delete();
        }
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mCurRecordFile.getPath());
            // maxTime is in milliseconds; when it is reached MediaRecorder sends
            // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to onInfo, and zero or negative means no
            // limit.
            mRecorder.setMaxDuration(maxTime);
            mRecorder.setOnInfoListener(this);
            mRecorder.prepare();
            mRecorder.start();
            // The start time is taken only after start() succeeds and is what the 500 ms too-short
            // check measures against.
            mStartTime = System.currentTimeMillis();
            // The first amplitude poll runs 100 ms after recording starts.
            mHandler.postDelayed(mUpdateMic, 100);
        } catch (Exception e) {
            ZLog.e(TAG, "start recording Exception:" + e);
            // Releasing frees the microphone from a half-configured recorder; setting mRecorder to
            // null makes the poller and recordComplete treat this as not recording.
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            if (mRecorderListener != null)
                mRecorderListener.onComplete(kRecordFail, null);
        }
    }

    private Runnable mUpdateMic = new Runnable() {
        @Override
        public void run() {
            // Ends the polling loop once recordComplete or a failed start has cleared the
            // recorder.
            if (mRecorder == null) {
                return;
            }
            try {
                updateMicStatus(mRecorder.getMaxAmplitude());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The runnable reschedules itself; only removeCallbacks in recordComplete or a null
            // recorder stops it.
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Stops and releases the recorder and reports the result; does nothing when not recording.
     */
    public final void recordComplete() {
        if (mRecorder == null) {
            return;
        }
        // Polling is removed before stop so no poll reads a stopped recorder.
        mHandler.removeCallbacks(mUpdateMic);
        // Under 500 ms counts as too short, e.g. 300 ms gives kRecordTooShort, but the file is
        // still passed to the listener.
        int ret = System.currentTimeMillis() - mStartTime < 500 ? kRecordTooShort : kRecordSuccess;
        File file = mCurRecordFile;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was received, which
            // turns the result into kRecordFail with no file.
            mRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            ret = kRecordFail;
            file = null;
        }
        // Release runs whether or not stop succeeded, and the null makes later calls return early.
        mRecorder.release();
        mRecorder = null;
        if (mRecorderListener != null)
            mRecorderListener.onComplete(ret, file);
    }

    /**
     * Plays through ZAudioRecorder's player: kPlayStart, then kPlayEnd when playback ends; a file
     * that does not exist or cannot play gives kPlayFail.
     */
    public final void play(final String path, final PlayCompleteCallback playCompleteCallback) {
        // ZAudioRecorder reports start and end through this wrapper, which adds the path; a false
        // return means playback could not start, and that case is reported here.
        boolean found = ZAudioRecorder.getInstance().play(path, new ZAudioRecorder.PlayCompleteCallback() {
            @Override
            public void onCompletion(int status, String info) {
                playCompleteCallback.onCompletion(status, path, info);
            }
        });
        if (!found)
            playCompleteCallback.onCompletion(kPlayFail, path, "file not found");
    }

    /**
     * Maps an amplitude to 0..100: below 600 gives 0, above 10000 gives 100.
     */
    private void updateMicStatus(float v) {
        if (mRecorderListener != null) {
            final float volume_min = 600.f;
            final float volume_max = 10000.f;
            float percent;
            if (v < volume_min) {
                percent = 0.f;
            } else if (v > volume_max) {
                percent = 1.f;
            } else {
                // Linear between the bounds: an amplitude of 5300 gives (5300 - 600) / 9400 = 0.5,
                // reported as 50.
                percent = (v - volume_min) / (volume_max - volume_min);
            }
            // The cast truncates, so 0.499 becomes 49.
            mRecorderListener.onUpdate((int) (percent * 100));
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Other info codes are ignored; the listener learns of the timeout through the onComplete
        // call inside recordComplete.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            recordComplete();
            ZLog.e(TAG, "mic-recorder timeout");
        }
    }
}
