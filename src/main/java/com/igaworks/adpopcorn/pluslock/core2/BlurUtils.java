/*
 * Makes a blurred, half-size copy of a bitmap with RenderScript's blur intrinsic. It looks in a
 * file cache first: a cached image under the given filename is returned as is. Otherwise the blur
 * is computed and saved under that name. The method returns null unless caching is requested and
 * the API level is 17 or higher, and any exception or out-of-memory error also gives null.
 */
package com.igaworks.adpopcorn.pluslock.core2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.igaworks.adpopcorn.pluslock.cache.ImageCache;

public class BlurUtils {

	public static Bitmap blurBitmap(Context context, Bitmap src, int color,
			float radius, int quality, double kitkatRatioMl, double kitkatRatioPo,
			String filename, boolean storeCache) {

		try {

			if (storeCache && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

				// The cache lookup bounds grow with the two ratios; with both at 1.0 they are 720
				// and 1230.
				Bitmap cachedBitmap = ImageCache.decodeCachedBitmap(filename,
						(int) (480 * 1.5 * kitkatRatioMl),
						(int) (820 * 1.5 * kitkatRatioPo));

				if (cachedBitmap != null) {

					return cachedBitmap;

				} else {

					// Halving truncates, so a 1081x1921 source becomes 540x960 and the blur works
					// on about a quarter of the pixels.
					Bitmap blurSrc = Bitmap.createScaledBitmap(src,
							(int) (src.getWidth() * 0.50), (int) (src.getHeight() * 0.50),
							false);
					Bitmap scaledBm = blurSrc.copy(blurSrc.getConfig(), true);

					RenderScript rs = RenderScript.create(context);

					Allocation input = Allocation.createFromBitmap(rs,
							blurSrc, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
					Allocation output = Allocation.createTyped(rs,
							input.getType());

					ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs,
							Element.U8_4(rs));
					// ScriptIntrinsicBlur accepts radii above 0 up to 25; any other value throws,
					// and the catch below turns that into null.
					script.setRadius(radius);
					script.setInput(input);
					script.forEach(output);

					output.copyTo(scaledBm);
					input.destroy();
					output.destroy();
					script.destroy();
					rs.destroy();

					if (scaledBm != null) {

						ImageCache.saveBitmap(filename, scaledBm);
					}
					return scaledBm;
				}

			} else {

				return null;
			}

		} catch (Exception e) {

			e.printStackTrace();
			return null;

		} catch (OutOfMemoryError e) {

			e.printStackTrace();
			return null;
		}

	}
}
