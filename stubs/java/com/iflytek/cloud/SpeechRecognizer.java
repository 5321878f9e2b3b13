// Stand-in for the iFlytek speech SDK's SpeechRecognizer: it recognises no speech. It answers
// with one word telling how many milliseconds of audio it got (silence from the "recorder", or
// the bytes given to writeAudio) and writes that audio as a WAV to asr_audio_path when set.
// Callbacks are posted to the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class SpeechRecognizer {
    private static final String TAG = "SpeechRecognizer";
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, String> mParams = new HashMap<String, String>();
    /** Not null while a session is listening. */
    private RecognizerListener mListener;
    private ByteArrayOutputStream mAudio;
    private boolean mRecorder;
    private int mRate;
    private long mStart;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mListener == null) return;
            mListener.onVolumeChanged(0, new byte[mRate / 10 * 2]);
            mHandler.postDelayed(this, 100);
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            stopListening();
        }
    };

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(0);
            }
        });
        return new SpeechRecognizer();
    }

    /** key "params" with a null value clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    private int intParam(String key, int def) {
        try {
            return Integer.parseInt(mParams.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** 0, or 21001 when SpeechUtility.createUtility was never called. */
    public int startListening(final RecognizerListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return 21001;
        }
        if (mListener != null) {
            cancel();
        }
        mListener = listener;
        mRecorder = !"-1".equals(mParams.get("audio_source"));
        mRate = intParam("sample_rate", 16000);
        mAudio = new ByteArrayOutputStream();
        mStart = SystemClock.uptimeMillis();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        if (mRecorder) {
            mHandler.postDelayed(mTick, 100);
            int timeout = intParam("speech_timeout", -1);
            if (timeout > 0) {
                mHandler.postDelayed(mTimeout, timeout);
            }
        }
        return 0;
    }

    public boolean isListening() {
        return mListener != null;
    }

    public int writeAudio(byte[] data, int offset, int length) {
        if (mListener != null && !mRecorder) {
            mAudio.write(data, offset, length);
        }
        return 0;
    }

    /** Ends the session: writes the audio heard, then posts onEndOfSpeech and the result. */
    public void stopListening() {
        final RecognizerListener listener = mListener;
        if (listener == null) return;
        mListener = null;
        mHandler.removeCallbacks(mTick);
        mHandler.removeCallbacks(mTimeout);
        byte[] pcm = mRecorder
                ? new byte[(int) ((SystemClock.uptimeMillis() - mStart) * mRate / 1000) * 2]
                : mAudio.toByteArray();
        final long ms = pcm.length * 1000L / (mRate * 2);
        String path = mParams.get("asr_audio_path");
        if (path != null) {
            writeWav(path, pcm);
        }
        Log.i(TAG, "stopListening, audio ms: " + ms);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEndOfSpeech();
                if (ms == 0) {
                    listener.onError(new SpeechError(10118, "no audio was heard"));
                } else {
                    listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[{\"bg\":0,\"cw\":[{\"sc\":0,\"w\":\""
                            + ms + "ms\"}]}]}"), true);
                }
            }
        });
    }

    /** Ends the session with no callback. */
    public void cancel() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /** 16-bit mono PCM at the session's sample rate, behind a 44-byte RIFF header. */
    private void writeWav(String path, byte[] pcm) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(mRate).putInt(mRate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(h.array());
            out.write(pcm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
