/*
 * Forwards the brush-size seek bar to the edit activity as a fraction of its integer progress.
 */
package water.logue.brush.stroke;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

class BrushSizeListener implements DiscreteSeekBar.OnProgressChangeListener {

    final EditActivity activity;

    BrushSizeListener(EditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Progress is divided by 100, so 25 becomes 0.25; it is applied whether or not the user
        // made the change.
        activity.setBrushSize(value / 100f);
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
    }
}
