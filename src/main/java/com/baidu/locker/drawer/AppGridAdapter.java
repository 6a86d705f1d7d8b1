/*
 * Adapter that fills a five-column grid with app icons from a list of AppInfo entries. getView
 * inflates or reuses an item view through a holder, places the icon in its cell by column, loads
 * the entry's icon with a launcher-icon fallback, and writes the cell index back into the entry.
 */
package com.baidu.locker.drawer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.locker.R;
import com.baidu.locker.faster.AppInfo;
import com.baidu.locker.util.LockerLog;
import com.baidu.locker.util.LockerPreferences;

import java.util.List;

public final class AppGridAdapter extends BaseAdapter {

	private Context context;

	public List<AppInfo> apps;
	private PackageManager packageManager;
	private LockerPreferences lockSettings;
	private LayoutInflater inflater;

	public int selected = -1;

	private int iconSize = 120;

	@Override
	public final Object getItem(int position) {
		// A null or empty list yields null; otherwise an index outside the list throws from
		// List.get.
		if (apps == null || apps.size() == 0) {
			return null;
		}
		return apps.get(position);
	}

	public AppGridAdapter(Context context, List<AppInfo> apps) {
		this.context = context;
		this.apps = apps;
		this.packageManager = context.getPackageManager();
		lockSettings = new LockerPreferences(this.context);
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iconSize = context.getResources().getDimensionPixelSize(
				R.dimen.faster_switch_size);
	}

	@Override
	public final int getCount() {
		return (apps == null) ? 0 : apps.size();
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int postion, View convertView, ViewGroup parent) {

		AppViewHolder holder = null;

		if (convertView == null) {
			holder = new AppViewHolder();
			convertView = inflater.inflate(R.layout.lock_s_app_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.icon_image);
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}

		final AppInfo entry = apps.get(postion);
		if (entry != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.icon
					.getLayoutParams();
			// A recycled view may still carry the margin of column 1 or 3.
			params.leftMargin = 0;
			params.rightMargin = 0;
			// Five columns are assumed: column 0 sits on the left edge, column 4 on the right, and
			// the middle three are centred, with columns 1 and 3 pushed outward by margin.
			if (postion % 5 == 0) {
				params.gravity = Gravity.LEFT;
			} else if (postion % 5 == 4) {
				params.gravity = Gravity.RIGHT;
			} else if (postion % 5 == 1) {
				// margin is a quarter of what is left of a fifth of the grid width, truncated
				// toward zero: width 1000 and iconSize 120 give (200 - 120) / 4 = 20, so
				// leftMargin is -20. Before measurement the width is 0, which gives -30 and so a
				// leftMargin of +30.
				int margin = (int) ((parent.getMeasuredWidth() / 5.0f - iconSize) / 4.0f);
				LockerLog.debugWithTag("lzf", "margin=" + margin);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				params.leftMargin = -margin;
			} else if (postion % 5 == 3) {
				int margin = (int) ((parent.getMeasuredWidth() / 5.0f - iconSize) / 4.0f);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				params.rightMargin = -margin;
			} else {
				params.gravity = Gravity.CENTER_HORIZONTAL;
			}
			holder.icon.setLayoutParams(params);
			// The icon and the second tag are refreshed only for entries with a package name; a
			// load failure or a null drawable falls back to ic_launcher.
			if (!TextUtils.isEmpty(entry.pkg)) {
				Drawable iconDraw = null;
				try {
					iconDraw = entry.loadIcon(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (iconDraw != null) {
					holder.icon.setImageDrawable(iconDraw);
				} else {
					holder.icon.setImageResource(R.drawable.ic_launcher);
				}
				
				// Keeps the AppInfo on the view under tag_second, apart from the holder stored
				// under the default tag.
				convertView.setTag(R.id.tag_second, entry);
			}
			// The entry remembers the cell index from the latest getView call that bound it.
			entry.postion = postion;

		}
		return convertView;
	}

	static final class AppViewHolder {
		ImageView icon;
	}
}
