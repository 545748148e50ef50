package water.logue.brush.stroke;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

class OpacityListener implements org.adw.library.widgets.discreteseekbar.g {

    final EditActivity activity;

    OpacityListener(EditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a(DiscreteSeekBar seekBar) {
    }

    @Override
    public void a(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Value is divided by 100, e.g. 35 becomes 0.35; applied whether or not the user moved it.
        activity.setOpacity(value / 100f);
    }

    @Override
    public void b(DiscreteSeekBar seekBar) {
    }
}
