/*
 * Shows an ImageView that tints its image, and any background drawable, while pressed and clears
 * both tints on release.
 */
package water.logue.brush.stroke.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that darkens its image and background while it is pressed.
 */
public class TintOnTouchImageView extends ImageView {

    private static final int PRESSED_TINT = 0x66000000;

    public TintOnTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        // Runs on each drawable state change, so the tint follows the pressed state on both press
        // and release. A null background is skipped.
        super.drawableStateChanged();
        Drawable background = getBackground();
        if (isPressed()) {
            // SRC_ATOP tints only where the drawable is already drawn, so transparent areas stay
            // clear.
            setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
            if (background != null) {
                background.setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            clearColorFilter();
            if (background != null) {
                background.clearColorFilter();
            }
        }
    }
}
