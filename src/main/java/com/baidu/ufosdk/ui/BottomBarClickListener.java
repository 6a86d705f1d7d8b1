/*
 * Handles a tap on the feedback screen's input bar. It opens a dialog with a text field; on Send,
 * the activity's executor runs ChatPollingThread.send with the trimmed text and then, on the same
 * worker thread, reloads the chat through ResultRefreshTask. A failed send posts FAILED, and the
 * handler shows the error view.
 */
package com.baidu.ufosdk.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.baidu.ufosdk.UfoStrings;
import com.baidu.ufosdk.chat.ChatPollingThread;

/**
 * The input bar: asks for a message, sends it to the thread on the screen's executor and then reloads the chat.
 */
class BottomBarClickListener implements View.OnClickListener {

	private final FeedbackActivity activity;

	BottomBarClickListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Without an executor there is no thread for the network call, so the tap does nothing.
		if (activity.executor == null) {
			return;
		}
		final EditText input = new EditText(activity);
		input.setHint(UfoStrings.getText("1"));
		new AlertDialog.Builder(activity).setView(input).setPositiveButton("Send", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String content = input.getText().toString().trim();
				// Blank or whitespace-only input closes the dialog without sending anything.
				if (content.length() == 0) {
					return;
				}
				activity.executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							ChatPollingThread.send(activity.msgId, content);
						} catch (Exception e) {
							activity.handler.sendEmptyMessage(FeedbackHandler.FAILED);
							return;
						}
						new ResultRefreshTask(activity).run();
					}
				});
			}
		}).show();
	}
}
