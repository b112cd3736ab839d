/*
 * Holds process-wide screen scales and a drawable-to-bitmap helper for lock-screen drawing.
 * initScreenMetrics must run before the scales are read; until then both stay 1.0.
 */
package com.igaworks.adpopcorn.pluslock.core2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * The lock screen is laid out in design pixels of a 720 x 1280 screen; the scales turn them into
 * the pixels of this screen.
 */
public class BitmapUtil {

	private static double widthScale = 1.0;
	private static double heightScale = 1.0;

	public static void initScreenMetrics(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Short side against 720 and long side against 1280, so orientation does not matter.
		// Example: 1080 x 1920 gives 1.5 and 1.5, and so does 1920 x 1080.
		widthScale = Math.min(metrics.widthPixels, metrics.heightPixels) / 720.0;
		heightScale = Math.max(metrics.widthPixels, metrics.heightPixels) / 1280.0;
	}

	public static double getWidthScale() {
		return widthScale;
	}

	public static double getHeightScale() {
		return heightScale;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Returns the drawable's own bitmap rather than a new one, so callers should not recycle
		// it while the drawable is still in use.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
		// failing on zero or negative sizes.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
