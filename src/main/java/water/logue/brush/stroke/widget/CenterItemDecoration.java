package water.logue.brush.stroke.widget;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds spacing to first and last items so they can be snapped to center
 */
class CenterItemDecoration extends RecyclerView.ItemDecoration {
    final ScrollingSelectionView owner;
    final ScrollingSelectionView selectionView;

    CenterItemDecoration(ScrollingSelectionView owner) {
        this.owner = owner;
        this.selectionView = owner;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int itemPosition = parent.getChildAdapterPosition(view);
        switch (itemPosition) {
            case 0:
                // Half the parent width minus half the item width. A parent of 400 and an item of
                // 100 give 150, so the item's middle lands at the parent's middle.
                final int spacing = parent.getWidth() / 2 - view.getWidth() / 2;
                // When the layout is horizontal the spacing goes on the left, otherwise on the
                // top. The width is used in both cases.
                if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL)
                    outRect.left = spacing;
                else
                    outRect.top = spacing;
                break;
            default:
                // Only the item at state.getItemCount() - 1 gets trailing spacing. A single item at position
                // 0 takes only the leading branch.
                if (itemPosition == state.getItemCount() - 1) {
                    final int finalSpacing = parent.getWidth() / 2 - view.getWidth() / 2;
                    if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL)
                        outRect.right = finalSpacing;
                    else
                        outRect.bottom = finalSpacing;
                }
        }
    }
}
