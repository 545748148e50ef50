/*
 * Forwards the opacity seek bar to the edit activity as a fraction of its integer progress.
 */
package water.logue.brush.stroke;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

class OpacityListener implements DiscreteSeekBar.OnProgressChangeListener {

    final EditActivity activity;

    OpacityListener(EditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Progress is divided by 100, so 80 becomes 0.8; it is applied whether or not the user
        // made the change.
        activity.setOpacity(value / 100f);
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
    }
}
