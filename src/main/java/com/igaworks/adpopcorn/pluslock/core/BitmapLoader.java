/*
 * Loads PNG and JPEG images from the app's assets folder as Bitmaps and keeps them in a static
 * cache keyed by asset path, so repeated requests for the same path reuse one decoded bitmap.
 * Callers pass one of the ResourcePaths constants, or any other asset path, to loadBitmap. A cache
 * miss opens the asset, decodes it at reduced quality and stores the result. A cache hit returns
 * the stored bitmap. When decoding runs out of memory, loadBitmap empties the shared cache and
 * tries once more before giving up with null.
 */
package com.igaworks.adpopcorn.pluslock.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.igaworks.adpopcorn.pluslock.cache.ImageCache;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class BitmapLoader {

	/**
	 * Shared by every caller in the process. Being a WeakHashMap, an entry can disappear once its
	 * path string is no longer strongly referenced anywhere else, so a later call with an equal
	 * path may decode again.
	 */
	private static WeakHashMap bitmapCache = new WeakHashMap();
	
	/**
	 * Each value is a path relative to the assets root, and it also serves as the cache key in
	 * loadBitmap.
	 */
	public static class ResourcePaths {
		public static String ActionVideoLargeIcon = "igaworks/pluslock/res/icon_action_video_large.png";

		public static String SlideUpIcon = "igaworks/pluslock/res/icon_slideUp.png";
		public static String ArrowDownIcon = "igaworks/pluslock/res/icon_arrow_down.png";
		public static String SearchEnterIcon = "igaworks/pluslock/res/icon_search_enter.png";
		public static String MoreIcon = "igaworks/pluslock/res/icon_more.png";
		public static String BackButton = "igaworks/pluslock/res/ic_back_btn.png";
		public static String RefreshIcon = "igaworks/pluslock/res/icon_refresh.png";
		public static String ReplayButton = "igaworks/pluslock/res/mov_re_btn.png";
		public static String DownloadButton = "igaworks/pluslock/res/mov_down_btn.png";
		public static String LinkButton = "igaworks/pluslock/res/mov_link_btn.png";
		public static String SearchNaverIcon = "igaworks/pluslock/res/icon_search_naver.png";
		public static String SearchDaumIcon = "igaworks/pluslock/res/icon_search_daum.png";
		public static String SearchGoogleIcon = "igaworks/pluslock/res/icon_search_google.png";
		
		public static String ShortcutCameraIcon = "igaworks/pluslock/res/shortcut_camera.png";
		public static String ShortcutCallIcon = "igaworks/pluslock/res/shortcut_call.png";
		public static String ShortcutBrowserIcon = "igaworks/pluslock/res/shortcut_browser.png";
		public static String ShortcutDotIcon = "igaworks/pluslock/res/shortcut_dot.png";
		public static String ShortcutAddIcon = "igaworks/pluslock/res/shortcut_add.png";
		
		public static String AppIconRemoveIcon = "igaworks/pluslock/res/icon_appicon_remove.png";
		public static String AppIconDownloadIcon = "igaworks/pluslock/res/icon_appicon_download.png";
		
		public static String MuteIcon = "igaworks/pluslock/res/icon_mute.png";
		
		
		public static String CloseIcon = "igaworks/pluslock/res/close_icon.png";
		public static String TimeIcon = "igaworks/pluslock/res/time_icon.png";
		public static String DownIcon = "igaworks/pluslock/res/down_icon.png";
		public static String LinkIcon = "igaworks/pluslock/res/link_icon.png";
		
		public static String SwitchOnButton = "igaworks/pluslock/res/btn_switch_on.png";
		public static String SwitchOffButton = "igaworks/pluslock/res/btn_switch_off.png";
		public static String ProgressBarBackground = "igaworks/pluslock/res/bg_progressbar.png";
		public static String GaugeBar = "igaworks/pluslock/res/gauge_bar.png";
		
		public static String PluslockIcon = "igaworks/pluslock/res/ic_pluslock.png";
		public static String LockRewardBackground = "igaworks/pluslock/res/lock_reward_bg.png";
		public static String PluslockRewardImage = "igaworks/pluslock/res/img_pluslock_reward.png";
		public static String PluslockRewardGaugeImage = "igaworks/pluslock/res/img_pluslock_reward_gauge.png";
		public static String LockscreenCloseIcon = "igaworks/pluslock/res/lockscreen_ic_close.png";
		
		public static String Background360x640 = "igaworks/pluslock/res/bg_360x640.png";
		public static String PluslockVideoBackground = "igaworks/pluslock/res/plusLock_video_bg.jpg";
		
		public static String PointBoxIcon = "igaworks/pluslock/res/icon_pointBox.9.png";
		public static String PointBoxXxhdpiIcon = "igaworks/pluslock/res/icon_pointBox_xxhdpi.9.png";
		
		public static String CardDropshadowXhdpi = "igaworks/pluslock/res/card-dropshadow_xhdpi.9.png";
		public static String CardDropshadowXxhdpi = "igaworks/pluslock/res/card-dropshadow_xxhdpi.9.png";
		public static String GradationImage = "igaworks/pluslock/res/img_gradation.png";
		
		public static String SlideRightIcon =  "igaworks/pluslock/res/icon_slideRight.png";
		public static String SlideLeftIcon =  "igaworks/pluslock/res/icon_slideLeft.png";
		public static String LockIcon =  "igaworks/pluslock/res/icon_lock.png";
		public static String UnlockLargeIcon = "igaworks/pluslock/res/icon_unlock_large.png";

		public static String ActionInstallIcon = "igaworks/pluslock/res/icon_action_install.png";
		public static String ActionInstallLargeIcon = "igaworks/pluslock/res/icon_action_install_large.png";
		public static String ActionLinkIcon = "igaworks/pluslock/res/icon_action_link.png";
		public static String ActionLinkLargeIcon = "igaworks/pluslock/res/icon_action_link_large.png";
		public static String ActionMemberIcon = "igaworks/pluslock/res/icon_action_member.png";
		public static String ActionMemberLargeIcon = "igaworks/pluslock/res/icon_action_member_large.png";
		
	}
	
	/**
	 * Decodes an asset image and caches it by path. On OutOfMemoryError it empties the cache and
	 * retries once unless retry marks this call as the retry. Returns null on failure.
	 */
	public static Bitmap loadBitmap(Context context, String path,int width,int height,boolean retry) {
		Bitmap bitmap = null;
		
		try {			
			// A hit returns the stored bitmap without reopening the asset or touching the decoder.
			if(bitmapCache != null && bitmapCache.containsKey(path)){
				return (Bitmap) bitmapCache.get(path);
			}else{
		        	BitmapFactory.Options options=new BitmapFactory.Options();
		        	// RGB_565 stores 2 bytes per pixel and no alpha, instead of 4 bytes for
		        	// ARGB_8888. A 360x640 image therefore takes 460,800 bytes instead of 921,600.
		        	options.inPreferredConfig = Bitmap.Config.RGB_565;
		        	// The decoder keeps one pixel out of every inSampleSize in each direction. A
		        	// value of 2 would turn 360x640 into 180x320, a quarter of the memory.
		        	options.inSampleSize = ImageCache.defaultSampleSize;
		        	
		        	InputStream is = context.getResources().getAssets().open(path);
		        	// The finally block closes the stream even when decodeStream throws, including
		        	// on OutOfMemoryError.
		        	try {
		            	bitmap=BitmapFactory.decodeStream(is,null,options);
		        	} finally {
						is.close();
					}
			}
		                    
            // decodeStream returns null for data it cannot decode. Nothing is cached in that case,
            // so the next call for the same path decodes again.
            if(bitmap != null) {
            	if (bitmapCache == null) {
            		bitmapCache = new WeakHashMap();
				}
            	bitmapCache.put(path, bitmap);                
			} 			
			
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			
			try {				
				// Drop cached bitmaps, then retry once
				Set keySet = bitmapCache.keySet();
				Iterator it = keySet.iterator();
				
				// No entry is recycled, since a view may still draw it; clear() drops them all.
				if(it != null && it.hasNext()){
					String curKey = (String) it.next();
					
					Bitmap curBitmap = (Bitmap) bitmapCache.get(curKey);
					
					if(curBitmap != null){
						bitmapCache.remove(curKey);
					}
				}
				
            	// Clearing removes the map's references to every bitmap. Any bitmap not held
            	// elsewhere can then be collected before the retry.
            	bitmapCache.clear();
            	// This only asks the runtime to collect garbage. It does not guarantee that memory
            	// is freed before the retry.
            	System.gc();
            	
            	// The retry flag limits recursion to one extra attempt. A first call with false
            	// that hits OutOfMemoryError recurses with true, and if that attempt fails too, it
            	// returns null here.
            	if(!retry)
					return loadBitmap(context, path, width, height, true);
				else
					return null;
			} catch (Exception ex) {
				System.gc();
				return null;
			}			
		} catch (Exception e) {
		}
		
		// Returns the freshly decoded and cached bitmap, or null when decoding produced nothing or
		// an exception was swallowed.
		return bitmap;
	}
}
