/*
 * Receives the worker's results on the thread that created the renderer, the thread whose looper
 * the no-argument Handler binds to. Stale results only release their tile buffers. A restore or a
 * shift draws the returned tiles, adopts the worker's indexes and tells the listener how many
 * steps lie behind and ahead of the current one.
 */
package water.logue.brush.stroke.other;

import android.os.Handler;
import android.os.Message;

class StrokeHandler extends Handler {

    final StrokeRenderer owner;

    StrokeHandler(StrokeRenderer owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        HistoryRange range = (HistoryRange)message.obj;
        if (TaskHandler.isStale(message)) {
            if (range != null) {
                range.releaseChunks();
            }
            return;
        }
        switch (message.what) {
            case TaskHandler.MESSAGE_MODE: {
                switch (message.arg2) {
                    // Restored history.
                    case 2: {
                        if (range != null) {
                            // Restored indexes already hold the final position, so any pending
                            // offset is cleared.
                            owner.offset = 0;
                            owner.drawHistory(range);
                            owner.firstIndex = range.first;
                            owner.currentIndex = range.current;
                            owner.lastIndex = range.last;
                            // An idle range, with no tiles and all indexes 0, means nothing was
                            // restored.
                            owner.live = range.isIdle();
                            owner.notifyListener(owner.currentIndex - owner.firstIndex, owner.lastIndex - owner.currentIndex,
                                    message.what, message.arg2);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            case TaskHandler.MESSAGE_SHIFT: {
                owner.drawHistory(range);
                owner.firstIndex = range.first;
                owner.currentIndex = range.current;
                owner.lastIndex = range.last;
                // range.current already includes the offset the shift carried, so the renderer's
                // pending offset returns to 0.
                owner.offset = 0;
                owner.notifyListener(owner.currentIndex - owner.firstIndex, owner.lastIndex - owner.currentIndex,
                        message.what, 0);
                break;
            }
        }
    }

}
