package water.logue.brush.stroke;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to the given width in pixels, keeping the source's aspect ratio.
 */
class DefaultBitmapTransform implements BitmapTransform
{
    @Override
    public Bitmap transform(Bitmap bitmap, float width)
    {
        int height = Math.max(1, Math.round(width * bitmap.getHeight() / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, (int) width, height, true);
    }
}
