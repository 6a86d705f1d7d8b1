package com.baidu.ufosdk.ui;

/**
 * Reloads the chat after a message was sent, the same way as the first load.
 */
class ResultRefreshTask extends ChatLoadTask {

	/**
	 * Inherits run() unchanged; only the type differs from ChatLoadTask.
	 */
	ResultRefreshTask(FeedbackActivity activity) {
		super(activity);
	}
}
