/*
 * Writes to the Android log only when the package named in resolveLevel is installed on the
 * device. That check runs once, and its result is kept in a static field.
 */
package com.igaworks.adpopcorn.pluslock.core2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DebugLog {

	public static ApplicationInfo appInfo;
	public static int cachedLevel = 0;
	

	public static int resolveLevel(Context context){
		
		try {
			
			// Any positive value means the lookup already ran, so the level stays the same for the
			// life of the process.
			if(cachedLevel > 0)
				return cachedLevel;
			
			// This throws when the package is missing, which leaves level 1 and turns off all
			// logging.
			context.getPackageManager().getApplicationInfo("com.igaworks.adpopcorn.debug", 0);
			
			cachedLevel = 2;
		} catch (Exception e) {
			cachedLevel = 1;
		}
		
		return cachedLevel;
	}
	
	public static void log(Context context, final String tag, final String msg, final int level){
		
		try {
			
			DebugLog.appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
			if(DebugLog.resolveLevel(context) < 2)
				return;
			
			// 0 = error, 1 = warn, 2 = info, 3 = debug, 4 = verbose
			switch(level){
				
				case 0 :
				{
					Log.e(tag, msg);
					break;
				}
				case 1 :
				{
					Log.w(tag, msg);
					break;
				}
				case 2 :
				{
					Log.i(tag, msg);
					break;
				}
				case 3 : 
				{
					Log.d(tag, msg);
					break;
				}
				case 4 :
				{
					Log.v(tag, msg);
					break;
				}
				// Levels outside 0 to 4 log nothing.
				default :
				{
					break;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
