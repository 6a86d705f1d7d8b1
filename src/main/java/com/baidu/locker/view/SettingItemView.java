/*
 * Builds a plainer settings row. The constructor inflates the basic item layout, looks up its
 * title, subtitle and icon, and colors the divider. bind copies a SettingItem's text, icon, colors
 * and sizes onto those views.
 */
package com.baidu.locker.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.locker.R;

public final class SettingItemView extends FrameLayout {

	private LayoutInflater inflater = null;
	private ImageView icon = null;
	private TextView titleView = null;
	private TextView subtitleView = null;
	private View rootView = null;

	public SettingItemView(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		// With no parent at inflation, the layout root loses its layout attributes and takes
		// FrameLayout's default match-parent size from addView.
		rootView = inflater.inflate(R.layout.setting_view_basic_item, null);
		addView(rootView);
		this.titleView = (TextView) rootView
				.findViewById(R.id.setting_view_basic_item_title);
		this.subtitleView = (TextView) rootView
				.findViewById(R.id.setting_view_basic_item_subtitle);
		this.icon = (ImageView) rootView
				.findViewById(R.id.setting_view_basic_item_icon);
		ImageView divider = (ImageView) rootView
				.findViewById(R.id.setting_view_devider);
		divider.setBackgroundColor(getResources().getColor(R.color.setting_view_divider_color));
	}

	/**
	 * A null item changes nothing. Empty text or a null icon hides the matching view, and nothing
	 * here makes it visible again, so a later bind with full data leaves it hidden.
	 */
	public final void bind(SettingItem item) {
		if (item != null) {
			if (!TextUtils.isEmpty(item.getTitle())) {
				titleView.setText(item.getTitle());
			} else {
				titleView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(item.getSubtitle())) {
				subtitleView.setText(item.getSubtitle());
			} else {
				subtitleView.setVisibility(View.GONE);
			}
			if (item.getIcon() != null) {
				icon.setImageDrawable(item.getIcon());
			} else {
				icon.setVisibility(View.GONE);
			}
			// 0 means unset; any other color, including an opaque one (a negative int), is applied.
			if (item.getTitleColor() != 0) {
				titleView.setTextColor(item.getTitleColor());
			}
			if (item.getSubtitleColor() != 0) {
				subtitleView.setTextColor(item.getSubtitleColor());
			}
			if (item.getTitleSize() > 0) {
				// The size passes through unchanged as pixels, is truncated to an int and is then
				// read by setTextSize as sp, so 18.9 becomes 18sp.
				int dimension = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_PX, item.getTitleSize(), getResources()
								.getDisplayMetrics());
				titleView.setTextSize(dimension);
			}
			if (item.getSubtitleSize() > 0) {
				int dimension = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_PX, item.getSubtitleSize(), getResources()
								.getDisplayMetrics());
				subtitleView.setTextSize(dimension);
			}
		}
	}

	public final TextView getSubtitleView() {
		return subtitleView;
	}
}
