/*
 * Backs a grid of AppInfo cells, each showing one app's icon and label. Cells are reused through a
 * holder stored under the R.id.tag_first key, and the app shown in a cell is stored under
 * R.id.tag_second.
 */
package com.baidu.locker.faster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.locker.R;

import java.util.List;

public final class AppGridAdapter extends BaseAdapter {
	private Context context;
	public List<AppInfo> apps;
	private LayoutInflater inflater;
	
	public AppGridAdapter(Context context,List<AppInfo> apps){
		this.context = context;
		this.apps = apps;
		// The inflater is fetched once here and reused for every cell that getView creates.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list reads as an empty grid instead of failing here.
		return (apps == null) ? 0 : apps.size();
	}

	@Override
	public Object getItem(int arg0) {
		return apps.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppGridHolder holder;
		if (convertView == null) {
			holder = new AppGridHolder();
			// The layout is inflated with no parent, so the grid sets the cell's layout params
			// when it adds the cell.
			convertView = inflater.inflate(R.layout.faster_more_app_item, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.icon_image);
			holder.label = (TextView) convertView.findViewById(R.id.name_textview);
			// The holder uses a keyed tag so that tag_second on the same view can hold the bound
			// AppInfo separately.
			convertView.setTag(R.id.tag_first, holder);
			
		}else {
			holder = (AppGridHolder)convertView.getTag(R.id.tag_first);
		}
		
		AppInfo positionApp = apps.get(position);
		if(positionApp != null){
			holder.label.setText(positionApp.name);
			
			// The icon is loaded lazily and cached on the AppInfo, so later binds of the same app
			// skip the PackageManager lookup. If the lookup fails, the icon stays null and the
			// image is cleared.
			if(positionApp.icon == null){
				try {
					positionApp.icon  = context.getPackageManager().getApplicationIcon(positionApp.pkg);
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			holder.icon.setImageDrawable(positionApp.icon);
			// This lets code that holds only the cell view get back the AppInfo bound to it.
			convertView.setTag(R.id.tag_second, positionApp);
		}
		
		return convertView;
	}

	final class AppGridHolder {
		ImageView icon;
		TextView label;
		
	}

}
