package water.logue.brush.stroke.util;

import android.graphics.Bitmap;

/**
 * Receives a finished load: decoded bitmaps plus background file name, or an error code.
 */
public interface LoadCallback 
{
    public void onLoaded(Bitmap image, Bitmap background, boolean isBackground, String fileName);
    public void onError(int errorCode);
}
