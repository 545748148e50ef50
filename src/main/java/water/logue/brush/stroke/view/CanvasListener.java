package water.logue.brush.stroke.view;

/**
 * State changes of a PaintView.
 */
public interface CanvasListener {
    public void onTaskFinished();
    public void onHistoryChanged(int undoCount, int redoCount);
}
