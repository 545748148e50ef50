package water.logue.brush.stroke.view;

/**
 * Gestures of a PaintView: pinch zoom, long-press colour pick and tap. Coordinates are
 * view-relative.
 */
public interface EditGestureListener {
    public void onZoomStart(float scale);
    public void onZoom(float scale);
    public void onZoomEnd();
    public void onRefresh();
    public void onColorPickStart(float x, float y, int color);
    public void onColorPickMove(float x, float y, int color);
    public void onColorPickEnd();
    public boolean onTap();
}
