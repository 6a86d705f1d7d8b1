package com.baidu.ufosdk.ui;

import android.view.View;

/**
 * The error view's reload button: hides the error view and loads the chat again.
 */
class ReloadClickListener implements View.OnClickListener {

	private final FeedbackActivity activity;

	ReloadClickListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.executor == null) {
			return;
		}
		// Shows the spinner before queuing the load; FeedbackHandler hides it again.
		activity.errorLayout.setVisibility(View.GONE);
		activity.loadingView.setVisibility(View.VISIBLE);
		activity.executor.execute(new ChatLoadTask(activity));
	}
}
