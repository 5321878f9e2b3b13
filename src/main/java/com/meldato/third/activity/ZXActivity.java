/*
 * Cocos2d-x activity that forwards each lifecycle event to ZXSdk and, at creation, runs a one-time
 * phone-state permission request. onCreate starts the SDK, lets the window draw into the display
 * cutout on Android P and later, and calls requestPhoneStatePermission unless DeviceInfo.isVivo is
 * true. That method asks for READ_PHONE_STATE only on API 23 to 28 and only on the first launch
 * recorded in the ddz_local preferences; otherwise it calls permissionFinish at once. Completed
 * paths end in permissionFinish, which calls ZXSdk.onPermissionRequsted, and
 * ThirdManager.onPrivacyAgree runs right after the request is scheduled.
 */
package com.meldato.third.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.meldato.platform.PlatformUtils;
import com.meldato.third.ThirdManager;
import com.meldato.third.ZXSdk;
import com.meldato.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ZXActivity extends Cocos2dxActivity {
	public void permissionFinish() {
		Log.i("ZXActivity", "ZXActivity:permissionFinish, call ZXSdk.onPermissionRequested");
		ZXSdk.onPermissionRequsted();
	}

	/**
	 * This overload takes only names: it drops permissions already granted and requests the rest
	 * with request code 0, finishing at once if none remain. Outside API 23 to 28 it returns
	 * without calling permissionFinish.
	 */
	public void requestPermissions(String[] permissions) {
		Log.i("ZXActivity", "ZXActivity:requestPermissions");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
			return ;
		
		List<String> needList = new ArrayList<String>();
		for (String permission : permissions) {
			if (this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				needList.add(permission);
		}
		
		if (needList.isEmpty())
			this.permissionFinish();
		else
			this.requestPermissions(needList.toArray(new String[needList.size()]), 0);
	}

	/**
	 * Neither the request code nor the grant results are checked: permissionFinish is queued on
	 * the GL thread for any outcome.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.i("ZXActivity", "ZXActivity:onRequestPermissionsResult, requestCode = " + requestCode);
		this.getGLSurfaceView().queueEvent(new Runnable() {
			public void run() {
				ZXActivity.this.permissionFinish();
			}
		});
		Log.i("ZXActivity", "ZXActivity:this.hasWindowFocus: " + this.hasWindowFocus());
	}

	public void requestPhoneStatePermission() {

		// isFirstOpen is last in the condition, so the first-run flag is consumed only on API 23
		// to 28; on other versions it stays set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && isFirstOpen()) {
			final String[] permissions = new String[] {"android.permission.READ_PHONE_STATE"};

			// The request runs on the UI thread after a 100 ms sleep there. The privacy call below
			// does not wait for it.
			this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(100L);
						ZXActivity.this.requestPermissions(permissions);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			this.permissionFinish();
		}
		ThirdManager.onPrivacyAgree();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZXSdk.onCreate(this);

		// On P and later the layout may extend into the short-edge display cutout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			WindowManager.LayoutParams lp = this.getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			this.getWindow().setAttributes(lp);
		}

		String packageName = this.getPackageName();
		Log.i("ZXSdk", "ZXSdkThirdManager.onActivity, package name: " + packageName);

		if (!DeviceInfo.isVivo()){
			this.requestPhoneStatePermission();
		}
	}

	/**
	 * Returns true only when the flag is still absent, and writes false synchronously with commit,
	 * so every later call, even after a restart, returns false.
	 */
	boolean isFirstOpen() {
		SharedPreferences settings = getSharedPreferences("ddz_local", Context.MODE_PRIVATE);
		boolean bFirstIn = settings.getBoolean("isFirstIn", true);

		if (bFirstIn) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("isFirstIn", false);
			editor.commit();
		}
		Log.i("ZXActivity", "ZXActivity:isFirstOpen: " + bFirstIn);
		return bFirstIn;
	}

	/**
	 * Each lifecycle override calls super first and then the matching ZXSdk forwarder.
	 */
	protected void onPause() {
		super.onPause();
		ZXSdk.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		ZXSdk.onResume(this);
	}

	protected void onStart() {
		super.onStart();
		ZXSdk.onStart(this);
	}

	protected void onStop() {
		super.onStop();
		ZXSdk.onStop(this);
	}

	protected void onRestart() {
		super.onRestart();
		ZXSdk.onRestart(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		ZXSdk.onDestroy(this);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that getIntent already returns the new intent while ZXSdk and
		// its managers handle it.
		this.setIntent(intent);
		ZXSdk.onNewIntent(this, intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ZXSdk.onActivityResult(requestCode, resultCode, data)) {
			PlatformUtils.onActivityResult(requestCode, resultCode, data);
		}
	}
}
