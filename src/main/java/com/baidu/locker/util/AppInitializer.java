/*
 * Counts how many times the app is used and starts a crash-report sync after each count. init must
 * run first with the Application context. recordUsage then reads the stored count from private
 * preferences, writes it back plus one and starts the sync.
 */
package com.baidu.locker.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class AppInitializer{

	private static String logTag = "DailyActive";
	 /**
     * Application context
     */
    private static Context appContext = null;
    
    /**
	 * 初始化记录次数的方法，对应的context 必须为Application
	 * @param context<Context> 
	 */

	public static void init(Context context){
		if(context instanceof Application){
			// Stored in a static field for later calls. Any other context type is refused with a
			// log line, and the field keeps its previous value.
			appContext = context;
		}else{
			Log.e(logTag, "DailyActive init error, please check the param context!");
		}
	}
    /**
     * 记录次数,会不断叠加
     */
	public static void recordUsage(){
		// Until init has accepted a context, nothing is counted and nothing is sent.
		if(appContext == null){
			Log.e(logTag, "DailyActive not init!");
			return;
		}

		if (appContext == null) {
            Log.e(logTag, "DailyActive not init!");
            return;
        }
       SharedPreferences usageRecord = appContext.getSharedPreferences("batsdk_app_life", Context.MODE_PRIVATE);
       int used = 0;
       if (appContext == null) {
           Log.e(logTag, "DailyActive not init!");
       } else {
           usageRecord = appContext.getSharedPreferences("batsdk_app_life", Context.MODE_PRIVATE);
           used = usageRecord.getInt("used_count", 0);
       }
       // The pre-increment means a first call on empty preferences stores 1. commit writes
       // synchronously before the sync request starts.
       usageRecord.edit().putInt("used_count", ++used).commit();
       com.baidu.batsdk.sender.CrashSender.startSyncRequest(appContext);
	}
  
}
