// Stand-in for the Android JNI LevelDB binding's write batch: keeps copies of the puts and
// deletes, in order, until DB.write applies them.
package com.litl.leveldb;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class WriteBatch {

    // Each op is {key, value}; a null value stands for a delete.
    final List<byte[][]> ops = new ArrayList<byte[][]>();

    public WriteBatch() {
    }

    public void put(ByteBuffer key, ByteBuffer value) {
        ops.add(new byte[][] { copy(key), copy(value) });
    }

    public void delete(ByteBuffer key) {
        ops.add(new byte[][] { copy(key), null });
    }

    public void clear() {
        ops.clear();
    }

    public void close() {
        ops.clear();
    }

    // Bytes from position to limit; the caller's buffer is left as it was.
    private static byte[] copy(ByteBuffer buffer) {
        ByteBuffer view = buffer.duplicate();
        byte[] bytes = new byte[view.remaining()];
        view.get(bytes);
        return bytes;
    }
}
