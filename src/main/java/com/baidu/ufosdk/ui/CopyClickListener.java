/*
 * Copy button of the popup shown over a long-pressed chat message. It puts that message's text on
 * the system clipboard as plain text with no label, then dismisses the popup.
 */
package com.baidu.ufosdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The copy popup's button: puts the pressed message's text on the clipboard and closes the popup.
 */
class CopyClickListener implements View.OnClickListener {

	private final FeedbackActivity activity;
	private final View anchorView;
	private final PopupWindow popup;

	CopyClickListener(FeedbackActivity activity, View anchorView, PopupWindow popup) {
		this.activity = activity;
		this.anchorView = anchorView;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The cast expects the anchor to be a TextView; its current text is copied at the moment
		// of the click.
		clipboard.setPrimaryClip(ClipData.newPlainText(null, ((TextView) anchorView).getText().toString()));
		popup.dismiss();
	}
}
