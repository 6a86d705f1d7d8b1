/*
 * Serializable description of one shortcut, given by an intent URI or a package name, with an icon
 * that is loaded on demand and not serialized. An empty package marks a placeholder.
 */
package com.baidu.locker.faster;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.Serializable;

public final class AppInfo implements Serializable{

	private static final long serialVersionUID = -6465237897027410019L;
	public String intent;
	public String pkg;
	public String name;
	public String sortLetters;
	// Not serializable; loadIcon fetches it again.
	public transient Drawable icon;
	public boolean isCamera;
	public int postion;
	
	public boolean isPlaceholder(){
		
		if(TextUtils.isEmpty(pkg)) return true;
		else
		return false;
	}
	
	
	/**
	 * Uses the icon of the activity resolved from the intent URI, but only when the URI names a
	 * component; otherwise uses the package's app icon. Any failure is printed and the icon field
	 * keeps its previous value, which is what gets returned.
	 */
	public Drawable loadIcon(Context context) {
		if (!TextUtils.isEmpty(intent)) {
			try {
				Intent intent_ = Intent.parseUri(intent, 0);
				if (intent_.getComponent() != null) {
					PackageManager pm = context.getPackageManager();
					ResolveInfo info = pm.resolveActivity(intent_, 0);
					icon = info.activityInfo.loadIcon(pm);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			try {
				PackageManager packageManager = context.getPackageManager();
				icon = packageManager.getApplicationIcon(pkg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return icon;

	}
}
