/*
 * The constructor wraps the bitmap in a clamped shader on an anti-aliased paint. onBoundsChange
 * fits that shader to the bounds, and draw fills a circle with the same paint, so the picture only
 * lines up once bounds have been set. Alpha and colour filter changes go to that one paint and
 * trigger a redraw.
 */
package com.arenasportsclub;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap scaled to the bounds and clipped to a circle.
 */
public class RoundImage extends Drawable {

	private final Bitmap mBitmap;
	private final BitmapShader mShader;
	private final Paint mPaint;

	public RoundImage(Bitmap bitmap) {
		mBitmap = bitmap;
		mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setShader(mShader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		Matrix matrix = new Matrix();
		// Width and height scale separately, so a 200x100 bitmap in 100x100 bounds gets 0.5 by 1.0
		// and is squeezed rather than cropped.
		matrix.setScale((float) bounds.width() / mBitmap.getWidth(), (float) bounds.height() / mBitmap.getHeight());
		matrix.postTranslate(bounds.left, bounds.top);
		mShader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// The radius is half the shorter side, so 100x60 bounds give a centred circle of radius 30
		// showing the middle of the stretched bitmap.
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Pixels outside the circle stay transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
