/*
 * Stand-in for the maker's analytics service (an outside service, not rebuilt): logs each custom
 * event it is given and keeps it in memory as "group/activity/param".
 */
package com.igaworks.impl;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CommonFrameworkImpl {

	public final List<String> events = new ArrayList<String>();

	public void custom(String group, String activity, String param) {
		Log.i("CommonFramework", "custom " + group + " " + activity + " " + param);
		events.add(group + "/" + activity + "/" + param);
	}
}
