/*
 * Backs a drag-sortable grid of AppInfo shortcuts. An entry with an empty package is a placeholder
 * slot, drawn as a dotted outline with no delete badge. The list passed in is kept by reference,
 * so sortItems and moveItem reorder the caller's list in place. getView builds each cell, loads
 * its icon, tags the view with its AppInfo and writes the cell index into AppInfo.postion, which
 * DragView reads to decide what may be dragged.
 */
package com.baidu.locker.faster;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.locker.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AppAdapter extends BaseAdapter implements DragSortAdapter{

	private Context context;
	private PackageManager packageManager;
	private List<AppInfo> items;
  private int hiddenPosition = GridView.INVALID_POSITION;
	private LayoutInflater inflater;
	

	public AppAdapter(Context context,List<AppInfo> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		packageManager = context.getPackageManager();
	}

	/**
	 * Orders real apps before placeholders and treats any other pair, nulls included, as equal.
	 * Because Collections.sort is stable, [P, A, P, B] becomes [A, B, P, P], with A and B keeping
	 * their order.
	 */
	private Comparator<AppInfo> appComparator = new Comparator<AppInfo>() {

		@Override
		public int compare(AppInfo lhs, AppInfo rhs) {
			
			if ( lhs != null && rhs != null) {
				boolean lhsP = lhs.isPlaceholder();
				boolean rhsP = rhs.isPlaceholder();
				if(lhsP && rhsP ){
					return 0;
				}else if (lhsP && !rhsP) {
					return 1;
				}else if (!lhsP && rhsP) {
					return -1;
				}else {
					return 0;
				}
			}
			return 0;
		}
	};
	@Override
	public int getCount() {
		
		return items == null? 0: items.size();
	}

	@Override
	public Object getItem(int position) {
		
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
   
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
         // convertView is ignored, so every call inflates a new cell.
         View view = inflater.inflate(R.layout.faster_app_item, null);
         ImageView iconImage = (ImageView) view.findViewById(R.id.icon_image);
         ImageView deleteImage = (ImageView) view.findViewById(R.id.delete_image);
         
     	 AppInfo itemAppInfo = items.get(position);
		 if (itemAppInfo != null) {
	    if(!TextUtils.isEmpty(itemAppInfo.pkg)){
					deleteImage.setVisibility(View.VISIBLE);
					itemAppInfo.icon = itemAppInfo.loadIcon(context);
					if (itemAppInfo.icon != null) {
						iconImage.setImageDrawable(itemAppInfo.icon);
					} else {
						iconImage.setImageResource(R.drawable.ic_launcher);
					}
					view.setTag(R.id.tag_second, itemAppInfo);
				}

				// DragView's down handler lets a child be dragged only if its index matches some
				// item's postion.
				itemAppInfo.postion = position;

		 } 
		 if (itemAppInfo.isPlaceholder()) {
				iconImage.setImageResource(R.drawable.bg_quick_dotted_line_40dp);
				deleteImage.setVisibility(View.GONE);
				view.setTag(R.id.tag_second, itemAppInfo);
			}
		 
		 // INVISIBLE rather than GONE keeps the cell's space in the grid during a drag.
		 if (position == hiddenPosition) {
	            view.setVisibility(View.INVISIBLE);
	        }
		return view;
	}


	@Override
	public void sortItems() {
		
		if (items != null) {
			Collections.sort(items, appComparator);
			notifyDataSetChanged();
		}
		
	}


	@Override
	public void moveItem(int oldPosition, int newPosition) {
		
		 // Moves one entry by adjacent swaps, shifting the entries in between. For [A, B, C, D]
		 // with 1 → 3 the swaps give [A, C, B, D], then [A, C, D, B]. An index at or past size
		 // leaves the list untouched, and no refresh is triggered here.
		 if (oldPosition < items.size() && newPosition < items.size()){
		       AppInfo moved = items.get(oldPosition);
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
	
	/**
	 * Returns the index of the first placeholder, or the size when there is none. For example, [A,
	 * P, B] gives 1 and [A, B] gives 2; a null or empty list gives 0.
	 */
	public int getFirstPlaceholderIndex(){
		
		int count = 0;
		if (items == null || items.isEmpty()) {
			return count;
		}
		count = items.size();
		for (int i = 0; i < items.size(); i++) {
			AppInfo info = items.get(i);
			if (info.isPlaceholder()) {
				return i;
			}
			
		}
		
		return count;
	}


	@Override
	public void setHiddenPosition(int position) {
		 // Passing INVALID_POSITION shows every cell again.
		 hiddenPosition = position;
       notifyDataSetChanged();
	}


	
}
