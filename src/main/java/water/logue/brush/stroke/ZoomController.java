/*
 * Handles canvas gesture events for the edit activity with two lazily created popups: a zoom
 * readout during pinch zoom, and a color preview that follows the finger during color picking. A
 * color pick must begin with onColorPickStart, which creates the preview and records the canvas
 * position in the window. Later moves reuse that position, and onColorPickEnd applies the
 * previewed color. Likewise, onZoomStart must come before onZoom or onZoomEnd, because only it
 * creates the zoom popup.
 */
package water.logue.brush.stroke;

import android.view.Gravity;

import water.logue.brush.stroke.view.EditGestureListener;
import water.logue.brush.stroke.widget.ColorPickerPopup;
import water.logue.brush.stroke.widget.SizedPopupWindow;
import water.logue.brush.stroke.widget.ZoomPopup;

class ZoomController implements EditGestureListener {

    final EditActivity activity;
    /**
     * Canvas position in the window, captured at pick start and added to touch coordinates to
     * place the popup.
     */
    private final int[] location;
    private int popupOffsetY;
    private SizedPopupWindow zoomPopup;
    private ColorPickerPopup previewPopup;

    ZoomController(EditActivity activity) {
        super();
        this.activity = activity;
        location = new int[2];
    }

    private void showPreview(int color, float x, float y) {
        previewPopup.setColor(color);
        // Centers the popup on the touch point; for example, touch x 300, popup width 100 and
        // canvas left 20 give 300 - 50 + 20 = 270.
        int offsetX = (int) x - previewPopup.getWidth() / 2 + location[0];
        int offsetY = (int) y - previewPopup.getHeight() / 2 + location[1];
        if (previewPopup.isShowing()) {
            // Passing -1 for width and height keeps the popup's size and only moves it.
            previewPopup.update(offsetX, offsetY, -1, -1);
        } else {
            previewPopup.showAtLocation(activity.paintView, Gravity.NO_GRAVITY,
                    offsetX, offsetY);
        }
    }

    @Override
    public void onRefresh() {
        activity.paintView.refresh();
    }

    @Override
    public void onZoom(float scale) {
        zoomPopup.updateValue(scale);
    }

    @Override
    public void onColorPickMove(float x, float y, int color) {
        showPreview(color, x, y);
    }

    @Override
    public void onZoomEnd() {
        zoomPopup.dismiss();
    }

    @Override
    public void onZoomStart(float scale) {
        // The popup and its vertical offset from the dimension resource are created only on the
        // first zoom.
        if (zoomPopup == null) {
            zoomPopup = new ZoomPopup(MainActivity.getInstance());
            popupOffsetY = activity.getResources().getDimensionPixelOffset(
                    R.dimen.zoomPopupOffsetY);
        }
        zoomPopup.updateValue(scale);
        zoomPopup.showAtLocation(activity.paintView, Gravity.TOP
                | Gravity.CENTER_HORIZONTAL, 0, popupOffsetY);
    }

    @Override
    public void onColorPickStart(float x, float y, int color) {
        if (previewPopup == null) {
            previewPopup = new ColorPickerPopup(MainActivity.getInstance());
        }
        // Get the view's location in the window for the first touch
        activity.paintView.getLocationInWindow(location);
        showPreview(color, x, y);
    }

    @Override
    public void onColorPickEnd() {
        previewPopup.dismiss();
        // The color is read after dismissing, so it is the last color shown in the preview.
        activity.applyColor(previewPopup.getColor());
    }

    @Override
    public boolean onTap() {
        activity.onCanvasTapped();
        return true;
    }
}
