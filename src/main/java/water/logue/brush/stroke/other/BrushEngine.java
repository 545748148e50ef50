package water.logue.brush.stroke.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Records tile snapshots of a bitmap for undo and redo.
 */
public interface BrushEngine {

    /**
     * Bounds are in bitmap pixels. Every tile they touch is marked.
     */
    void markDirty(float left, float top,
                   float right, float bottom);

    /**
     * Number of steps to move; negative values undo.
     */
    void shift(int steps);

    void attach(Context context, Bitmap tex, Canvas targetCanvas);

    void commit();

    void setMode(int mode);

    void clear();

}
