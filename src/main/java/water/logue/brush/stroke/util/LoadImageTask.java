package water.logue.brush.stroke.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class LoadImageTask extends AsyncTask<Void, Void, Void> 
{
    private LoadCallback listener;
    private Bitmap image;
    private Bitmap background;
    private boolean isBackground;
    private final Context context;
    private final String source;
    private String fileName;
    /**
     * Stays 0 unless a step fails: 5 for background copy or read failures, 6 when decoding the
     * image runs out of memory.
     */
    private int errorCode;

    public LoadImageTask(Context context, String source, 
			  String fileName, LoadCallback callback) 
    {
        this.context = context;
        this.source = source;
        this.fileName = fileName;
        this.listener = callback;
    }

    private void finish(Void result) 
    {
        super.onPostExecute(result);
        // The && binds tighter than ||, so an error is reported when neither bitmap decoded or
        // when any error code was set; no bitmap and no code gives onError(0).
        if (background == null && image == null || errorCode != 0) 
        {
            listener.onError(errorCode);
        } else {
            // isBackground is reported true only when a background was decoded; an image loaded
            // without a background gives false.
            listener.onLoaded(image, background, isBackground && background != null, fileName);
        }
        // Clearing the fields drops the task's references once the callback has them.
        image = null;
        background = null;
    }

    @Override
    protected Void doInBackground(Void... params) 
    {
        if (source.startsWith(ContentResolver.SCHEME_CONTENT)) 
        {
            Uri uri = Uri.parse(source);
            String[] projection = new String[] {
                    MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.TITLE };

            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // When the row is missing, no field is set, so finish reports onError(0).
            if (!cursor.moveToFirst())
            {
            	    cursor.close();
            }
            else
            {
                String path = cursor.getString(0);
                String id = cursor.getString(1);
                cursor.close();
                // SaveImageTask appends b or a to the title when a background was saved. A title
                // without either suffix counts as a background here, but then no b file exists, so
                // finish reports false.
                isBackground = !id.endsWith("a");
                String cachePath = ImageStore.getCacheFile("f" + id);
                String backPath = ImageStore.getCacheFile("b" + id);
                try {
                    image = BitmapFactory.decodeFile(cachePath);
                    // decodeFile returns null for a missing cache file, so the MediaStore file at
                    // DATA is tried next.
                    if (image == null) {
                        image = BitmapFactory.decodeFile(path);
                    }
                }  catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // Out of memory sets the error but still lets the background step run.
                    errorCode = 6;
                }
                File file = new File(backPath);
                if (!file.exists()) {
                    // A null fileName tells the callback there is no background file.
                    fileName = null;
                }
                else 
                {
                    FileInputStream fIn = null;
                    try {
                        fIn = new FileInputStream(file);
                        // The background is copied into a private app file named fileName; MODE_PRIVATE
                        // replaces any existing file.
                        FileOutputStream outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                        try { 
                            // An empty background file copies 0 bytes and counts as an error, yet
                            // decoding is still attempted.
                            if (ImageStore.copyStream(fIn, outStream) <= 0)
                            {
                                fileName = null;
                                errorCode = 5;
                                Log.e("BrushStroke", "LoadBitmapFromUrl failed to copy background");
                            }
                            outStream.close();
                            // The copy read fIn to its end, so it is rewound before decoding.
                            fIn.getChannel().position(0);
                            FileDescriptor fd = fIn.getFD();
                            background = BitmapFactory.decodeFileDescriptor(fd);
                        } catch (IOException e) {
                        	    e.printStackTrace();
                        	    fileName = null;
                        	    errorCode = 5;
                        } finally {
                            AppUtils.closeSilently(outStream);
                            AppUtils.closeSilently(fIn);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        fileName = null;
                        errorCode = 5;
                        AppUtils.closeSilently(fIn);
                    }
                }
            }
        }
        else 
        {
            try { 
            	    FileInputStream fIn;
                // Reads the private file named by source as the background. A missing file is only
                // printed, so with no error code finish reports onError(0).
                fIn = context.openFileInput(source);
                background = BitmapFactory.decodeStream(fIn, null, null);
                if (fIn != null) {
                    try {
                        fIn.close();
                    } 
                    catch (IOException e) {
                        e.printStackTrace();
                        // A close failure sets error 5 even though the background decoded, so
                        // finish reports onError(5).
                        errorCode = 5;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) 
    {
        finish(result);
    }
}
