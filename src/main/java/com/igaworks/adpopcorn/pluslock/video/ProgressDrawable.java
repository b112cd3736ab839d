/*
 * Draws a stroked arc whose sweep follows the Drawable level, so a ProgressBar can use it for its
 * progress. Each draw builds a sweep gradient of the colors around the arc's center.
 */
package com.igaworks.adpopcorn.pluslock.video;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

/**
 * A ring for a ProgressBar: the arc starts at the top and sweeps clockwise over the share of the
 * level (0..10000) that the bar sets, shaded from the first color to the last.
 */
public class ProgressDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Both colors are opaque black until setColors is called.
	 */
	private int[] colors = { 0xff000000, 0xff000000 };

	public ProgressDrawable() {
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setColors(int[] colors) {
		this.colors = colors;
		invalidateSelf();
	}

	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		// The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
		// line inside the bounds.
		float inset = paint.getStrokeWidth() / 2;
		RectF oval = new RectF(getBounds());
		oval.inset(inset, inset);
		// The shader is rebuilt on every draw, so new bounds or colors show without other steps.
		paint.setShader(new SweepGradient(oval.centerX(), oval.centerY(), colors, null));
		canvas.save();
		// Rotating by -90 degrees moves angle 0 from three o'clock to the top; the gradient turns
		// with it, so its seam sits where the arc begins.
		canvas.rotate(-90, oval.centerX(), oval.centerY());
		// Level 2500 sweeps 90 degrees, a quarter ring; level 10000 draws the full circle.
		canvas.drawArc(oval, 0, 360f * getLevel() / 10000f, false, paint);
		canvas.restore();
	}

	@Override
	protected boolean onLevelChange(int level) {
		invalidateSelf();
		// Returning true reports that the look changed with the level.
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
