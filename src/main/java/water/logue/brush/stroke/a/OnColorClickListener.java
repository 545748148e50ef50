/*
 * Receives color taps; the view is the tapped swatch row.
 */
package water.logue.brush.stroke.a;

import android.view.View;

public interface OnColorClickListener {
    public void onColorClick(View v);
}
