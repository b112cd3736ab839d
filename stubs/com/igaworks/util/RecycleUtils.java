/*
 * Stand-in for the maker's common library (not served by any registry): releases the images of a
 * view tree and empties its groups.
 */
package com.igaworks.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

public class RecycleUtils {

	public static void recursiveRecycle(View root) {
		if (root == null)
			return;
		root.setBackground(null);
		if (root instanceof ImageView)
			((ImageView) root).setImageDrawable(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
				recursiveRecycle(group.getChildAt(i));
			if (!(root instanceof AdapterView))
				group.removeAllViews();
		}
	}
}
