/*
 * When run, removes any queued posts of this same runnable from the canvas view's message queue.
 */
package water.logue.brush.stroke;

class RemoveCallbackRunnable implements Runnable {

    final EditActivity activity;

    RemoveCallbackRunnable(EditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.paintView.removeCallbacks(this);
    }
}
