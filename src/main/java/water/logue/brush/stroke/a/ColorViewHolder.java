/*
 * Keeps the color bound to one page_color row, set by ColorAdapter.bindColor, along with the row's
 * top and bottom child views and a reference to the owning adapter.
 */
package water.logue.brush.stroke.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import water.logue.brush.stroke.R;

public class ColorViewHolder extends RecyclerView.ViewHolder {

    public int color;
    public View topView;
    public View bottomView;
    final ColorAdapter colorAdapter;
    final ColorAdapter adapter;

    public ColorViewHolder(ColorAdapter adapter, View v) {
        super(v);
        this.colorAdapter = adapter;
        this.adapter = adapter;
        topView = v.findViewById(R.id.top);
        bottomView = v.findViewById(R.id.bottom);
    }
}
