/*
 * Runs history work on its own looper thread, handling the tile count, new steps, undo and redo
 * shifts, batch closing and mode changes that TaskHandler queues. Memory holds one key array per
 * kept step; each slot names the LevelDB record holding that tile as of the last step that changed
 * it, and unchanged slots copy the previous step's key, so a step stores only its changed tiles.
 * Writes gather in one WriteBatch that pushFrame flushes, and the first, current and last indexes
 * go to shared preferences so mode 2 can rebuild the list from the stored keys. Results go back
 * through the handler only for messages that are not stale. MESSAGE_SIZE must be handled before
 * any step, since it sets the length of every key array.
 */
package water.logue.brush.stroke.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.litl.leveldb.DB;
import com.litl.leveldb.Iterator;
import com.litl.leveldb.WriteBatch;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Worker thread that stores the history tiles in LevelDB and the
 * history indexes in shared preferences. A single instance is
 * shared by all renderers.
 */
class HistoryManager extends HandlerThread {

    //! Maximum number of kept history steps.
    static final int MAX_PAGES = 20;

    //! Preference key of the first history index.
    private static final String KEY_FIRST = "first";

    //! Preference key of the current history index.
    private static final String KEY_CURRENT = "current";

    //! Preference key of the last history index.
    private static final String KEY_LAST = "last";

    //! Log tag.
    private static final String TAG = "BrushStroke";

    /**
     * One entry per kept step, at index step - first; a null entry is a step with no stored tiles,
     * read as all keys 0.
     */
    private final LinkedList<long[]> entries = new LinkedList<long[]>();

    private final SharedPreferences prefs;

    private DB database;

    private WriteBatch pendingWrites;

    /**
     * Eight-byte scratch buffer that packed keys are written into big-endian, so database key
     * order is step order and then tile order.
     */
    private ByteBuffer keyBuffer;

    /**
     * Tile count, rows times columns, taken from MESSAGE_SIZE; every key array has this length.
     */
    private int layerCount;

    private final Context context;

    private int getPref(String key) {
        return prefs.getInt( key, 0 );
    }

