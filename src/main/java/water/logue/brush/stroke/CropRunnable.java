/*
 * When run, saves the crop activity's croppedBitmap, reading the field at that moment rather than
 * at construction.
 */
package water.logue.brush.stroke;

class CropRunnable implements Runnable {

    final CropActivity activity;

    CropRunnable(CropActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.saveBitmap(activity.croppedBitmap);
    }
}
