/*
 * Adapter for a five-column grid of quick switches backed by a list of SwitchItem entries. For
 * each cell, getView picks an icon from the current system state for the switch's id (ids 0 to 9
 * map to checks such as Wi-Fi, Bluetooth and GPS, with two fixed icons). It then sets the label
 * and places the cell by column, using the same rule as the app grid. State is read only when a
 * view is bound, so the grid reflects a change only after it is redrawn.
 */
package com.baidu.locker.drawer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.locker.R;
import com.baidu.locker.faster.SwitchItem;
import com.baidu.locker.util.LockerLog;

import java.util.List;

@SuppressLint("ViewHolder")
public final class SwitchGridAdapter extends BaseAdapter {

	private Context context;

	private List<SwitchItem> items;

	private LayoutInflater inflater;

	boolean visible = true;

	private int switchSize = 120;

	private AudioManager audioManager;

	public SwitchGridAdapter(Context context, List<SwitchItem> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switchSize = context.getResources().getDimensionPixelSize(
				R.dimen.faster_switch_size);
		audioManager = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public final int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}

	private SwitchItem getItemAt(int position) {
		// Returns null for a null or empty list. getView relies on getCount keeping positions in
		// range, since a null entry would fail at entry.id.
		if (items == null || items.size() == 0) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int postion, View convertView, ViewGroup parent) {

		SwitchViewHolder holder = null;

		if (convertView == null) {
			holder = new SwitchViewHolder();
			convertView = inflater.inflate(R.layout.lock_s_faster_switch_item,
					null);
			holder.icon = (ImageView) convertView.findViewById(R.id.switch_image);
			holder.container = convertView.findViewById(R.id.container);
			holder.text = (TextView) convertView.findViewById(R.id.text_item);
			convertView.setTag(holder);
		} else {
			holder = (SwitchViewHolder) convertView.getTag();
		}

		SwitchItem entry = getItemAt(postion);
		// fillIcon returns -1 for ids outside 0 to 9, and in that case a recycled view keeps
		// whatever image it had.
		int iconRes = fillIcon(context, entry.id);
		if (iconRes != -1) {
			holder.icon.setImageResource(iconRes);
		}
		// 2 为情景模式开关，文字随铃声模式变化
		if (entry.id.intValue() == 2) {
			// The label follows AudioManager's current ringer mode: silent, normal and vibrate
			// each pick a string, and any other value leaves the previous text.
			int mode = audioManager.getRingerMode();
			if (mode == AudioManager.RINGER_MODE_SILENT) {
				holder.text.setText(context.getResources().getString(
						R.string.faster_switch_slient));
			} else if (mode == AudioManager.RINGER_MODE_NORMAL) {
				holder.text.setText(context.getResources().getString(
						R.string.faster_switch_normal));
			} else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
				holder.text.setText(context.getResources().getString(
						R.string.faster_switch_vibration));

			}
		} else {
			// An empty name leaves the earlier label on a recycled view.
			if (!TextUtils.isEmpty(entry.name)) {
				holder.text.setText(entry.name);
			}
		}

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.container
				.getLayoutParams();
		// A recycled view may still carry the margin of column 1 or 3.
		params.leftMargin = 0;
		params.rightMargin = 0;
		if (postion % 5 == 0) {
			params.gravity = Gravity.LEFT;
		} else if (postion % 5 == 4) {
			params.gravity = Gravity.RIGHT;
		} else if (postion % 5 == 1) {
			// Same column rule as the app grid, sized by switchSize: a width of 1000 and a size of
			// 120 give a margin of 20, so column 1 shifts 20 px left and column 3 shifts 20 px
			// right.
			int margin = (int) ((parent.getMeasuredWidth() / 5.0f - switchSize) / 4.0f);
			LockerLog.debugWithTag("lzf", "margin=" + margin);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.leftMargin = -margin;
		} else if (postion % 5 == 3) {
			int margin = (int) ((parent.getMeasuredWidth() / 5.0f - switchSize) / 4.0f);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.rightMargin = -margin;
		} else {
			params.gravity = Gravity.CENTER_HORIZONTAL;
		}
		holder.container.setLayoutParams(params);
		return convertView;
	}

	/**
	 * Maps a switch id to a drawable, choosing the enabled variant when the matching state is on;
	 * -1 means no mapping. The switch unboxes id, so a null id throws NullPointerException.
	 */
	private int fillIcon(Context context, Integer id) {
		int defaultIcon = -1;
		switch (id) {
		case 0:
			if (((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
					.isWifiEnabled()) {
				defaultIcon = R.drawable.faster_wifi_switch_bg_enable;

			} else {
				defaultIcon = R.drawable.faster_wifi_switch_bg;

			}

			break;
		case 1:

			if (SystemToggles.isDataEnabled(context)) {
				defaultIcon = R.drawable.faster_flow_switch_bg_enable;
			} else {
				defaultIcon = R.drawable.faster_flow_switch_bg;
			}

			break;

		case 2:

			// Any ringer mode other than silent or normal keeps this first drawable.
			defaultIcon = R.drawable.faster_vibrate_switch_bg_enable;
			if (SystemToggles.getRingerMode(context) == AudioManager.RINGER_MODE_NORMAL) {
				defaultIcon = R.drawable.faster_vibrate_normal_switch_bg_enable;

			} else if (SystemToggles.getRingerMode(context) == AudioManager.RINGER_MODE_SILENT) {
				defaultIcon = R.drawable.faster_vibrate_switch_bg;
			}

			break;

		case 3:

			if (SystemToggles.isAutoRotationOn(context)) {
				defaultIcon = R.drawable.faster_rotation_switch_bg_enable;
			} else {
				defaultIcon = R.drawable.faster_rotation_switch_bg;
			}

			break;

		case 4:
			// Uses the static LockerDrawer.torchOn flag, not a system query.
			if (LockerDrawer.torchOn) {
				defaultIcon = R.drawable.faster_flashlight_switch_bg_enable;
			} else {
				defaultIcon = R.drawable.faster_flashlight_switch_bg;
			}

			break;

		case 5:
			if (SystemToggles.isAirplaneModeOn(context)) {
				defaultIcon = R.drawable.faster_airplane_switch_bg_enable;
			} else {
				defaultIcon = R.drawable.faster_airplane_switch_bg;
			}

			break;

		case 6:
			boolean bluetoothAvailable = false;
			// getDefaultAdapter returns null on devices without Bluetooth, and that case is shown
			// as off.
			BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mAdapter != null) {
				bluetoothAvailable = mAdapter.isEnabled();
			}
			if (bluetoothAvailable) {
				defaultIcon = R.drawable.faster_bluetooth_switch_bg_enable;
			} else {
				defaultIcon = R.drawable.faster_bluetooth_switch_bg;
			}
			break;

		case 7:

			// Ids 7 and 8 always get one drawable, whatever the system state.
			defaultIcon = R.drawable.faster_project_switch_bg;
			break;

		case 8:

			defaultIcon = R.drawable.faster_disturbute_switch_bg;
			break;
		case 9:
			// Only the GPS provider is checked; other location providers do not change the icon.
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (gps) {
				defaultIcon = R.drawable.faster_location_switch_bg_enable;
			} else {
				defaultIcon = R.drawable.faster_location_switch_bg;
			}
			break;
		default:
			break;
		}

		return defaultIcon;

	}

	static final class SwitchViewHolder {
		ImageView icon;
		View container;
		TextView text;
	}

}
