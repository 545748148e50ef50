/*
 * Turns a long press on a gallery cell into the start of edit mode. It shows the done, delete and
 * toolbar controls, switches the adapter to selection mode, and toggles the pressed item.
 */
package water.logue.brush.stroke;

import android.view.View;
import android.widget.AdapterView;

class GalleryLongClickListener implements AdapterView.OnItemLongClickListener {

    final GalleryActivity activity;

    GalleryLongClickListener(GalleryActivity activity) {
        super();
        this.activity = activity;
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
        // Once edit mode is on, further long presses change nothing, but true is returned either
        // way so the press is consumed and no click follows.
        if (!activity.editMode) {
            activity.editMode = true;
            activity.doneButton.setVisibility(View.VISIBLE);
            activity.deleteButton.setVisibility(View.VISIBLE);
            activity.adapter.setSelectionMode(activity.editMode);
            activity.items.get(index).setSelected(!activity.items.get(index).isSelected());
            activity.adapter.notifyDataSetInvalidated();
            activity.toolBar.setVisibility(View.VISIBLE);
        }
        return true;
    }
}
