/*
 * Queries PackageManager for launcher activities and turns them into AppInfo records. Each record
 * carries a serialized explicit launch intent. groupByInitial builds a letter-keyed map of apps
 * not yet chosen. saveDefaultApps and saveCameraApps pick system apps, then hand the result to
 * FasterDatabase. Both save paths pass candidates through addIfNewPosition, which keeps only the
 * first app offered for each postion slot. The two save methods are static synchronized, so they
 * never run at the same time.
 */
package com.baidu.locker.faster;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于加载设备上的安装程序
 */
public final class InstalledAppLoader {
	
	
	/**
	 * Groups launcher apps not already in currentApps by the upper-case first pinyin letter of
	 * their label, with each group sorted by sortLetters. Apps whose label is empty or whose first
	 * letter is not A-Z go into the "#" group. An app that throws is left out; the scan goes on
	 * with the next one.
	 */
	public static Map<String, List<AppInfo>> groupByInitial(Context context,List<AppInfo> currentApps) {
		PackageManager manager = context.getPackageManager();
		
		Intent mainIntent = new Intent(); 
		mainIntent.setAction("android.intent.action.MAIN"); 
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
	
		// This lists every activity that handles MAIN with the LAUNCHER category. An app with
		// several launcher activities appears once per activity.
		List<ResolveInfo> appList = manager.queryIntentActivities(mainIntent, 0);
		Map<String, List<AppInfo>> apps = new HashMap<String, List<AppInfo>>();
		if(appList != null && appList.size() > 0){
			for (ResolveInfo info : appList) {
				
				try{
					// Apps are matched to currentApps by package name only, so an app whose
					// package is already chosen is skipped, whichever of its activities it is.
					boolean exist = false;
					if(currentApps != null && currentApps.size() > 0){
						
						for(AppInfo item : currentApps){
							if(!TextUtils.isEmpty(info.activityInfo.packageName)
									&& !TextUtils.isEmpty(item.pkg)
									&& info.activityInfo.packageName.equals(item.pkg)){
								exist = true;
								break;
							}
						}
					}
					if(!exist){
						AppInfo app = new AppInfo();
						// The icon is loaded here, so AppGridAdapter finds it cached and does no
						// lookup of its own.
						app.icon = info.activityInfo.loadIcon(manager);
						app.name = info.activityInfo.loadLabel(manager).toString();
						app.pkg = info.activityInfo.packageName;
						
						String activityName = info.activityInfo.name;
						
						// The intent names the exact component and carries NEW_TASK and
						// RESET_TASK_IF_NEEDED. toUri(0) turns it into a string that can be stored
						// and later parsed back into an Intent.
						ComponentName appCom = new ComponentName(app.pkg,activityName);
						Intent in = new Intent(Intent.ACTION_MAIN);
						in.addCategory(Intent.CATEGORY_LAUNCHER);
						in.setComponent(appCom);
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						app.intent = in.toUri(0);
						
						if(!TextUtils.isEmpty(app.name) && !TextUtils.isEmpty(app.pkg)){
							String pinyin = CharacterParser.getInstance().toPinyin(app.name);
							// This throws when toPinyin returns an empty string; the catch below
							// then leaves out this app only.
							String firstLetter = pinyin.substring(0, 1).toUpperCase();
							// A first character outside A-Z goes to the "#" bucket. For example, a
							// pinyin string that starts with "1" gives "1", which fails [A-Z] and
							// becomes "#".
							if(TextUtils.isEmpty(firstLetter) || !firstLetter.matches("[A-Z]")){
								firstLetter = "#";
							}
							app.sortLetters = firstLetter;
							// The bucket for a letter is created the first time that letter is
							// seen. Later apps with the same letter are added to that same list.
							List<AppInfo> appsForLetter = apps.get(firstLetter);
							if(appsForLetter == null){
								appsForLetter = new ArrayList<AppInfo>();
								appsForLetter.add(app);
								apps.put(firstLetter, appsForLetter);
							}else{
								appsForLetter.add(app);
							}
						}
					}
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
		}
		
		// Each bucket is sorted with the same comparator that LetterSectionAdapter.addApp uses.
		SortLetterComparator comparator = new SortLetterComparator();
		for (Map.Entry<String, List<AppInfo>> app : apps.entrySet()) {
			Collections.sort(app.getValue(), comparator);
		}

		// The result is a HashMap, so its keys come back in no set order. LetterSectionAdapter
		// sorts them itself.
		return apps;
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException for a package it cannot resolve. That
	 * exception leaves this method, and nothing is saved on that run.
	 */
	public static synchronized void saveDefaultApps(Context context) throws Exception{
		PackageManager manager = context.getPackageManager();
		
		Intent mainIntent = new Intent(); 
		mainIntent.setAction("android.intent.action.MAIN"); 
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
	
		List<ResolveInfo> appList = manager.queryIntentActivities(mainIntent, 0);
		List<AppInfo> apps = new ArrayList<AppInfo>();
		
		if(appList != null && appList.size() > 0){
			
			// The preferred apps take their slots first: social is 1, browser 2, video 3 and album
			// 4. Once a slot is filled, addIfNewPosition rejects any keyword match for it later
			// on.
			AppInfo defSocial = findSocialApp(manager,appList);
			if(defSocial != null){
				apps.add(defSocial);
			}
			
			AppInfo defBrowser = findBrowserApp(manager,appList);
			if(defBrowser != null){
				apps.add(defBrowser);
			}
			
			AppInfo defVideo = findVideoApp(manager,appList);
			if(defVideo != null){
				apps.add(defVideo);
			}
			
			AppInfo defAlbum = findAlbumApp(manager,appList);
			if(defAlbum != null){
				apps.add(defAlbum);
			}
			
			for (ResolveInfo info : appList) {
				ApplicationInfo app = manager.getApplicationInfo(info.activityInfo.packageName, 0);
				// Only apps with FLAG_SYSTEM set are considered for the keyword slots.
				if(app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ){
					AppInfo tmpApp = new AppInfo();
					tmpApp.name = info.loadLabel(manager).toString();
					tmpApp.pkg = info.activityInfo.packageName;
					
					String activityName = info.activityInfo.name;
					
					ComponentName appCom = new ComponentName(tmpApp.pkg,activityName);
					Intent in = new Intent(Intent.ACTION_MAIN);
					in.addCategory(Intent.CATEGORY_LAUNCHER);
					in.setComponent(appCom);
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					tmpApp.intent = in.toUri(0);
					
					if(!TextUtils.isEmpty(tmpApp.name) && !TextUtils.isEmpty(tmpApp.pkg)){
						
						// Slot 0 needs a label keyword and a package keyword together. For
						// example, a label containing "Phone" in a package containing "dialer"
						// qualifies. Slot 0 is never filled by a preferred app.
						if((tmpApp.name.contains("拨号")
								|| tmpApp.name.contains("电话")
								|| tmpApp.name.toLowerCase().contains("phone")
								|| tmpApp.name.contains("手机"))
								&&(tmpApp.pkg.contains("contacts")
								|| tmpApp.pkg.contains("phone")
								|| tmpApp.pkg.contains("dialer"))){
							tmpApp.postion = 0;
							addIfNewPosition(apps,tmpApp);
							// Each continue stops the checks below, so one app can fill at most
							// one slot.
							continue;
						}
						
						// Slot 1 needs only one match, either a label keyword or a package
						// keyword. The check runs only when no preferred social app was found.
						if(defSocial == null
								&& ((tmpApp.name.contains("短信")
								|| tmpApp.name.contains("信息")
								|| tmpApp.name.toLowerCase().contains("messaging")
								|| tmpApp.name.toLowerCase().contains("messenger")
								|| tmpApp.name.toLowerCase().contains("messages"))
								||(tmpApp.pkg.contains("sms")
								|| tmpApp.pkg.contains("messaging")
								|| tmpApp.pkg.contains("mms")))){
							tmpApp.postion = 1;
							addIfNewPosition(apps,tmpApp);
							continue;
						}
						
						// The check for slot 2 runs only when findBrowserApp found nothing. It
						// matches a label keyword or a package containing "browser".
						if(defBrowser == null 
								&& (tmpApp.name.contains("浏览器")
								|| tmpApp.name.toLowerCase().contains("browser")
								|| tmpApp.pkg.contains("browser"))){

							tmpApp.postion = 2;
							addIfNewPosition(apps,tmpApp);
							continue;
						}
						
						// The check for slot 3 is skipped once findVideoApp has filled it, and its
						// matches are by label or package keyword.
						if(defVideo == null
								&&(tmpApp.name.contains("图库")
								|| tmpApp.name.contains("相册")
								|| tmpApp.name.toLowerCase().contains("gallery")
								|| tmpApp.pkg.contains("gallery")
								|| tmpApp.pkg.contains("album")
								)){
						
							tmpApp.postion = 3;
							addIfNewPosition(apps,tmpApp);
							continue;
						}
										
						// The check for slot 4 is skipped once findAlbumApp has filled it. There
						// is no continue here because this is the last check.
						if(defAlbum == null
								&& (tmpApp.name.contains("计算器")
								|| tmpApp.name.toLowerCase().contains("calculator")
								|| tmpApp.pkg.contains("calculator")
								)){ 
							tmpApp.postion = 4;
							addIfNewPosition(apps,tmpApp);
						}
					}
				}
			}
		
		}
		
		// If no slot is filled, saveFasterApps is never called.
		if(apps.size() > 0){
			FasterDatabase.getInstance(context).saveFasterApps(apps);
		}
	}
	
	/**
	 * This is a linear scan by postion, and the app already in the list wins. For example, if two
	 * system browsers both match slot 2, the one that comes first in the query order is kept.
	 */
	private static void addIfNewPosition(List<AppInfo> apps,AppInfo newApp){
		boolean exists = false; 
		for(AppInfo app : apps){
			if(app.postion == newApp.postion){
				exists = true;
				break;
			}
		}
		if(!exists){
			apps.add(newApp);
		}
	}
	
	/**
	 * The outer loop walks the preference list and the inner loop walks the installed activities.
	 * So the earliest package in the preference list wins, not the earliest in the query order.
	 * The label is reloaded for every pair that is checked.
	 */
	private static AppInfo findSocialApp(PackageManager manager,List<ResolveInfo> appList){
		AppInfo defSocial = null;
		List<String> socials = new ArrayList<String>();
		socials.add("com.tencent.mm");
		socials.add("com.tencent.mobileqq");
		socials.add("com.sina.weibo");
		socials.add("com.sina.weibo");
		
		for(String s : socials){
			for (ResolveInfo info : appList) {
				String label = info.loadLabel(manager).toString();
				String pkg = info.activityInfo.packageName;
				if(!TextUtils.isEmpty(label)
						&& !TextUtils.isEmpty(pkg)
						&& s.equals(pkg)){
					defSocial = new AppInfo();
					defSocial.postion = 1;
					defSocial.name = label;
					defSocial.pkg = pkg;
					return defSocial;
				}
			}
		}
		return defSocial;
	}
	/**
	 * This is the same preference scan as findSocialApp, and the app it returns takes slot 2.
	 */
	private static AppInfo findBrowserApp(PackageManager manager,List<ResolveInfo> appList){
		AppInfo defBrowser = null;
		List<String> browsers = new ArrayList<String>();
		browsers.add("com.baidu.searchbox");
		browsers.add("com.baidu.browser.apps");
		browsers.add("com.android.chrome");
		browsers.add("com.ijinshan.browser_fast");
		browsers.add("com.UCMobile");
		browsers.add("com.sougou.activity.src");
		for(String s : browsers){
			for (ResolveInfo info : appList) {
				String label = info.loadLabel(manager).toString();
				String pkg = info.activityInfo.packageName;
				if(!TextUtils.isEmpty(label)
						&& !TextUtils.isEmpty(pkg)
						&& s.equals(pkg)){
					defBrowser = new AppInfo();
					defBrowser.postion = 2;
					defBrowser.name = label;
					defBrowser.pkg = pkg;
					return defBrowser;
				}
			}
		}
		return defBrowser;
	}
	/**
	 * This is the same preference scan as findSocialApp, and the app it returns takes slot 3.
	 */
	private static AppInfo findVideoApp(PackageManager manager,List<ResolveInfo> appList){
		AppInfo defVideo = null;
		List<String> videos = new ArrayList<String>();
		videos.add("com.qiyi.video");
		videos.add("com.baidu.video");
		videos.add("com.baidu.BaiduMap");
		for(String s : videos){
			for (ResolveInfo info : appList) {
				String label = info.loadLabel(manager).toString();
				String pkg = info.activityInfo.packageName;
				if(!TextUtils.isEmpty(label)
						&& !TextUtils.isEmpty(pkg)
						&& s.equals(pkg)){
					defVideo = new AppInfo();
					defVideo.postion = 3;
					defVideo.name = label;
					defVideo.pkg = pkg;
					return defVideo;
				}
			}
		}
		return defVideo;
	}
	/**
	 * This preference list holds a single package, and a match takes slot 4.
	 */
	private static AppInfo findAlbumApp(PackageManager manager,List<ResolveInfo> appList){
		AppInfo defAlbum = null;
		List<String> albums = new ArrayList<String>();
		albums.add("cn.opda.a.phonoalbumshoushou");
		for(String s : albums){
			for (ResolveInfo info : appList) {
				String label = info.loadLabel(manager).toString();
				String pkg = info.activityInfo.packageName;
				if(!TextUtils.isEmpty(label)
						&& !TextUtils.isEmpty(pkg)
						&& s.equals(pkg)){
					defAlbum = new AppInfo();
					defAlbum.postion = 4;
					defAlbum.name = label;
					defAlbum.pkg = pkg;
					return defAlbum;
				}
			}
		}
		return defAlbum;
	}
	
	
	/**
	 * Any system app whose label or package mentions a camera is a candidate. Every candidate gets
	 * postion 1, so addIfNewPosition keeps only the first in query order. That one app is saved
	 * through saveLockerApps.
	 */
	public static synchronized void saveCameraApps(Context context) throws Exception{
		PackageManager manager = context.getPackageManager();
		
		Intent mainIntent = new Intent(); 
		mainIntent.setAction("android.intent.action.MAIN"); 
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
	
		List<ResolveInfo> appList = manager.queryIntentActivities(mainIntent, 0);
		List<AppInfo> apps = new ArrayList<AppInfo>();
		
		if(appList != null && appList.size() > 0){
			
			for (ResolveInfo info : appList) {
				ApplicationInfo app = manager.getApplicationInfo(info.activityInfo.packageName, 0);
				if(app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ){
					AppInfo tmpApp = new AppInfo();
					tmpApp.name = info.loadLabel(manager).toString();
					tmpApp.pkg = info.activityInfo.packageName;
					
					if(!TextUtils.isEmpty(tmpApp.name) && !TextUtils.isEmpty(tmpApp.pkg)){
						
						if(tmpApp.name.contains("相机")
								|| tmpApp.name.toLowerCase().contains("camera")
								||tmpApp.pkg.contains("camera")){
							// The launch intent is built only for apps that pass the camera match.
							String activityName = info.activityInfo.name;
							
							ComponentName appCom = new ComponentName(tmpApp.pkg,activityName);
							Intent in = new Intent(Intent.ACTION_MAIN);
							in.addCategory(Intent.CATEGORY_LAUNCHER);
							in.setComponent(appCom);
							in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							tmpApp.intent = in.toUri(0);
							tmpApp.postion = 1;
							addIfNewPosition(apps,tmpApp);
							
						}
					}
				}
			}
		
		}
		
		if(apps.size() > 0){
			FasterDatabase.getInstance(context).saveLockerApps(apps);
		}
	}
	
}
