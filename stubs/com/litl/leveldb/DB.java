// Stand-in for the Android JNI LevelDB binding's database: hands each call on to the pure Java
// LevelDB (org.iq80.leveldb). Its errors come out as RuntimeExceptions.
package com.litl.leveldb;

import org.iq80.leveldb.Options;
import org.iq80.leveldb.ReadOptions;
import org.iq80.leveldb.Snapshot;
import org.iq80.leveldb.impl.Iq80DBFactory;

import java.io.File;
import java.io.IOException;

public class DB {

    private final File dir;
    private org.iq80.leveldb.DB db;

    public DB(File dir) {
        this.dir = dir;
    }

    public void open() {
        try {
            db = Iq80DBFactory.factory.open(dir, new Options().createIfMissing(true));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Closes the database and deletes every stored entry; open it again before further use.
     */
    public void destroy() {
        try {
            if (db != null) {
                db.close();
                db = null;
            }
            Iq80DBFactory.factory.destroy(dir, new Options());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] get(byte[] key) {
        return db.get(key);
    }

    public void write(WriteBatch batch) {
        org.iq80.leveldb.WriteBatch out = db.createWriteBatch();
        try {
            for (byte[][] op : batch.ops) {
                if (op[1] == null) {
                    out.delete(op[0]);
                } else {
                    out.put(op[0], op[1]);
                }
            }
            db.write(out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public Iterator iterator() {
        return iterator(null);
    }

    /**
     * Reads from the snapshot, or from the current state when it is null.
     */
    public Iterator iterator(Snapshot snapshot) {
        ReadOptions options = new ReadOptions();
        if (snapshot != null) {
            options.snapshot(snapshot);
        }
        return new Iterator(db.iterator(options));
    }
}
