package water.logue.brush.stroke.widget;

/**
 *  Runs the internal scroll callback without any scroll offset.
 */
class SnapRunnable implements Runnable {
    ScrollingSelectionView view;

    @Override
    public void run() {
        // view must be assigned before run. Zero deltas reapply item transforms and forward (0,0)
        // to the client listener.
        view.internalScrollListener.onScrolled(view, 0, 0);
    }
}
