/*
 * Clips the usual ImageView drawing to a rounded rectangle the size of the view. When a border
 * color and a positive width were given, it strokes the border over the image, in the color for
 * the current drawable state.
 */
package com.igaworks.adpopcorn.pluslock.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView that draws its image inside rounded corners, with an optional border.
 */
public class RoundedImageView extends ImageView {

	private final float radius;
	private ColorStateList borderColor;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context, float radius) {
		super(context);
		this.radius = radius;
		// CENTER_CROP fills the rounded area completely, cropping the image rather than leaving
		// gaps at the corners.
		setScaleType(ScaleType.CENTER_CROP);
	}

	public RoundedImageView(Context context, int radius, ColorStateList borderColor, float borderWidth) {
		// The int radius is widened to float, and the one-argument constructor sets the scale
		// type.
		this(context, (float) radius);
		this.borderColor = borderColor;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF bounds = new RectF(0, 0, getWidth(), getHeight());
		Path clip = new Path();
		clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		canvas.save();
		// The clip is set before super.onDraw, so the image itself is cut at the corners; restore
		// lifts it before the border is drawn.
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (borderColor != null && borderPaint.getStrokeWidth() > 0) {
			// A half-width inset keeps the stroke inside the view: with width 4 the rectangle
			// shrinks by 2 on each side.
			float inset = borderPaint.getStrokeWidth() / 2;
			bounds.inset(inset, inset);
			// Picks the color for the current pressed or focused state, falling back to the
			// default color.
			borderPaint.setColor(borderColor.getColorForState(getDrawableState(), borderColor.getDefaultColor()));
			canvas.drawRoundRect(bounds, radius, radius, borderPaint);
		}
	}
}
