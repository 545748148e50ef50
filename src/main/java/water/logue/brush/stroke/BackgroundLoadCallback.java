/*
 * Completes a background image load started by BackgroundLoadRunnable. Either outcome lowers the
 * edit activity's pending count, and then the canvas background is set to the loaded bitmap or
 * cleared on error.
 */
package water.logue.brush.stroke;

import android.graphics.Bitmap;

import water.logue.brush.stroke.util.LoadCallback;

class BackgroundLoadCallback implements LoadCallback {

    final BackgroundLoadRunnable loader;

    BackgroundLoadCallback(BackgroundLoadRunnable loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void onError(int errorCode) {
        loader.activity.decrementPending();
        loader.activity.paintView.setDrawingBackgroundBitmap(null);
    }

    @Override
    public void onLoaded(Bitmap image, Bitmap background, boolean isBackground,
                         String fileName) {
        loader.activity.decrementPending();
        // Only the background bitmap is used; the image, isBackground and fileName arguments are
        // ignored.
        loader.activity.paintView.setDrawingBackgroundBitmap(background);
    }
}
