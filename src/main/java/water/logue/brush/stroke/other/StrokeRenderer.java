package water.logue.brush.stroke.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Handler;

import java.nio.ByteBuffer;

/**
 * Splits a bitmap into tiles, records the changed tiles as history
 * steps and redraws them for undo and redo. A shared worker thread
 * stores the history.
 */
public class StrokeRenderer implements BrushEngine {

    //! Width and height of a tile in pixels.
    private static final int SIZE_BLOCK = 40;

    //! Undo/redo steps requested since the last confirmed position.
    int offset;

    //! Index of the current history step.
    int currentIndex;

    //! Index of the oldest kept history step.
    int firstIndex;

    //! Index of the newest history step.
    int lastIndex;

    private boolean[][] dirtyGrid;

    private int columns;

    private Canvas targetCanvas;

    private int rows;

    //! Worker thread shared by all instances.
    private static HistoryManager historyManager;

    //! Bitmap that tiles are captured from.
    private Bitmap sourceBitmap;

    //! Whether the canvas has no recorded history.
    boolean live;

    private final TaskHandler worker;

    private Bitmap tileBitmap;

    private final StrokeListener listener;

    private Paint paint;

    private Canvas tileCanvas;

    //! Receives the worker's results on the calling thread.
    private Handler handler = new StrokeHandler(this);

    private static final Bitmap fallbackBitmap = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? null : Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

    // Ctor
    // ---------------------------

    public StrokeRenderer(Context context, StrokeListener listener) {
        // Holds one tile. Edge tiles are still captured and redrawn at the full 40 x 40.
        tileBitmap = Bitmap.createBitmap(SIZE_BLOCK, SIZE_BLOCK, Bitmap.Config.ARGB_8888);
        tileCanvas = new Canvas(tileBitmap);
        paint = new Paint();
        // SRC replaces pixels instead of blending, so restored transparent areas overwrite what is
        // drawn there.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        live = true;
        this.listener = listener;
        // The first renderer starts the shared thread. The application context keeps the thread
        // from holding a shorter-lived context.
        if ( historyManager == null ) {
            historyManager = new HistoryManager(context.getApplicationContext(), null);
            historyManager.start();
        }
        // Work runs on the history thread's looper, and results return through handler.
        worker = new TaskHandler(handler, historyManager);
    }

    // Notify
    //---------------------------

    void notifyListener(int current, int future, int action, int mode) {
        if (listener != null) {
            listener.onChanged( current, future, action, mode );
        }
    }

    // Bitmap Redraw
    //---------------------------

    //! Draws the tiles of a history step onto the target canvas.

    void drawHistory(HistoryRange range) {
        if (tileBitmap == null || targetCanvas == null) {
            return;
        }
        // Tile ids are row-major, id = y * columns + x. With 10 columns, id 23 draws at (120, 80).
        for (PixelChunk item: range.getChunks()) {
            int index = item.getId();
            ByteBuffer pixels = item.getPixels();
            // Null pixels mean the tile has no stored content, so it is drawn as transparent.
            if (pixels == null) {
                tileBitmap.eraseColor(Color.TRANSPARENT);
            } else {
                // Copying reads from the buffer's position, so rewind before every redraw.
                pixels.rewind();
                tileBitmap.copyPixelsFromBuffer(pixels);
            }
            final int y = index / columns;
            final int x = index % columns;
            targetCanvas.drawBitmap(tileBitmap, SIZE_BLOCK * x, SIZE_BLOCK * y, paint);
        }
    }

    //! Copies the dirty tiles, or all tiles, of the source bitmap
    //! into the range.

    private void captureTiles(HistoryRange currentRange, boolean invalidate) {
        for (int y = 0; y < dirtyGrid.length; y++) {
            for (int x = 0; x < dirtyGrid[0].length; x++) {
                if (invalidate || dirtyGrid[y][x]) {
                    final int id = columns * y + x;
                    // The negative offset puts tile (x, y) at the tile bitmap's origin.
                    tileCanvas.drawBitmap(sourceBitmap, -SIZE_BLOCK * x,
                        -SIZE_BLOCK * y, paint);
                    // Each tile needs its own buffer because the range keeps it after the loop. A
                    // 40 x 40 ARGB_8888 tile takes 40 * 160 = 6400 bytes.
                    ByteBuffer pixels = ByteBuffer.allocateDirect(tileBitmap.getRowBytes()
                            * tileBitmap.getHeight());
                    tileBitmap.copyPixelsToBuffer(pixels);
                    currentRange.addChunk(id, pixels);
                }
            }
        }
    }

    // Dirty Tiles
    //---------------------------

    //! Marks the tiles touched by a rectangle as dirty.

