/*
 * Relays canvas events to the edit activity: a finished task lowers its pending count, and undo
 * and redo history counts refresh the undo and redo icons.
 */
package water.logue.brush.stroke;

import water.logue.brush.stroke.view.CanvasListener;

class EditViewCallback implements CanvasListener {

    final EditActivity activity;

    EditViewCallback(EditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onTaskFinished() {
        activity.decrementPending();
    }

    @Override
    public void onHistoryChanged(int undoCount, int redoCount) {
        activity.updateUndoRedoIcons(undoCount, redoCount);
    }
}
