/*
 * Package-private contract that turns a bitmap and a float width into a resulting bitmap.
 */
package water.logue.brush.stroke;

import android.graphics.Bitmap;

interface BitmapTransform
{
    Bitmap transform(Bitmap bitmap, float width);
}
