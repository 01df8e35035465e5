/*
 * Draws the image clipped to the largest circle that fits the view, centred in it.
 */
package com.prisatix.custom_rounded_pic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 图片只画在圆内
 */
public class CircularImageOther extends ImageView {
	private Path path = new Path();

	public CircularImageOther(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		// For a 200 by 100 view, the circle is centred at (100, 50) with radius 50.
		path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
