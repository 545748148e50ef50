/*
 * Lays out items exactly as a plain LinearLayoutManager does, and only stores the
 * ScrollingSelectionView passed to its constructor, with both fields holding that same view.
 */
package water.logue.brush.stroke.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout manager used by {@link ScrollingSelectionView}.
 */
class CenteredLayoutManager extends LinearLayoutManager {
    final ScrollingSelectionView owner;
    final ScrollingSelectionView selectionView;

    public CenteredLayoutManager(ScrollingSelectionView owner, Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.selectionView = owner;
        this.owner = owner;
    }
}
