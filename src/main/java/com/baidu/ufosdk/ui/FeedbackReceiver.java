package com.baidu.ufosdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The screen's broadcasts: getmsgid names the thread; getchat (from the polling thread, when the number of
 * messages changed), deletemsg_dialogdismiss and reload load the chat again.
 */
class FeedbackReceiver extends BroadcastReceiver {

	private final FeedbackActivity activity;

	FeedbackReceiver(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.baidu.ufosdk.getmsgid".equals(action)) {
			// Only records the thread id; it does not start a load.
			activity.msgId = intent.getStringExtra("msgid");
			return;
		}
		// A getchat whose count matches the rows shown is skipped; a missing count is -1 and
		// always reloads.
		if ("com.baidu.ufosdk.getchat".equals(action)
				&& intent.getIntExtra("count", -1) == FeedbackActivity.feedbackItems.size()) {
			return;
		}
		// Without an executor the broadcast is ignored.
		if (activity.executor != null) {
			activity.executor.execute(new ChatLoadTask(activity));
		}
	}
}
