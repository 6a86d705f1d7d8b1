package com.baidu.ufosdk.ui;

import com.baidu.ufosdk.chat.ChatPollingThread;

/**
 * Loads the thread's messages from the feedback server (on the screen's executor) and hands them to the handler.
 */
class ChatLoadTask implements Runnable {

	final FeedbackActivity activity;

	ChatLoadTask(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Set on the executor thread; FeedbackHandler clears it on the main thread.
		activity.loading = true;
		try {
			// The fetched list travels as the message object, and FeedbackHandler casts it to
			// List.
			activity.handler.obtainMessage(FeedbackHandler.LOADED, ChatPollingThread.fetchChat(activity.msgId)).sendToTarget();
		} catch (Exception e) {
			// Any failure, network or parsing, only shows the error view.
			activity.handler.sendEmptyMessage(FeedbackHandler.FAILED);
		}
	}
}
