package water.logue.brush.stroke.widget;

import android.view.View;

/**
 * Implement this to adjust item visuals based on distance from center.
 */
public interface ItemTransformer {
    /**
     *
     * @param selectionView The Scrolling View that owns the item.
     * @param item A visible item view
     * @param position Item's offset from the center, measured in item widths.
     *                 Previous item is -1 while subsequent is +1.
     */
    void transformItem(ScrollingSelectionView selectionView, View item, float position);
}
