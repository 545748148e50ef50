/*
 * Forwards a tap on a color row to the adapter's OnColorClickListener, passing the row's view.
 */
package water.logue.brush.stroke.a;

import android.view.View;

class ColorClickListener implements View.OnClickListener {
    final ColorAdapter adapter;

    ColorClickListener(ColorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onColorClick(v);
    }
}
