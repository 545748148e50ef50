/*
 * Receives brush taps with the tapped view and the adapter's mode.
 */
package water.logue.brush.stroke.a;

import android.view.View;

import water.logue.brush.stroke.b.Brush;

public interface OnBrushClickListener {
    public void onBrushClick(View v, int mode, Brush brush);
}
