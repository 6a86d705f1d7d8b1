/*
 * Drives a grid of SwitchItem toggles, each drawn with a background chosen by its id, a label and
 * a delete badge. Cells follow the order of the public items list, which moveItem reorders in
 * place. A cell's content is blanked in two cases: the last cell when showAddItem is off, and the
 * cell at selectedPosition. setHiddenPosition hides the dragged cell, and sortItems leaves the
 * order as it is.
 */
package com.baidu.locker.faster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.locker.R;

import java.util.Collections;
import java.util.List;

@SuppressLint("ViewHolder")
public final class SwitchAdapter extends BaseAdapter implements DragSortAdapter {

	public List<SwitchItem> items;
	private LayoutInflater inflater;
	private Context context;
	boolean showAddItem = true;
	/**
	 * -1 means nothing is selected; removeSelectedItem removes this index.
	 */
	public int selectedPosition = -1;
  private int hiddenPosition = GridView.INVALID_POSITION;

	public SwitchAdapter(Context context, List<SwitchItem> items) {
		this.context = context;
		this.items = items;
		inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		
		return items== null ? 0: items.size();
	}

	@Override
	public Object getItem(int position) {
		
		return getItemAt(position);
	}

	/**
	 * Returns null for a null or empty list; otherwise List.get, which throws on an out-of-range
	 * index.
	 */
	public SwitchItem getItemAt(int positon){
		
		if(items == null || items.size() == 0){
			return null;
		}
		
		return items.get(positon);
	}
	
	@Override
	public int getItemViewType(int position) {
		
		return super.getItemViewType(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new cell on every call instead of reusing convertView, as the ViewHolder lint
		// suppression allows.
		View view = inflater.inflate(R.layout.faster_switch_item, null);
		TextView textView = (TextView) view.findViewById(R.id.text_item);
		ImageView imageView = (ImageView) view.findViewById(R.id.switch_image);
		ImageView deleteImage = (ImageView) view.findViewById(R.id.delete_image);
		
		SwitchItem switchItem = getItemAt(position);
		// DragView compares this with child indexes when deciding whether a press may start a
		// drag.
		switchItem.postion = position;
		
		// Ids 0 to 9 each pick a drawable; any other id passes -1 to setImageResource.
		int imageResource = -1;
		switch (switchItem.id) {
		case 0:
			imageResource = R.drawable.faster_wifi_switch_bg; 
			break;
		case 1:
			imageResource = R.drawable.faster_flow_switch_bg;
			break;
		case 2:
			imageResource = R.drawable.faster_vibrate_switch_bg;
			break;
		case 3:
			imageResource = R.drawable.faster_rotation_switch_bg;
			break;
		case 4:
			imageResource = R.drawable.faster_flashlight_switch_bg;
			break;
		case 5:
			imageResource = R.drawable.faster_airplane_switch_bg;
			break;
		case 6:
			imageResource = R.drawable.faster_bluetooth_switch_bg;
			break;
		case 7:
			imageResource = R.drawable.faster_project_switch_bg;
			break;
		case 8:
			imageResource = R.drawable.faster_disturbute_switch_bg;
			break;
		case 9:
			imageResource = R.drawable.faster_location_switch_bg;
			break;
		default:
			break;
		}
		imageView.setImageResource(imageResource);
		textView.setText(switchItem.name);

		// With showAddItem off, the last cell loses its image, badge and text.
		if (!showAddItem&& (position== items.size()-1) ) {
			imageView.setImageDrawable(null);
			deleteImage.setImageDrawable(null);
			textView.setText("");
			textView.setSelected(true);
			textView.setEnabled(true);
		}
		
		if (selectedPosition == position) {
			textView.setText("");
			imageView.setImageDrawable(null);
			deleteImage.setImageDrawable(null);
		}
		// INVISIBLE keeps the cell's place in the grid while its copy is dragged.
		if (position == hiddenPosition) {
            view.setVisibility(View.INVISIBLE);
        }

		return view;
	}
    
	public void addItem(SwitchItem switchItem){
		
		// Resets status to 0 before appending, then refreshes.
		switchItem.status = 0;
		items.add(switchItem);
		notifyDataSetChanged();
	}
	
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Requires a valid selectedPosition, since List.remove throws on -1. Afterwards the selection
	 * is cleared.
	 */
	public void removeSelectedItem() {
		items.remove(selectedPosition);
		selectedPosition = -1;
		notifyDataSetChanged();
	}

	public void setShowAddItem(boolean show) {

		// Only stores the flag; it shows after the next refresh.
		showAddItem = show;
	}

	@Override
	public void moveItem(int oldPosition, int newPosition) {
		
		 // Shifts one entry by adjacent swaps: for [W, F, V] with 0 → 2, the list becomes [F, W,
		 // V], then [F, V, W]. No refresh happens here, so the grid redraws only after a later
		 // notifyDataSetChanged, for example through setHiddenPosition.
		 if (oldPosition < items.size() && newPosition < items.size()){
		       SwitchItem moved = items.get(oldPosition);
	               if(oldPosition < newPosition){
		           for (int i = oldPosition; i < newPosition; i++){
			           Collections.swap(items, i, i + 1);
		            }
		       }else if (oldPosition > newPosition) {
		           for (int i = oldPosition; i > newPosition; i--){
			          Collections.swap(items, i, i - 1);
		            }
		       }
	    
	            items.set(newPosition, moved);
	        }
		
	}

	@Override
	public void sortItems() {
		
		
	}

	@Override
	public void setHiddenPosition(int position) {
		hiddenPosition = position;
	  notifyDataSetChanged();
	}

	
}
