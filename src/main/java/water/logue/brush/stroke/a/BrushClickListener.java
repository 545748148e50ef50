/*
 * Click handler for one brush row: on a tap it forwards the brush captured at bind time and the
 * tapped view to adapter.dispatchClick, which adds the adapter's mode.
 */
package water.logue.brush.stroke.a;

import android.view.View;

import water.logue.brush.stroke.b.Brush;

class BrushClickListener implements View.OnClickListener {
    final BrushAdapter owner;
    private final BrushAdapter adapter;
    private final Brush brush;
    private final BrushViewHolder holder;

    public BrushClickListener(BrushAdapter owner, BrushAdapter adapter, Brush brush, BrushViewHolder holder) {
        this.owner = owner;
        this.adapter = adapter;
        this.brush = brush;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        adapter.dispatchClick(brush, v);
    }
}
