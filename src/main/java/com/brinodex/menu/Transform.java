/*
 * Picasso transformation that crops the centre square of a bitmap and draws it as an anti-aliased
 * circle on a new ARGB_8888 bitmap, leaving the corners transparent. The constructor ignores its
 * argument, and key() returns the same string for every instance, so all instances share cache
 * entries.
 */
package com.brinodex.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a (profile) picture to a circle.
 */
public class Transform implements Transformation {

	public Transform(Activity activity) {
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// Example: a 300x200 source gives size 200, x 50 and y 0, which cuts 50 pixels from each
		// side.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;

		Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
		// createBitmap can return the source itself when the crop covers all of it; recycling it
		// then would free the bitmap about to be drawn.
		if (squared != source) {
			source.recycle();
		}

		Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circle);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius, paint);

		// The circle holds its own pixels, so the square is freed after drawing; this also covers
		// the case where the square is the source.
		squared.recycle();
		return circle;
	}

	@Override
	public String key() {
		return "circle";
	}
}
