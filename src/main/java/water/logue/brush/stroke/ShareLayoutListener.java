/*
 * Sizes the share screen's photo preview once the layout has been measured. It records header and
 * footer sizes on the activity, works out the largest square that fits, and shows the bitmap. It
 * removes itself on the first call, so each registration runs only once.
 */
package water.logue.brush.stroke;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewTreeObserver;

class ShareLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ShareActivity activity;
    final Bitmap bitmap;

    ShareLayoutListener(ShareActivity activity, Bitmap bitmap) {
        super();
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // Unregistering first keeps later layout passes from running this sizing again.
        activity.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // height is ready
        activity.headerWidth = activity.headerLayout.getWidth();
        activity.headerHeight = activity.headerLayout.getHeight();

        Log.i("URI", "" + activity.headerHeight);
        activity.footerHeight = activity.footerLayout.getHeight();
        activity.footerWidth = activity.footerLayout.getWidth();
        Log.i("URI", "" + activity.footerHeight);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Free height is what the header and footer leave of the screen; for example, 1920 - 200 -
        // 300 = 1420.
        int freeHeight = screenHeight - activity.footerHeight - activity.headerHeight;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.i("URI", "height: " + freeHeight);
        Log.i("URI", screenWidth + ":" + screenHeight);

        // The preview is square, with a side equal to the smaller of screen width and free height,
        // capped by the bitmap's smaller dimension. For example, screen 1080, free height 1420 and
        // an 800x600 bitmap give a side of 600.
        if (screenWidth > freeHeight) {
            screenWidth = freeHeight;
        }
        if (width > height) {
            width = height;
        }
        if (width < screenWidth) {

            activity.photoView.getLayoutParams().width = width;
            activity.photoView.getLayoutParams().height = width;
        } else {

            activity.photoView.getLayoutParams().width = screenWidth;
            activity.photoView.getLayoutParams().height = screenWidth;
        }

        activity.photoView.setImageBitmap(bitmap);

    }
}
