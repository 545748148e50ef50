/*
 * Pairs a tile index, row * columns + column, with that tile's pixels; a null buffer is drawn as a
 * transparent tile.
 */
package water.logue.brush.stroke.other;

import java.nio.ByteBuffer;

/**
 * Pixels of one tile, with the tile's index.
 */
class PixelChunk {

    private int id;

    private ByteBuffer pixels;

    PixelChunk(int id, ByteBuffer pixels ) {
        this.id = id;
        this.pixels = pixels;
    }

    final void release() {
        pixels = null;
    }

    final ByteBuffer getPixels() {
        return pixels;
    }

    final int getId() {
        return id;
    }

}
