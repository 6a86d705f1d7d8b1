/*
 * Shows a grid of quick-setting tiles, each a square a quarter of the screen wide, with an icon
 * chosen by the item's id. Two states blank a tile's content: the hidden last tile and the tile at
 * selectedPosition. The item list changes through addItem and removeSelectedItem, and each of
 * these triggers a redraw.
 */
package com.baidu.locker.faster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.locker.R;

import java.util.List;

public final class SwitchAdapter2 extends BaseAdapter {

	private Context context;

	public List<SwitchItem> items;

	private LayoutInflater inflater;
	
	private AbsListView.LayoutParams itemParams;

	// 控制是否显示最后一项的参数
	boolean showLastItem = true;
	// 当前选中项的索引
	public int selectedPosition = -1;

	public SwitchAdapter2(Context context, List<SwitchItem> switchItems) {
		this.context = context;
		this.items = switchItems;
		this.inflater = LayoutInflater.from(context);
		
		// The context is cast to Activity, so passing any other kind of Context throws
		// ClassCastException.
		Display defaultDisplay = ((Activity)this.context).getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		defaultDisplay.getMetrics(outMetrics);
		// For example, on a screen 1080 pixels wide each tile is 270 by 270 pixels.
		int itemWidth = outMetrics.widthPixels / 4;	
		this.itemParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getSwitchItem(position);
	}

	public SwitchItem getSwitchItem(int position) 
	{
		// An empty or null list gives null. An index outside a list that has items still throws.
		if (items == null || items.size() == 0) 
		{
			return null;
		}
		else
		{
			return items.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int postion, View view, ViewGroup group) {

		// A new view is inflated on every call, and the recycled view passed in is ignored.
		view = inflater.inflate(R.layout.faster_more_switch_item, null);
		
		TextView text_item = (TextView) view.findViewById(R.id.text_item);
		ImageView switch_image = (ImageView) view
				.findViewById(R.id.switch_image);
		View right_line = view.findViewById(R.id.right_line);

		View bottom_line = view.findViewById(R.id.bottom_line);
		
		text_item.setTextColor(Color.BLACK);
		

		final SwitchItem sItem = this.getSwitchItem(postion);
		// The item's postion is overwritten with its current adapter index, so it keeps track of
		// shifts after an add or remove.
		sItem.postion = postion;

		if (sItem != null) {
			text_item.setText(sItem.name);
			switch (sItem.id) {
			case 0: // wifi
				switch_image.setImageResource(R.drawable.icon_wifi_black_40dp);
				break;
			case 1: // 移动流量
				switch_image.setImageResource(R.drawable.icon_flow_black_40dp);
				break;
			case 2: // 震动
				switch_image.setImageResource(R.drawable.icon_shock_black_40dp);
				break;
			case 3: // 自动转屏
				switch_image.setImageResource(R.drawable.icon_automatic_rotation_black_40dp);
				break;
			case 4: // 闪光灯
				switch_image.setImageResource(R.drawable.icon_flashlight_black_40dp);
				break;
			case 5: // 飞行模式
				switch_image
						.setImageResource(R.drawable.icon_airplane_mode_black_40dp);
				break;
			case 6: // 蓝牙
				switch_image
						.setImageResource(R.drawable.icon_bluetooth_black_40dp);
				break;
			case 7: // 投影
				switch_image.setImageResource(R.drawable.icon_project_black_40dp);
				break;
			case 8: // 免打扰
				switch_image.setImageResource(R.drawable.icon_disturbance_not_black_40dp);
				break;
			case 9: // 定位
				switch_image.setImageResource(R.drawable.icon_location_black_40dp);
				break;
			default: // 未知开关，无有效图标
				switch_image.setImageResource(-1);
				break;
			}
			// 两种情况隐藏item的内容， 参数showLastItem控制是否显示最后一项， selectedPosition代表当前被选中的项
			if (!showLastItem && postion == items.size() - 1) {
				text_item.setText(""); // item文字
				switch_image.setImageDrawable(null);
				right_line.setVisibility(View.GONE);
				bottom_line.setVisibility(View.GONE);
			}
			// The selected tile is blanked in the same way. A tile that is both last and selected
			// meets both checks.
			if (selectedPosition == postion) {
				text_item.setText(""); // 选中了后item的文字为空
				switch_image.setImageDrawable(null); // 选中后item 的图片为空
				right_line.setVisibility(View.GONE);
				bottom_line.setVisibility(View.GONE);
			}
		}
		// Every tile gets the same square layout params that were worked out in the constructor.
		view.setLayoutParams(itemParams);
		return view;
	}

	/**
	 * 添加一个元素
	 */
	public void addItem(SwitchItem item) {
		// Each added item is marked with status 1 and goes to the end of the grid.
		item.status = 1;
		items.add(item);
		this.notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		this.notifyDataSetChanged();
	}

	public void removeSelectedItem() {
		// Because selectedPosition is an int, this calls List.remove(int) and removes by index,
		// not by value.
		items.remove(selectedPosition);
		selectedPosition = -1;
		this.notifyDataSetChanged();
	}

	/**
	 * 设置是否显示最后一个item的功能值
	 */
	public void setShowLastItem(boolean showLastItem) {
		// This does not call notifyDataSetChanged, so the change only shows on the next redraw.
		this.showLastItem = showLastItem;
	}
}
