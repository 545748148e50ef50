/*
 * Clears MainActivity's exitPending flag when it runs.
 */
package water.logue.brush.stroke;

class ResetFlagRunnable implements Runnable {

    final MainActivity activity;

    ResetFlagRunnable(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPending = false;
    }
}
