package com.baidu.ufosdk.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * The copy popup's touches go on to the popup: a touch outside it closes it, a touch on it reaches the button.
 */
class CopyPopupTouchListener implements View.OnTouchListener {

	private final FeedbackActivity activity;

	CopyPopupTouchListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// false leaves the touch unconsumed, so the popup's own handling still gets it.
		return false;
	}
}
