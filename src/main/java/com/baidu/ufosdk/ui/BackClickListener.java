package com.baidu.ufosdk.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * The title bar's back button: the same as the Back key.
 */
class BackClickListener implements View.OnClickListener {

	private final FeedbackActivity activity;

	BackClickListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The synthetic key-up goes through the activity's own dispatchKeyEvent, so its Back
		// handling applies here too.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
