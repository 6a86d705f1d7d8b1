/*
 * Builds one row of the app settings list from a single inflated layout and fills it from a
 * SettingItem. The constructor inflates the layout and looks up every child view once. bind then
 * copies the item's title, subtitle, icon, colors, sizes, click text and progress icon onto those
 * views. The getters hand the progress icon, new-version and subtitle views to callers that change
 * them after binding.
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

public final class AppSettingItemView extends FrameLayout {

	private LayoutInflater inflater = null;
	private ImageView icon = null;
	private TextView titleView = null;
	private TextView subtitleView = null;
	private View rootView = null;
	private ImageView progressIcon;
	private TextView newVersionView;
	private View clickTextLayout;
	private TextView clickTextView;

	public AppSettingItemView(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the layout root's own layout attributes are dropped, and
		// addView then gives it FrameLayout's default match-parent size on both axes.
		rootView = inflater.inflate(R.layout.app_setting_view_basic_item, null);
		addView(rootView);
		this.titleView = (TextView) rootView.findViewById(R.id.setting_view_basic_item_title);
		this.subtitleView = (TextView) rootView.findViewById(R.id.setting_view_basic_item_subtitle);
		this.icon = (ImageView) rootView.findViewById(R.id.setting_view_basic_item_icon);
		this.progressIcon = (ImageView) rootView.findViewById(R.id.setting_progress_icon);
		this.newVersionView = (TextView) rootView.findViewById(R.id.setting_new_version);
		clickTextLayout = rootView.findViewById(R.id.click_text_view_layout);
		clickTextView = (TextView) rootView.findViewById(R.id.click_text_view);
		ImageView divider = (ImageView) rootView.findViewById(R.id.setting_view_devider);
		divider.setBackgroundColor(getResources().getColor(R.color.setting_view_divider_color));
	}

	/**
	 * A null item leaves the row unchanged. Title, subtitle and icon are only ever hidden here and
	 * never made visible again, while the click-text layout and the progress icon are set visible
	 * or gone on every call.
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
				// Applying COMPLEX_UNIT_PX returns the size unchanged and the int cast truncates
				// it; setTextSize then reads the number as sp, so a title size of 15.7 becomes
				// 15sp.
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
			if (!TextUtils.isEmpty(item.getClickText())) {
				clickTextLayout.setVisibility(View.VISIBLE);
				clickTextView.setText(item.getClickText());
			} else {
				clickTextLayout.setVisibility(View.GONE);
			}
			if (item.getProgressIcon() != null) {
				progressIcon.setVisibility(View.VISIBLE);
				progressIcon.setImageDrawable(item.getProgressIcon());
			} else {
				progressIcon.setVisibility(View.GONE);
			}
		}
	}

	public final ImageView getProgressIcon() {
		return progressIcon;
	}

	/**
	 * bind never touches this view, so callers set its text or visibility themselves.
	 */
	public final TextView getNewVersionView() {
		return newVersionView;
	}

	public final TextView getSubtitleView() {
		return subtitleView;
	}
}