    /**
     * Decodes bytes 0 - 3 of a database key as a big-endian int, which is the step half of a
     * packed key.
     */
    private static int readFirstInt(byte[] key) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) + (key[i] & 0xff);
        }
        return value;
    }

    /**
     * Puts the step in the high 32 bits and the tile in the low 32, e.g. step 3, tile 5 gives
     * 0x0000000300000005; a key of 0 is read elsewhere as no stored tile.
     */
    private static long packKey(int step, int tile) {
        return (long) step << 32 | tile;
    }

    /**
     * Stores the indexes in the private "history" preferences file.
     */
    private HistoryManager(Context ctx) {
        super("HistoryManagerThread");
        context = ctx;
        prefs = context.getSharedPreferences("history", Context.MODE_PRIVATE);
    }

    HistoryManager(Context ctx, HistoryManager unused) {
        this(ctx);
    }

    /**
     * pushFrame calls this first, so puts left in the batch by a commit that went stale before its
     * flush are dropped, not written with the next one.
     */
    private void clearBatch() {
        if (pendingWrites == null) {
            // A close dropped the batch, so a new one is started.
            pendingWrites = new WriteBatch();
            return;
        }
        pendingWrites.clear();
    }

    private void savePointers(int first, int current, int last) {
        final SharedPreferences.Editor ed = prefs.edit();
        ed.putInt( KEY_FIRST, first );
        ed.putInt( KEY_CURRENT, current );
        ed.putInt( KEY_LAST, last );
        // SharedPreferences.Editor.apply exists only from API 9, so older systems write
        // synchronously with commit.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ) {
            ed.commit();
        } else {
            ed.apply();
        }
    }

    /**
     * Does nothing while no batch is open, which is the case after closeBatch until a batch is
     * started again.
     */
    private void deleteKey(long value) {
        byte[] key = keyBuffer.putLong(0, value).array();
        if (pendingWrites == null) {
            return;
        }
        pendingWrites.delete( ByteBuffer.wrap( key ) );
    }

    private void putChunk(long key, ByteBuffer chunk) {
        // The key is the packed long as 8 big-endian bytes, so keys sort by step and then tile;
        // getChunk, deleteKey, deleteAll and loadHistory use the same encoding.
        // Rewind so the whole tile is written.
        byte[] keyBytes = keyBuffer.putLong(0, key).array();
        chunk.rewind();
        pendingWrites.put(ByteBuffer.wrap(keyBytes), chunk);
    }

    void handleTask(Message message, TaskHandler handler) {
        boolean valid;
        switch (message.what) {
            case TaskHandler.MESSAGE_SIZE: {
                // arg2 carries rows * columns; the queue delivers this before any later commit,
                // shift or mode message from the same renderer.
                layerCount = message.arg2;
                break;
            }
            case TaskHandler.MESSAGE_COMMIT: {
                valid = pushFrame(message);
                if (valid) {
                    // Only commits that finish are passed back to the renderer's handler.
                    handler.forward(message);
                }
                // A stale commit is dropped, not applied as a shift.
                break;
            }
            case TaskHandler.MESSAGE_SHIFT: {
                valid = applyDiff(message);
                if (valid) {
                    handler.forward(message);
                } else {
                    // A stale shift also closes the batch; clearBatch or openDatabase start a new
                    // one before the next write.
                    closeBatch();
                }
                break;
            }
            case TaskHandler.MESSAGE_CLOSE: {
                closeBatch();
                break;
            }
            case TaskHandler.MESSAGE_MODE: {
                switch (message.arg2) {
                    // Empty history.
                    case 0: {
                        closeBatch();
                        // openDatabase here ensures database is non-null before destroy is called
                        // on it.
                        openDatabase();
                        database.destroy();
                        // destroy leaves the database closed, so it is opened anew.
                        database = null;
                        openDatabase();
                        resetAndSave(message);
                        break;
                    }
                    // History from the whole bitmap.
                    case 1: {
                        closeBatch();
                        openDatabase();
                        database.destroy();
                        // destroy leaves the database closed, so it is opened anew.
                        database = null;
                        openDatabase();
                        resetAndSave(message);
                        break;
                    }
                    // Restore the stored history.
                    case 2: {
                        closeBatch();
                        openDatabase();
                        // On success loadHistory has put the restored range, with the tiles of the
                        // current step, into message.obj.
                        valid = loadHistory(message);
                        if (!valid) {
                            // A failed restore still leaves one empty step in the list.
                            entries.addLast(null);
                        } else {
                            handler.forward(message);
                        }
                        break;
                    }
                    default: {
                        handler.forward(message);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Starts the list over; with a null message object pushFrame adds one empty step and saves 0,
     * 0, 0.
     */
    private void resetAndSave(Message message) {
        entries.clear();
        pushFrame(message);
    }

    private void saveState(HistoryRange nextRange) {
        savePointers(nextRange.first,
                nextRange.current,
                nextRange.last);
    }

    /**
     * Decodes bytes 4 - 7 of a database key as a big-endian int, the tile half of a packed key.
     */
    private static int readSecondInt(byte[] key) {
        int value = 0;
        for (int i = 4; i < 8; i++) {
            value = (value << 8) + (key[i] & 0xff);
        }
        return value;
    }

    private boolean applyDiff(Message message) {
        HistoryRange range = (HistoryRange)message.obj;
        // steps is the total offset from the position the renderer last confirmed, so a shift that
        // replaced queued ones still lands on the right step, e.g. first 0, current 3, steps -2
        // reads entries 3 and 1.
        int nextIndex = range.current + range.steps;
        long[] currentEntry = entries.get( range.current - range.first );
        long[] nextEntry = entries.get( nextIndex - range.first );
        for (int i = 0; i < layerCount; i++) {
            long currentShift = (currentEntry == null ? 0 : currentEntry[i]);
            long nextShift = (nextEntry == null ? 0 : nextEntry[i]);
            // Only tiles whose keys differ between the two steps are redrawn; a key of 0 gives a
            // null chunk, drawn transparent.
            if (currentShift != nextShift) {
                ByteBuffer chunk = null;
                if (TaskHandler.isStale(message)) {
                    range.releaseChunks();
                    return false;
                } else {
                    if (nextShift > 0) {
                        chunk = getChunk(nextShift);
                    }
                    range.addChunk(i, chunk);
                }
            }
        }
        // Adopts the target as current and saves it, so a later restore starts from the same step.
        range.current = nextIndex;
        saveState(range);
        return true;
    }

    private void deleteAll(long value) {
        // Every key from this one to the end of the store is deleted; with big-endian packed keys
        // that is every tile of every step from last + 1 on.
        byte[] from = keyBuffer.putLong(0, value).array();
        Iterator iterator = database.iterator(null);
        iterator.seek(from);
        while (iterator.isValid()) {
            pendingWrites.delete(ByteBuffer.wrap(iterator.getKey()));
            iterator.next();
        }
        iterator.close();
    }

    private boolean openDatabase() {
        if (database == null) {
            database = new DB(new File(context.getFilesDir(), "leveldb2"));
            database.open();
        }
        if (database == null) {
            return false;
        }
        // An open after closeBatch starts a new batch.
        if (pendingWrites == null) {
            pendingWrites = new WriteBatch();
        }
        // Gives each opened database a fresh scratch buffer for key encoding.
        keyBuffer = ByteBuffer.allocate(8);
        return true;
    }

    private ByteBuffer getChunk(long value) {
        byte[] key = keyBuffer.putLong(0, value).array();
        // Looks up the 8-byte key written by putChunk.
        return ByteBuffer.wrap(database.get(key));
    }

    /**
     * Closes and drops the batch, so writes have no batch until clearBatch or openDatabase make a
     * new one.
     */
    private void closeBatch() {
        if (database != null) {
        }
        if (pendingWrites != null) {
            pendingWrites.close();
            pendingWrites = null;
        }
    }

    private boolean loadHistory(Message message) {
        boolean loaded = false;
        int first;
        int current;
        int last;
        entries.clear();
        // Missing preferences read as 0.
        first = getPref(KEY_FIRST);
        current = getPref(KEY_CURRENT);
        last = getPref(KEY_LAST);
        HistoryRange nextRange = new HistoryRange();
        nextRange.first = first;
        nextRange.current = current;
        nextRange.last = last;
        // Replaces the null object from setMode(2), so the restored indexes and tiles reach
        // StrokeHandler through the same message.
        message.obj = nextRange;
        if (!TaskHandler.isStale(message)) {
            Iterator iterator = database.iterator();
            iterator.seekToFirst();
            long[] currentArray = null;
            while (iterator.isValid()) {
                byte[] input = iterator.getKey();
                int step = readFirstInt(input);
                int tile = readSecondInt(input);
                // When the history starts at 0 but the oldest stored step is later, index 0 is an
                // empty step, as mode 0 leaves it.
                if (first == 0
                        && step > 0
                        && entries.size() == 0 ) {
                    entries.add( null );
                }
                // A new entry opens for the first key found, or when a key's step lies past the
                // list's end; e.g. first 2 with keys of steps 2 and 3 makes entry 0 for step 2 and
                // entry 1 for step 3.
                if ( ( step <= first
                        && entries.size() == 0 )
                        || ( step > first
                        && entries.size() <= ( step - first ) ) ) { /* beyond current list */
                    long[] next = new long[ layerCount ];
                    if ( currentArray != null ) {
                        // Copies the previous step's keys, so tiles the new step never wrote keep
                        // pointing at older records, matching what pushFrame builds.
                        System.arraycopy(currentArray, 0, next, 0, currentArray
                                .length);
                    }
                    entries.add( next );
                    currentArray = next;
                }
                // A tile index beyond the current tile count stops the scan; the steps read so far
                // are kept.
                if (tile >= currentArray.length) {
                    Log.e(TAG, "Unfortunately some recent history was" +
                            " not saved 1. " + tile + "<" + currentArray.length);
                    break;
                }
                currentArray[tile] = packKey(step, tile);
                iterator.next();
            }
            iterator.close();
            if (entries.size() == 0) {
                return false;
            }
            // If the saved current step lies past the loaded steps, current and last both move to
            // the last loaded step, e.g. first 0, current 5 with 3 entries gives 2 and 2.
            if (entries.size() <= (current - first)) {
                current = (entries.size() + first) - 1;
                nextRange.current = current;
                nextRange.last = current;
                Log.e(TAG, "Unfortunately some recent history was" +
                        " not saved 2. " + entries.size() + " > " + (current - first));
            }
            long[] array = entries.get( current - first );
            // The current step is empty, so the restore succeeds with no tiles to draw.
            if ( array == null ) {
                return true;
            }
            for ( int m = 0; m < layerCount; m++ ) {
                if ( TaskHandler.isStale( message ) ) {
                    nextRange.releaseChunks();
                    entries.clear();
                    return false;
                }
                long tileKey = array[ m ];
                nextRange.addChunk(m, tileKey > 0 ? getChunk(tileKey) : null);
            }
            if (entries.size() != 0) {
                loaded = true;
            }
            return loaded;
        }
        return loaded;
    }

    /**
     * Writes all queued puts and deletes at once, then empties the batch for reuse.
     */
    private void flushBatch() {
        database.write(pendingWrites);
        pendingWrites.clear();
    }

    private boolean pushFrame(Message message) {
        HistoryRange currentRange;
        long[] currentEntry;
        currentRange = (HistoryRange) message.obj;
        currentEntry = null;
        if ( currentRange != null ) {
            clearBatch();
            // New work after an undo discards the redo steps: their entries leave the list and
            // their records leave the database.
            if ( currentRange.current < currentRange.last ) {
                for ( int i = currentRange.current; i < currentRange.last; i++ ) {
                    if ( entries.size() > 0 ) {
                        currentEntry = entries.removeLast();
                    }
                }
                currentRange.last = currentRange.current;
                deleteAll(packKey(currentRange.last + 1, 0));
            } else {
                // steps holds how many of the oldest steps the renderer dropped past MAX_PAGES;
                // each dropped step loses only records the next step no longer points to.
                for ( ; currentRange.steps-- > 0; ) {
                    if ( entries.size() <= 0 ) {
                        break;
                    }
                    long[] oldEntry = entries.getFirst();
                    if ( entries.size() <= 1 ) {
                        break;
                    }
                    long[] nextEntry = entries.get(1);
                    if ( oldEntry != null ) {
                        for ( int i = 0; i < nextEntry.length; i++ ) {
                            if ( oldEntry[ i ] != 0
                                    && oldEntry[ i ] != nextEntry[ i ] ) {
                                deleteKey(oldEntry[i]);
                            }
                        }
                    }
                    // The removed key array is reused for the new step and overwritten below.
                    currentEntry = entries.removeFirst();
                    currentRange.first++;
                }
            }
            if ( currentEntry == null ) {
                currentEntry = new long[ layerCount ];
            }
            if ( entries.size() > 0 ) {
                long[] previousEntry = entries.getLast();
                if ( previousEntry != null ) {
                    // The new step starts with the previous step's keys; captured tiles then
                    // replace their own slots.
                    System.arraycopy(previousEntry, 0, currentEntry, 0, currentEntry.length);
                }
            }
            entries.addLast(currentEntry);
            currentRange.last++;
            // The new step is both the current and the last step.
            currentRange.current = currentRange.last;
            for ( PixelChunk chunk : currentRange.getChunks() ) {
                int m = chunk.getId();
                // A newer conflicting post makes the commit stale; its buffers are released and
                // nothing is flushed, since clearBatch drops the leftovers on the next commit.
                if (TaskHandler.isStale(message)) {
                    currentRange.releaseChunks();
                    return false;
                } else {
                    long key = packKey(currentRange.current, m);
                    ByteBuffer pixels = chunk.getPixels();
                    putChunk(key, pixels);
                    currentEntry[m] = key;
                }
            }
            currentRange.releaseChunks();
            flushBatch();
            saveState(currentRange);
            return true;
        } else {
            entries.addLast(null);
            savePointers(0, 0, 0);
        }
        return true;
    }

}