    @Override
    public void markDirty(float minX, float minY, float maxX, float maxY) {
        // Requires attach first. For example, minX 35 and maxX 85 mark columns 0 to 2. Indexes
        // past the grid are clamped to its edges.
        int left = (int)Math.floor(minX) / SIZE_BLOCK;
        int right = (int)Math.ceil(maxX) / SIZE_BLOCK;
        int top = (int)Math.floor(minY) / SIZE_BLOCK;
        int bottom = (int)Math.ceil(maxY) / SIZE_BLOCK;
        if (left < 0) {
            left = 0;
        }
        if (right >= columns) {
            right = columns - 1;
        }
        if (bottom >= rows) {
            bottom = rows - 1;
        }
        if (top < 0) {
            top = 0;
        }
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                dirtyGrid[y][x] = true;
            }
        }
    }

    // Shift History
    //---------------------------

    //! Moves the history position by the given number of steps,
    //! if it stays between the first and the last step.

    @Override
    public void shift(int steps) {
        HistoryRange nextRange = new HistoryRange();
        // offset accumulates requests not yet confirmed by the worker. With current 5 and offset
        // -1 pending, another -1 targets step 3.
        final int putativeOffset = offset + steps;
        final int putativePosition = currentIndex + putativeOffset;
        if ((putativePosition < firstIndex) || (putativePosition > lastIndex)) {
            return;
        }
        nextRange.first = firstIndex;
        nextRange.current = currentIndex;
        nextRange.last = lastIndex;
        nextRange.steps = putativeOffset;
        offset = putativeOffset;
        // Posting a shift drops queued shifts, so only the newest total, carried in steps, is
        // applied.
        worker.post(TaskHandler.MESSAGE_SHIFT, nextRange, steps);
    }

    // Init
    //---------------------------

    /**
     * Binds the source bitmap and the canvas that history is
     * drawn on, and sizes the tile grid to the bitmap.
     */
    @Override
    public void attach(Context context, Bitmap tex, Canvas targetCanvas) {
        this.sourceBitmap = tex;
        this.targetCanvas = targetCanvas;
        // Rounds up, so a 100-pixel-wide bitmap has 3 columns.
        rows = (tex.getHeight() + SIZE_BLOCK - 1) / SIZE_BLOCK;
        columns = (tex.getWidth() + SIZE_BLOCK - 1) / SIZE_BLOCK;
        dirtyGrid = new boolean[rows][];
        for (int i = 0; i < dirtyGrid.length; i++) {
            dirtyGrid[i] = new boolean[columns];
        }
        // The worker needs the tile count to size each step's key array.
        worker.post(TaskHandler.MESSAGE_SIZE, null, (rows * columns));
    }

    // Commit
    //---------------------------

    //! Records the dirty tiles as a new history step, dropping the
    //! oldest steps beyond the limit.

    @Override
    public void commit() {
        HistoryRange nextRange = new HistoryRange();
        // Dirty marks stay set; clear() resets them.
        captureTiles(nextRange, false);
        // The range carries the indexes from before the commit. The worker drops redo steps when
        // current < last.
        nextRange.first = firstIndex;
        nextRange.current = currentIndex;
        nextRange.last = lastIndex;
        currentIndex++;
        lastIndex = currentIndex;
        // For example, with first 0 and last 21, overflow is 1 and first becomes 1. steps tells
        // the worker how many oldest steps to drop; a value of 0 or less drops none.
        int overflow = ((lastIndex - firstIndex) - HistoryManager.MAX_PAGES);
        if (overflow > 0) {
            firstIndex += overflow;
        }
        nextRange.steps = overflow;
        // A commit makes queued shifts stale, so the pending offset is discarded.
        offset = 0;
        notifyListener(currentIndex - firstIndex, 0, TaskHandler.MESSAGE_COMMIT, 0);
        live = false;
        worker.post(TaskHandler.MESSAGE_COMMIT, nextRange, 0);
    }

    //! Resets the history positions and starts a mode:
    //! 0 starts an empty history, 1 starts a history from the
    //! whole bitmap, 2 restores the stored history.

    @Override
    public void setMode(int mode) {
        // The indexes are reset before posting.
        HistoryRange nextRange = null;
        firstIndex = 0;
        currentIndex = 0;
        lastIndex = 0;
        offset = 0;
        switch (mode) {
            case 0: {
                live = true;
                notifyListener(firstIndex, currentIndex,
                        lastIndex, mode);
                break;
            }
            case 1: {
                live = false;
                notifyListener(firstIndex, currentIndex,
                        lastIndex, mode);
                nextRange = new HistoryRange();
                // Captures every tile. current and last are -1 so the worker's increment makes the
                // first step index 0.
                captureTiles(nextRange, true);
                nextRange.first = 0;
                nextRange.current = -1;
                nextRange.last = -1;
                break;
            }
            case 2: {
                live = false;
                break;
            }
            default: {
                // Other modes carry no range.
                worker.post(TaskHandler.MESSAGE_MODE, null, mode);
                return;
            }
        }
        worker.post(TaskHandler.MESSAGE_MODE, nextRange, mode);
    }

    // Clear
    //---------------------------

    //! Clears the dirty marks of all tiles.

    @Override
    public void clear() {
        final int height = dirtyGrid.length;
        for (int y = 0; y < height; y++) {
            // All rows have the same length, so row 0 gives the width.
            final int width = dirtyGrid[0].length;
            for (int x = 0; x < width; x++) {
                dirtyGrid[y][x] = false;
            }
        }
    }

}
