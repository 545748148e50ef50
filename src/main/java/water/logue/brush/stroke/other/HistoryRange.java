/*
 * Carries one history request to the worker and its result back: the renderer fills the indexes
 * and, for commits, the captured tiles, and the worker updates the indexes and adds the tiles to
 * draw.
 */
package water.logue.brush.stroke.other;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * One history request: the first, current and last history
 * indexes, a step count and the tiles that change.
 */
class HistoryRange {

    /**
     * Tiles to write for a commit, or tiles to draw for a shift or restore.
     */
    private final LinkedList<PixelChunk> chunks;

    int first;

    int current;

    int last;

    /**
     * For a commit, how many of the oldest steps to drop; for a shift, the offset from current to
     * the target step.
     */
    int steps;

    HistoryRange() {
        chunks = new LinkedList<PixelChunk>();
    }

    /**
     * Drops each chunk's buffer reference and empties the list; called on every path where the
     * range is dropped or finished with.
     */
    final void releaseChunks() {
        Iterator<PixelChunk> chunkIterator = chunks.iterator();
        while (chunkIterator.hasNext()) {
            PixelChunk chunk = chunkIterator.next();
            chunk.release();
        }
        chunks.clear();
    }

    final void addChunk(int id, ByteBuffer pixels) {
        chunks.add(new PixelChunk(id, pixels));
    }

    final LinkedList<PixelChunk> getChunks() {
        return chunks;
    }

    /**
     * True only with no tiles and all indexes 0; StrokeHandler sets the renderer's live flag from
     * it.
     */
    final boolean isIdle() {
        return chunks.isEmpty()
            && first == 0
            && current == 0
            && last == 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append( "f=" ).append(first)
            .append(", c=").append(current)
            .append( ", l=" ).append(last)
            .append(", m=").append(steps);
        return builder.toString();
    }

}
