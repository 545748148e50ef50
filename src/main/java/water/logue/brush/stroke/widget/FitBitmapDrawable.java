/*
 * Draws a bitmap scaled uniformly to cover its bounds and centered in them, so one axis fits the
 * bounds and the other overflows equally on both sides.
 */
package water.logue.brush.stroke.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FitBitmapDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG
			| Paint.DITHER_FLAG);
	private final Rect destRect = new Rect();
	private Bitmap bitmap;
	private float bitmapWidth;
	private float bitmapHeight;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap == null)
			return;

		float width = getBounds().width();
		float height = getBounds().height();

		// Using the larger ratio makes the bitmap cover the bounds: bounds 200x100 with a 100x100
		// bitmap give scale 2, a 200x200 image and destRect (0, -50, 200, 150).
		float scale = Math.max(width / bitmapWidth, height / bitmapHeight);
		int newWidth = (int) (bitmapWidth * scale);
		int newHeight = (int) (bitmapHeight * scale);

		destRect.set((int) ((width - newWidth) / 2),
				(int) ((height - newHeight) / 2),
				(int) ((width + newWidth) / 2),
				(int) ((height + newHeight) / 2));
		canvas.drawBitmap(bitmap, null, destRect, paint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setAlpha(int alpha) {
		// Redraws only when the alpha really changes.
		if (alpha != paint.getAlpha()) {
			paint.setAlpha(alpha);
			invalidateSelf();
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}
}
