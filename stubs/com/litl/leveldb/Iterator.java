// Stand-in for the Android JNI LevelDB binding's iterator: a cursor over the pure Java LevelDB's
// iterator, valid while it is on an entry.
package com.litl.leveldb;

import org.iq80.leveldb.DBIterator;

import java.io.IOException;
import java.util.Map;

public class Iterator {

    private final DBIterator it;
    private Map.Entry<byte[], byte[]> current;

    Iterator(DBIterator it) {
        this.it = it;
    }

    public void seekToFirst() {
        it.seekToFirst();
        next();
    }

    public void seek(byte[] key) {
        it.seek(key);
        next();
    }

    public boolean isValid() {
        return current != null;
    }

    public void next() {
        current = it.hasNext() ? it.next() : null;
    }

    public byte[] getKey() {
        return current.getKey();
    }

    public void close() {
        try {
            it.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
