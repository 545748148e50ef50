/*
 * Scroll listener for an edit activity list. Its state-change callback takes no action, so
 * scrolling triggers nothing here.
 */
package water.logue.brush.stroke;

import android.support.v7.widget.RecyclerView;

class EditScrollListener extends RecyclerView.OnScrollListener {

    final EditActivity activity;

    EditScrollListener(EditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }
}
