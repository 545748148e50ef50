/*
 * Deletes a saved drawing off the main thread: its MediaStore thumbnail rows, its two cache files
 * and its image row. The outcome then goes to a DeleteCallback on the main thread.
 * deleteThumbnails and deleteImage are static, so SaveImageTask calls them directly to remove a
 * replaced image before saving its successor.
 */
package water.logue.brush.stroke.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.BaseColumns;

import java.io.File;

class DeleteImageTask extends AsyncTask<Void, Void, Boolean> 
{
    private DeleteCallback listener;
    private ContentResolver resolver;
    private long imageId;

    DeleteImageTask(ContentResolver resolver, long imageId, DeleteCallback listener)
    {
        this.resolver = resolver;
        this.imageId = imageId;
        this.listener = listener;
    }
    
    /**
     * Queries thumbnail rows whose image_id equals the given id and passes each row's content Uri
     * to ImageStore.discard. A null cursor ends the method without any work.
     */
    static void deleteThumbnails(ContentResolver resolver, long imageId) 
    {
        SystemClock.elapsedRealtime(); // --- timing
        Cursor cursor = resolver.query(ImageStore.thumbnailUri, 
				            new String[] { BaseColumns._ID },
    					        "image_id=" + imageId, null, null);
        if (cursor == null) 
        {
            SystemClock.elapsedRealtime();
            return;
        }

        if (cursor.moveToFirst()) {
            do {
                long thumbnailId = cursor.getLong(0);
                Uri thumbnailUri = ContentUris
			.withAppendedId(ImageStore.thumbnailUri, thumbnailId);
                ImageStore.discard(thumbnailUri);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
    
    /**
     * The title returned by getDataPath is the id that names the cache files, so title 1234507b
     * removes data/f1234507b and data/b1234507b. With no matching row the title is null and the
     * names become fnull and bnull. Returns true when at least one row was deleted.
     */
    static boolean deleteImage(ContentResolver cr, Uri uri) {
        String path = ImageStore.getDataPath(cr, uri);
        String fDrawing = ImageStore.getCacheFile("f" + path);
        new File(fDrawing).delete();
        String bDrawing = ImageStore.getCacheFile("b" + path);
        new File(bDrawing).delete();
        return cr.delete(uri, null, null) > 0;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        deleteThumbnails(resolver, imageId);
        Uri uri = ContentUris.withAppendedId(ImageStore.imageUri, imageId);
        return deleteImage(resolver, uri);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // Observers of the thumbnail table are notified whether or not the delete succeeded.
        resolver.notifyChange(ImageStore.thumbnailUri, null);
        if (result) {
            listener.onDeleted(imageId);
        } else {
            listener.onDeleteFailed(imageId);
        }
    }
}
