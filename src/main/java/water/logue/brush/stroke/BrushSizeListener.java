package water.logue.brush.stroke;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

class BrushSizeListener implements org.adw.library.widgets.discreteseekbar.g {

    final EditActivity activity;

    BrushSizeListener(EditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a(DiscreteSeekBar seekBar) {
    }

    @Override
    public void a(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Value is divided by 100, e.g. 50 becomes 0.5; programmatic changes apply too.
        activity.setBrushSize(value / 100f);
    }

    @Override
    public void b(DiscreteSeekBar seekBar) {
    }
}
