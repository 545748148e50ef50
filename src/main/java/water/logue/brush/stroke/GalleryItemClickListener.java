/*
 * Handles taps on gallery cells. Outside edit mode the tapped image opens in ShareActivity; inside
 * edit mode the tap flips that item's selection and redraws the grid.
 */
package water.logue.brush.stroke;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {

    final GalleryActivity activity;

    GalleryItemClickListener(GalleryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

        // The index is stored on the activity before either branch, so other activity code can
        // read the last tapped item.
        activity.selectedIndex = index;

        if (!activity.editMode) {
            Intent myIntent = new Intent(MainActivity.getInstance(), ShareActivity.class);
            myIntent.putExtra("FILE_NAME", activity.items.get(activity.selectedIndex).getPath());
            // Mark_Save is "0" for gallery opens, while ShareUriCallback passes "1" after a save.
            myIntent.putExtra("Mark_Save", "0");
            activity.startActivity(myIntent);
        } else {
            activity.items.get(activity.selectedIndex).setSelected(!activity.items.get(activity.selectedIndex).isSelected());
            // Invalidating the data set makes the grid rebuild its cells, so the check and overlay
            // reflect the new flag.
            activity.adapter.notifyDataSetInvalidated();
        }
    }
}
