/*
 * Click listener for the edit activity whose onClick takes no action, so the view it is attached
 * to gets a listener with no effect.
 */
package water.logue.brush.stroke;

import android.view.View;

class NoopClickListener implements View.OnClickListener {

    final EditActivity activity;

    NoopClickListener(EditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Intentionally does nothing.
    }
}
