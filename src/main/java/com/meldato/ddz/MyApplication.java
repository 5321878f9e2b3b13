/*
 * Sets up the process: MultiDex is installed in attachBaseContext, which Android runs before
 * onCreate, and onCreate then hands this Application and a new ZThirdManager to ZXSdk.
 */
package com.meldato.ddz;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.meldato.sdk.ZThirdManager;
import com.meldato.third.ZXSdk;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ZXSdk.onApplication(this,new ZThirdManager());
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
