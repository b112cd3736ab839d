/*
 * Immutable record of a launcher app: label and icon for the AppPickerDialog rows, package and
 * class to identify it.
 */
package com.igaworks.adpopcorn.pluslock.model;

import android.graphics.drawable.Drawable;

/**
 * A launcher app offered by the favorites picker.
 */
public class InstalledApp {
	private String label;
	private Drawable icon;
	private String packageName;
	private String className;

	public InstalledApp(String label, Drawable icon, String packageName, String className) {
		this.label = label;
		this.icon = icon;
		this.packageName = packageName;
		this.className = className;
	}

	public String getLabel() {
		return label;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getPackageName() {
		return packageName;
	}
}
