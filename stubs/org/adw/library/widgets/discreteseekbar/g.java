// Stand-in for the discrete seek bar library's progress listener.
package org.adw.library.widgets.discreteseekbar;

public interface g {
    void a(DiscreteSeekBar bar);

    void a(DiscreteSeekBar bar, int value, boolean fromUser);

    void b(DiscreteSeekBar bar);
}
