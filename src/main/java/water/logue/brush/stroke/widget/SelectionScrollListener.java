/*
 * Snaps a horizontal ScrollingSelectionView so the child covering its middle ends up centered once
 * scrolling stops, and on each scroll gives every visible child's offset from center to the
 * owner's ItemTransformer. It reads the owner's viewTransformer, scrollListener and getCenter, and
 * passes scroll events on to the scrollListener when one is set.
 */
package water.logue.brush.stroke.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Handles snapping to center on {@link RecyclerView#SCROLL_STATE_IDLE}
 */
class SelectionScrollListener extends RecyclerView.OnScrollListener {
    final ScrollingSelectionView owner;
    final ScrollingSelectionView selectionView;

    /**
     * Set from the moment a snap scroll starts until the idle state that scroll ends in, so that
     * idle is not snapped again; a drag clears it, and drag states are not passed to the client
     * listener.
     */
    private boolean snapping;

    SelectionScrollListener(ScrollingSelectionView owner) {
        this.owner = owner;
        this.selectionView = owner;
        snapping = false;
    }


    private View findCenteredChild(RecyclerView view) {
        int center = view.getWidth() / 2;

        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            // Only left and right edges are tested, so this fits a horizontal layout; the first
            // child whose span covers the middle point is returned.
            if(child.getLeft() < center && child.getRight() >= center) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                snapping = false;
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                if(snapping) {
                    // avoid recursion
                    snapping = false;
                } else {
                    View centeredChild = findCenteredChild(recyclerView);
                    if(centeredChild != null) {
                        int center = owner.getCenter();
                        // Scrolls so the child's left edge lands at center minus half its width:
                        // center 200, child left 180 and width 100 give 180 - 150 = 30.
                        recyclerView.smoothScrollBy(centeredChild.getLeft() - (center - centeredChild.getWidth()/2), 0);
                        snapping = true;
                    }
                }
                // The client hears the idle that starts a snap, but not the one that ends it, nor
                // an idle with no centered child.
                if(snapping) {
                    if(owner.scrollListener != null)
                        owner.scrollListener.onScrollStateChanged(recyclerView, newState);
                }
                break;
            default:
                if(owner.scrollListener != null)
                    owner.scrollListener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if(owner.viewTransformer != null) {
            int center = owner.getCenter();
            for(int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                int childWidth = child.getWidth();
                // Center 200 and a child at left 300 with width 100 give (300 + 50 - 200) / 100 =
                // 1.5 item widths to the right.
                float position = (child.getLeft() + childWidth / 2 - center)
                                    / (float) childWidth;
                owner.viewTransformer.transformItem(owner, child, position);
            }
        }

        if(owner.scrollListener != null) {
            owner.scrollListener.onScrolled(recyclerView, dx, dy);
        }
    }

}
