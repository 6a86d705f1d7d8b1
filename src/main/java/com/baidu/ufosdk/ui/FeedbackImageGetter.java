package com.baidu.ufosdk.ui;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.baidu.ufosdk.util.DrawableUtils;

/**
 * The pictures in a message (&lt;img src="name"&gt;) come from the feedback assets, at their own size.
 */
class FeedbackImageGetter implements Html.ImageGetter {

	private final FeedbackActivity activity;

	FeedbackImageGetter(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public Drawable getDrawable(String source) {
		// May be null; it is returned as it is.
		Drawable drawable = DrawableUtils.getDrawable(activity, source);
		if (drawable != null) {
			// Bounds are needed, since a drawable without them is drawn at zero size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		return drawable;
	}
}
