/*
 * Slides the two halves of each color swatch as the scrolling selector moves, and reports the
 * swatch nearest the center as the current color.
 */
package water.logue.brush.stroke;

import android.view.View;

import water.logue.brush.stroke.a.ColorViewHolder;
import water.logue.brush.stroke.widget.ItemTransformer;
import water.logue.brush.stroke.widget.ScrollingSelectionView;

class ColorItemTransformer implements ItemTransformer {

    final EditActivity activity;

    ColorItemTransformer(EditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void transformItem(ScrollingSelectionView parent, View itemView,
                              float position) {
        ColorViewHolder viewHolder = (ColorViewHolder) parent.getChildViewHolder(itemView);
        // Position is the item's distance from the center in item widths. Within one width, the
        // offset is width minus width times the absolute position; for example, width 100 at 0.25
        // gives 75, which is negated on the left.
        if (Math.abs(position) < 1.0f) {
            int offSet = (itemView.getWidth() - (int) (itemView.getWidth() * Math
                    .abs(position)));
            if (position < 0)
                offSet = -1 * offSet;

            viewHolder.topView.setTranslationX(offSet);
            viewHolder.bottomView.setTranslationX(offSet);
        } else {
            viewHolder.topView.setTranslationX(0);
            viewHolder.bottomView.setTranslationX(0);
        }
        // Any item within half a width of center notifies the activity, so the callback can fire
        // on every transform pass while an item stays there.
        if (Math.abs(position) <= 0.5f)
            activity.onColorChanged(viewHolder.color);
    }
}
