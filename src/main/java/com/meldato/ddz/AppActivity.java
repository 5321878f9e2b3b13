/*
 * Main activity that adds nothing of its own: onCreate only defers to ZXActivity.
 */
package com.meldato.ddz;

import android.os.Bundle;

import com.meldato.third.activity.ZXActivity;

public class AppActivity extends ZXActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
