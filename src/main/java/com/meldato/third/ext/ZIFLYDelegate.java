/*
 * Singleton ThirdDelegate that plugs ZIFLYTool speech recognition into ThirdManager's delegate
 * callbacks. onApplication hands the tool the app files directory and context, onActivity hands it
 * the activity, and onPrivacyAgree starts the speech SDK. The ifly methods pass straight through
 * to the tool, and no login or pay delegate is offered.
 */
package com.meldato.third.ext;

import android.app.Activity;
import android.app.Application;

import com.meldato.platform.PlatformUtils;
import com.meldato.third.ThirdDelegate;
import com.meldato.third.ThirdLoginInterface;
import com.meldato.third.ThirdPayInterface;
import com.meldato.third.ifly.ZIFLYTool;

public class  ZIFLYDelegate extends ThirdDelegate {

	private static ZIFLYDelegate mInstance = null;

	private Activity mActivity = null;
	private String mPath = null;
	private ZIFLYTool mIflyTool = null;
	private boolean _isInited = false;
	private ZIFLYDelegate() {
		// The constructor's path is replaced by the app files directory once onApplication runs.
		this.mPath = PlatformUtils.getZstarEnvironmentPath() + "/soundRecord";
		this.mIflyTool = new ZIFLYTool();
	}

	public static ZIFLYDelegate getInstance() {
		if(mInstance == null) {
			mInstance = new ZIFLYDelegate();
		}
		return mInstance;
	}

	@Override
	public void onApplication(Application app) {
		this.mPath = app.getFilesDir().getAbsolutePath();
		mIflyTool.onApplication(app,this.mPath);
	}
	public void initSDK(){
		// Guarded so that repeated privacy-agree calls start the speech SDK only once; the tool
		// keeps its own guard as well.
		if(_isInited) return;
		_isInited = true;
		mIflyTool.initSDK();
	}
	@Override
	public boolean onPrivacyAgree(){
		this.initSDK();
		return true;
	}
	
	
	@Override
	public void onActivity(Activity act) {
		this.mActivity = act;
		mIflyTool.setActivity(act);
	}
	public void iflyStartListener(String filepath,long speechTimeout,ZIFLYTool.iflyA2tListener l)
	{
		mIflyTool.iflyStartListener(filepath,speechTimeout,l);
	}

	public void iflyStop()
	{
		mIflyTool.iflyStop();
	}

	public void iflyStartLocalListener(byte[] data, ZIFLYTool.iflyA2tListener listener) {
		mIflyTool.iflyStartLocalListener(data,listener);
	}

	@Override
	public String getSDKName() {
		return "ifly";
	}

	@Override
	public String getSDKVersion() {
		return "3.0.1";
	}

	/**
	 * Returning null means this delegate provides no login handling; initPayDelegate does the same
	 * for payment.
	 */
	@Override
	public ThirdLoginInterface initLoginDelegate() {
		return null;
	}

	@Override
	public ThirdPayInterface initPayDelegate() {
		return null;
	}

}
