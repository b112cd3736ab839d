/*
 * Reads the navigation bar height from the platform's own dimension resource.
 */
package com.igaworks.adpopcorn.pluslock.core2;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtil {

	/**
	 * The system's navigation bar height in pixels, or 0 where the system defines none.
	 */
	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		// Looked up by name at run time; getIdentifier returns 0 when the resource does not exist,
		// which yields a height of 0.
		int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}
}
