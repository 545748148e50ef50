/*
 * Queues history work on the worker's looper and discards superseded work. Each post takes the
 * next number of one sequence shared by all renderers, records it as the newest stamp of its type,
 * removes queued messages of the types it conflicts with, and sends the stamp in arg1. Results
 * forwarded back keep that stamp, so the worker and StrokeHandler judge staleness the same way.
 */
package water.logue.brush.stroke.other;

import android.os.Handler;
import android.os.Message;

class TaskHandler extends Handler {

    //! Mode change, the mode is in arg2.
    static final int MESSAGE_MODE = 0;

    //! New history step.
    static final int MESSAGE_COMMIT = 1;

    //! Undo or redo.
    static final int MESSAGE_SHIFT = 2;

    //! Drops the pending write batch.
    static final int MESSAGE_CLOSE = 3;

    //! Number of tiles, in arg2.
    static final int MESSAGE_SIZE = 4;

    /**
     * Newest stamp posted for each message type.
     */
    private static final int[] stamps = new int[5];

    private static int sequence = 0;

    //! conflicts[a][b]: posting a message of type a makes pending
    //! messages of type b stale.
    private static final boolean[][] conflicts = new boolean[5][];

    private final Handler target;

    static {
        for( int i = 0; i < conflicts.length; i++) {
            conflicts[i] = new boolean[5];
        }
        conflicts[MESSAGE_MODE][MESSAGE_MODE] = true;
        conflicts[MESSAGE_MODE][MESSAGE_COMMIT] = true;
        conflicts[MESSAGE_MODE][MESSAGE_SHIFT] = true;
        conflicts[MESSAGE_COMMIT][MESSAGE_SHIFT] = true;
        conflicts[MESSAGE_SHIFT][MESSAGE_SHIFT] = true;
        conflicts[MESSAGE_CLOSE][MESSAGE_SHIFT] = true;

    }

    private final HistoryManager historyManager;

    TaskHandler(Handler target, HistoryManager manager) {
        super(manager.getLooper());
        this.target = target;
        this.historyManager = manager;
    }

    private static int nextStamp(int type) {
        sequence++;
        stamps[type] = sequence;
        return sequence;
    }

    /**
     * e.g. a shift stamped 5 followed by a commit stamped 6: the commit removes queued shifts, and
     * a shift already running sees stamps[MESSAGE_COMMIT] = 6 > 5 and stops.
     */
    final void post(int type, Object range, int arg) {
        int stamp = nextStamp(type);
        for( int i = 0; i < conflicts.length; i++) {
            if (conflicts[type][i]) {
                removeMessages(i);
            }
        }
        Message.obtain( this, type, stamp, arg, range ).sendToTarget();
    }

    /**
     * Stale when any type that conflicts with this one has been posted since it was stamped.
     */
    static boolean isStale(Message message) {
        boolean stale = false;
        final int type = message.what;
        final int stamp = message.arg1;
        for( int i = 0; i < conflicts.length; i++) {
            if (conflicts[i][type] && stamps[i] > stamp) {
                stale = true;
                break;
            }
        }
        return stale;
    }

    /**
     * Copies the fields into a new message for the renderer's handler, keeping the stamp in arg1.
     */
    final void forward(Message message) {
        Message.obtain(target, message.what, message.arg1, message.arg2,
                message.obj).sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // Runs on the worker thread, so all database and preference work stays off the caller's
        // thread.
        historyManager.handleTask(message, this);
    }

}
