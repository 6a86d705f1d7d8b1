package com.baidu.ufosdk.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.List;

/**
 * Shows the result of a chat load on the screen: the messages, or the error view when the server could not be
 * reached.
 */
class FeedbackHandler extends Handler {

	static final int LOADED = 0;
	static final int FAILED = 1;

	private final FeedbackActivity activity;

	FeedbackHandler(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Either result ends the loading state and hides the spinner.
		activity.loading = false;
		activity.loadingView.setVisibility(View.GONE);
		if (msg.what == LOADED) {
			activity.messages = (List) msg.obj;
			// The shared static list is replaced whole, then the adapter is told.
			FeedbackActivity.feedbackItems.clear();
			FeedbackActivity.feedbackItems.addAll(activity.messages);
			activity.errorLayout.setVisibility(View.GONE);
			activity.feedbackList.setVisibility(View.VISIBLE);
			activity.feedbackAdapter.notifyDataSetChanged();
			// Scrolls to the last row, the newest message.
			activity.feedbackList.setSelection(activity.feedbackAdapter.getCount() - 1);
		} else {
			activity.feedbackList.setVisibility(View.GONE);
			activity.errorLayout.setVisibility(View.VISIBLE);
		}
	}
}
