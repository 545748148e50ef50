/*
 * Loads a background image for the edit canvas by posting itself to the canvas view's queue, sizes
 * it to the view, and hands the result to BackgroundLoadCallback.
 */
package water.logue.brush.stroke;

import water.logue.brush.stroke.util.ImageStore;

class BackgroundLoadRunnable implements Runnable {

    final EditActivity activity;
    private String path;

    BackgroundLoadRunnable(EditActivity activity) {
        super();
        this.activity = activity;
    }

    public void setBackgroundPath(String path) {
        // Removing the activity's queued imageLoader callback first means only the latest path is
        // loaded; a null path just cancels.
        activity.paintView.removeCallbacks(activity.imageLoader);
        this.path = path;
        if (path != null) {
            activity.paintView.post(this);
        }
    }

    @Override
    public void run() {
        // scheduleHide(200) raises the pending count before the load; the callback lowers it
        // again.
        activity.scheduleHide(200);
        // The target size is read from the canvas view when the runnable executes, not when the
        // path is set.
        ImageStore.loadImage(MainActivity.getInstance(), path, "background",
                activity.paintView.getWidth(), activity.paintView.getHeight(),
                new BackgroundLoadCallback(this));
    }
}
