/*
 * Wraps the iFlytek SpeechRecognizer for cloud Mandarin dictation, taking audio either from the
 * microphone, saved to a file, or from a byte array supplied by the caller. initSDK passes the
 * Application stored by onApplication, and the recognizer is created with the activity from
 * setActivity, so both calls should come first. Each start call stores one listener and clears the
 * fragment map. The shared RecognizerListener collects fragments by their sn key, and on the last
 * result, an error or a failed start the listener gets one onComplete and is then dropped. Volume
 * updates are scaled to 0 to 100 on the way.
 */
package com.meldato.third.ifly;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.meldato.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ZIFLYTool {
	private Activity mActivity = null;
	private SpeechRecognizer mIat = null;
	private String mPath = null;
	private Application _con = null;
	private boolean _isInited = false;
	/**
	 * LinkedHashMap keeps fragments in arrival order; a repeated sn key replaces the text but
	 * keeps its first position.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	private File mCurRecordFile = null;// 录音文件
	public static final int kIFLYFail = 0;
	public static final int kIFLYSuccess = 1;


	public interface iflyA2tListener {
		// type 1 成功 0 失败
		void onComplete(int type, String text, File recordFile);
		void onVolume(int volume);
	}
	private iflyA2tListener mListener = null;
	public void setActivity(Activity act) {
		this.mActivity = act;
	}

	public void onApplication(Application app,String path) {
		this.mPath = path;
		_con = app;
	}
	public void initSDK(){
		// Runs once per instance; createUtility receives whatever Application onApplication
		// stored, which is null if that call has not happened.
		if(_isInited) return;
		_isInited = true;
		SpeechUtility.createUtility(_con, "appid=" + "IFLY_APP_ID");
	}
	public void iflyStartListener(String filepath,long speechTimeout,iflyA2tListener l)
	{
		mListener = l;
		mIatResults.clear();
		// The record file sits under the directory given to onApplication. An existing file with
		// the same name is deleted so the new recording replaces it.
		mCurRecordFile = new File(this.mPath + "/" + filepath);
		Util.checkParentPath(mCurRecordFile);
		if(mCurRecordFile.exists()) mCurRecordFile.delete();
        // The recognizer is created lazily once and reused by both start methods, which reset its
        // parameters on every call.
        if( mIat == null )
        {
			mIat=SpeechRecognizer.createRecognizer(mActivity, new InitListener() {
				@Override
				public void onInit(int code) {
					Log.d("ZIFLYTool", "SpeechRecognizer init() code = " + code);
					if (code != 0) {
						Log.e("ZIFLYTool", "SpeechRecognizer init() code = " + code);
					}
				}
			});
        }
        // Setting params to null clears what the previous session configured before the new values
        // are applied.
        mIat.setParameter("params", null);
        mIat.setParameter("domain","iat");
        mIat.setParameter("language","zh_cn");
        mIat.setParameter("accent","mandarin ");
        mIat.setParameter("engine_type","cloud");
        mIat.setParameter("asr_audio_path",mCurRecordFile.getPath());
        mIat.setParameter("audio_format","wav");
        mIat.setParameter("audio_source","1");
        mIat.setParameter("sample_rate","8000");
        mIat.setParameter("speech_timeout",speechTimeout+"");
        int ret = mIat.startListening(mRecognizerListener);
		boolean success = true;
        if (ret != 0) {
			success = false;
            Log.e("","ifly-"+"听写失败,错误码："+ ret);
        }
		// A failed start reports kIFLYFail at once and drops the listener, so the caller still
		// gets a completion.
		if (!success && this.mListener != null) {
			mListener.onComplete(kIFLYFail,"trans fail",mCurRecordFile);
			mListener = null;
		}
	}

    public void iflyStop()
    {
		if(null != mIat && mIat.isListening())
		{
			mIat.stopListening();
		}
    }

	public void iflyStartLocalListener(byte[] v,iflyA2tListener listener)
	{
		mListener = listener;
		mIatResults.clear();
		if( mIat == null )
		{
			mIat=SpeechRecognizer.createRecognizer(mActivity, new InitListener() {
				@Override
				public void onInit(int code) {
					Log.e("","ifly-"+"初始化："+code);
				}
			});
		}
		mIat.setParameter("params", null);
		mIat.setParameter("domain","iat");
		mIat.setParameter("language","zh_cn");
		mIat.setParameter("accent","mandarin ");
		mIat.setParameter("engine_type","cloud");
		// With audio_source -1 the bytes are pushed in by writeAudio below, and stopListening then
		// ends the input so recognition can finish.
		mIat.setParameter("audio_source","-1");
		mIat.setParameter("sample_rate","8000");
		int code = mIat.startListening(mRecognizerListener);

		boolean success = true;
		if(code != 0)
		{
			success = false;
			Log.e("","ifly-"+"识别失败,错误码："+code);
		}else{
			if(v != null){
				mIat.writeAudio(v, 0, v.length);
				mIat.stopListening();
			}else{
				// A null array cancels the session and is reported as a failure.
				mIat.cancel();
				Log.e("","读取音频流失败");
				success = false;
			}
		}
		if (!success && this.mListener != null) {
			// On failure the reported file is whatever the last microphone session set, or null if
			// there was none.
			mListener.onComplete(kIFLYFail,"trans fail",mCurRecordFile);
			mListener = null;
		}
	}

	private RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int level, byte[] bytes) {
			Log.e("","ifly-"+"当前正在说话，音量大小："+level);
			Log.e("","ifly-"+"返回音频数据："+bytes.length);
			if (mListener != null) {
				// Integer scaling maps level 22 to 100: level 11 gives 1100 / 22 = 50, and level
				// 30 gives 136, which is clamped to 100.
				int volume = level * 100 / 22;
				if (volume > 100) {
					volume = 100;
				}
				mListener.onVolume(volume);
			}

		}

		@Override
		public void onBeginOfSpeech() {
			Log.e("","ifly-"+"开始说话");
		}

		@Override
		public void onEndOfSpeech() {
			Log.e("","ifly-"+"结束说话");
		}

		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			Log.e("ifly","ifly-"+ result.getResultString());
			printResult(result);
			// Only on the last result are the fragments joined and delivered.
			if(isLast){
				StringBuffer buffer = new StringBuffer();
				// Iterating the keys joins the fragments in the order their sn first arrived.
				for (String key : mIatResults.keySet()) {
					buffer.append(mIatResults.get(key));
				}
				if (mListener != null) {
					mListener.onComplete(kIFLYSuccess,buffer.toString(),mCurRecordFile);
					// Dropping the listener after delivery keeps any later callback in this
					// session from reaching the caller.
					mListener = null;
				}
			}
		}

		@Override
		public void onError(SpeechError speechError) {
			Log.e("","ifly-"+speechError.getPlainDescription(true));
			// An error is delivered as kIFLYFail, with the SDK's plain description as the text.
			if (mListener != null) {
				mListener.onComplete(kIFLYFail,speechError.getPlainDescription(true),mCurRecordFile);
				mListener = null;
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

	/**
	 * Parses rather than prints: the JSON sn field keys the text from JsonParser.parseIatResult. A
	 * parse failure is printed and that fragment is left out of the final text.
	 */
	private void printResult(RecognizerResult result) {
		try {
			JSONObject rezObj = new JSONObject(result.getResultString());
			String sn = rezObj.optString("sn");
			String text = JsonParser.parseIatResult(result.getResultString());
			mIatResults.put(sn, text);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
