/*
 * Saves a drawing off the main thread while a progress dialog is shown from onPreExecute to
 * onPostExecute. It fails early with code 1 for a null image and code 2 for unmounted storage. It
 * deletes any replaced image and builds a new id. The thumbnail is written to cache file "f"+id
 * and the background copied to "b"+id. Only when both succeed is the image inserted into
 * MediaStore, titled with the id and moved to BrushStroke/p<id>.jpg. The file Uri, or the error
 * code on failure, goes to the SaveCallback.
 */
package water.logue.brush.stroke.util;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;

import water.logue.brush.stroke.R;
import water.logue.brush.stroke.widget.MessageProgressDialog;

class SaveImageTask extends AsyncTask<Void, Void, Uri> 
{
    private Bitmap image;
    private Bitmap thumbnail;
    private boolean isBackground;
    private final Uri oldUri;
    private final Context context;
    private final String backgroundPath;
    private final SaveCallback listener;
    private Dialog progressDialog;
    /**
     * Stays 0 when a cache write fails, so that failure reaches the callback as onError(0).
     */
    private int errorCode = 0;

    SaveImageTask(Context context, Bitmap image, Bitmap thumbnail,
    			  String backgroundPath, boolean isBackground, 
    			  Uri oldUri, SaveCallback callback) 
    {
        this.context = context;
        this.image = image;
        this.thumbnail = thumbnail;
        this.backgroundPath = backgroundPath;
        this.isBackground = isBackground;
        this.listener = callback;
        this.oldUri = oldUri;
    }
    
    private void setErrorCode(int code) 
    {
        errorCode = code;
    }

    @Override
    protected Uri doInBackground(Void... params) 
    {
        Uri uri = null;
        if (image == null) 
        {
            setErrorCode(1);
            return uri;
        }

        String extStorState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(extStorState)) 
        {
            setErrorCode(2);
            return uri;
        }

        SystemClock.elapsedRealtime(); // --- timing
        if (oldUri != null) 
        {
            // ContentUris.parseId reads the last path segment as a number, so oldUri must end in a
            // numeric id.
            long id = ContentUris.parseId(oldUri);
            DeleteImageTask.deleteThumbnails(context.getContentResolver(), id);
            DeleteImageTask.deleteImage(context.getContentResolver(), oldUri);
        }

        SystemClock.elapsedRealtime();
        String newId = ImageStore.newUniqueId();
        if (backgroundPath != null) 
        {
            // The suffix records the background flag for LoadImageTask: id 1234507 with a
            // background flag becomes 1234507b, without it 1234507a.
            newId += (isBackground ? "b" : "a");
        }

        String cacheFile;
        boolean success = true;
        if (thumbnail != null) 
        {
            cacheFile = ImageStore.getCacheFile("f" + newId);
            success = ImageStore.writePng(thumbnail, cacheFile) && success;
            // The reference is dropped after writing; a failed write turns success false.
            thumbnail = null;
        } 

        SystemClock.elapsedRealtime();
        if (backgroundPath != null) {
            cacheFile = ImageStore.getCacheFile("b" + newId);
            success = ImageStore.copyFile(context, backgroundPath, cacheFile) && success;
        } 

        SystemClock.elapsedRealtime(); // --- timing
        // The MediaStore insert is skipped when either cache write failed, leaving uri null.
        if (success) 
        {
            String fileName = "p" + newId + ".jpg";
            File tmpFile = new File(ImageStore.getAppStorageDir(), fileName);
            String tmpPath = tmpFile.getAbsolutePath();
            uri = ImageStore.insertImage(context.getContentResolver(),
					     image, tmpPath, newId, "com.water.logue.brush.stroke", null);
        }

        SystemClock.elapsedRealtime();
        // The bitmap is recycled only on paths that reach here, so callers must not draw with it
        // after a save has started.
        image.recycle();
        image = null;
        return uri;
    }

    @Override
    protected void onPostExecute(Uri result) 
    {
        // The dialog created in onPreExecute is dismissed before the callback runs.
        progressDialog.dismiss();
        if (result == null) 
        {
            listener.onError(errorCode);
        }
        else 
        {
            listener.onSaved(result);
        }
    }

    @Override
    protected void onPreExecute() 
    {
        progressDialog = MessageProgressDialog.create(context, R.string.saving_image);
        progressDialog.show();
    }
}
