/*
 * Gives every item in the edit activity's list a fixed 4-pixel gap on the left and right and none
 * above or below.
 */
package water.logue.brush.stroke;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class EditItemDecoration extends RecyclerView.ItemDecoration {

    final EditActivity activity;

    EditItemDecoration(EditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // These are raw pixel values and are not scaled by screen density.
        outRect.set(4, 0, 4, 0);
    }

}
