package water.logue.brush.stroke.other;

/**
 * Custom listener for observing changes to the process.
 */
public interface StrokeListener {

    /**
     * After shifts, current and future are the undo and redo step counts.
     */
    public void onChanged(int current, int future,
                          int action, int mode);

}
