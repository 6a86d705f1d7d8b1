/*
 * Renders the static FeedbackActivity.feedbackItems list, one JSON object per row, into rows built
 * in code. Each row is a horizontal LinearLayout with the message TextView at child 0 and a 36 dp
 * avatar at child 1. getView depends on that order when it rebinds a recycled row, and so does
 * ChatRecyclerListener.
 */
package com.baidu.ufosdk.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ufosdk.UfoConfig;
import com.baidu.ufosdk.util.UiUtils;

import org.json.JSONObject;

/**
 * The chat rows (FeedbackActivity.feedbackItems): the server's replies on the left, the user's messages on the
 * right beside the user's picture. A long press on a message offers to copy it.
 */
class ChatListAdapter extends BaseAdapter {

	private final FeedbackActivity activity;
	private final Context context;

	ChatListAdapter(FeedbackActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		return FeedbackActivity.feedbackItems.size();
	}

	@Override
	public Object getItem(int position) {
		return FeedbackActivity.feedbackItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id belongs to a slot, not to a message, once the
		// list is reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		// A row is built only when none is recycled. A reused row already has both children and
		// the long-press listener, so only its content is set below.
		if (row == null) {
			int pad = UiUtils.dpToPx(context, 8);
			row = new LinearLayout(context);
			row.setPadding(pad, pad, pad, pad);
			row.setGravity(Gravity.CENTER_VERTICAL);
			TextView text = new TextView(context);
			text.setPadding(pad, pad, pad, pad);
			text.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					activity.showCopyPopup(v);
					return true;
				}
			});
			// Zero width with weight 1 gives the text all the width the icon does not take.
			row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			ImageView icon = new ImageView(context);
			row.addView(icon, UiUtils.dpToPx(context, 36), UiUtils.dpToPx(context, 36));
		}
		JSONObject item = (JSONObject) getItem(position);
		// A missing "reply" field reads as false, so that row is drawn as the user's own message:
		// right-aligned, blue background, icon shown.
		boolean reply = item.optBoolean("reply");
		TextView text = (TextView) row.getChildAt(0);
		// The content is parsed as HTML; img tags are resolved through the activity's imageGetter.
		text.setText(Html.fromHtml(item.optString("content"), activity.imageGetter, null));
		text.setTextColor(reply ? UfoConfig.replyTextColor : UfoConfig.userTextColor);
		text.setBackgroundDrawable(new ColorDrawable(reply ? 0xffffffff : 0xffcfe6ff));
		text.setGravity(reply ? Gravity.LEFT : Gravity.RIGHT);
		ImageView icon = (ImageView) row.getChildAt(1);
		icon.setImageBitmap(UfoConfig.defaultIcon);
		icon.setVisibility(reply ? View.GONE : View.VISIBLE);
		return row;
	}
}
