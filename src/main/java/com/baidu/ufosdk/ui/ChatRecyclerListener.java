package com.baidu.ufosdk.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A chat row that scrolls out of the list lets go of its message (and the message's pictures) until it is bound
 * again.
 */
class ChatRecyclerListener implements AbsListView.RecyclerListener {

	private final FeedbackActivity activity;

	ChatRecyclerListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	/**
	 * Clearing the text drops the spanned message and its pictures; getView sets the text again
	 * when the row is reused.
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
		((TextView) ((LinearLayout) view).getChildAt(0)).setText(null);
	}
}
