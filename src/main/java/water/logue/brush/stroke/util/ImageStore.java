/*
 * Static helpers that keep drawings in the external MediaStore image table and in a BrushStroke
 * folder on external storage. Each saved drawing is identified by its MediaStore title, which also
 * names two cache files under BrushStroke/data: "f"+title holds the thumbnail PNG and "b"+title a
 * copy of the background. saveImage and loadImage start the AsyncTasks that do the work. Those
 * tasks call back into the package-private helpers here for cache paths, stream copying, PNG
 * writing and MediaStore inserts.
 */
package water.logue.brush.stroke.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class ImageStore
{
    /**
     * Column order matters: insertImage reads index 1, the DATA file path.
     */
    private static final String[] projection = new String[] {
            BaseColumns._ID, MediaStore.MediaColumns.DATA };
    /**
     * External-storage MediaStore tables, shared with the save and delete tasks for queries and
     * change notification.
     */
    static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    static final Uri thumbnailUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;

    /**
     * Starts a SaveImageTask; as with any AsyncTask, execute must be called on the main thread,
     * and the callback runs there.
     */
    public static void saveImage(Context context, Bitmap image, Bitmap thumbnail,
                                 String backgroundPath, boolean isBackground, Uri oldUri, 
                                 SaveCallback callback)
    {
        new SaveImageTask(
		       context, image, thumbnail, backgroundPath, isBackground, oldUri, 
		       callback).execute();
    }

    public static void loadImage(Context context, String uri, 
				 String fileName, float width, float height, 
				 LoadCallback callback) 
    {
        if (uri.startsWith(ContentResolver.SCHEME_CONTENT) 
	          || uri.startsWith(ContentResolver.SCHEME_FILE)) 
	      {
            new LoadUriTask(context, Uri.parse(uri), fileName, width, height, 
			    callback).execute();
        } else {
            new LoadImageTask(context, uri, fileName, callback).execute();
        }
    }

    /**
     * Copies until read returns -1 and returns the byte count, 0 for an empty stream; 2500 bytes
     * arrive as reads of 1024, 1024 and 452. Neither stream is closed here.
     */
    static int copyStream(InputStream iStream, OutputStream oStream) 
	    throws IOException 
    {
        int totalBytes = 0;
        byte[] bytes = new byte[1024];
        int readBytes = -1;
        while ((readBytes = iStream.read(bytes)) != -1) {
            oStream.write(bytes, 0, readBytes);
            totalBytes += readBytes;
        }
        return totalBytes;
    }
    
    static final Uri insertImage(
        ContentResolver cr, Bitmap source, String oldFilePath,
        String title, String description, String mimeType) 
    {
        Uri newUri = null;
        if (source != null) 
        {
            // The platform insert writes the bitmap to a file it chooses and returns the new row's
            // content Uri as a string, or null on failure.
            String newImageUriStr = MediaStore.Images.Media.insertImage(cr, 
							   source, title, description);
            if (newImageUriStr != null) 
	          {
                Uri newImageUri = Uri.parse(newImageUriStr);
                long filesize = 0;
                Cursor newCursor = cr.query(newImageUri, projection, 
					    null, null, null);
                if (newCursor != null) 
		            {
                    if (newCursor.moveToFirst()) 
                    {
                        String newFilePath = newCursor.getString(1);
                        if (newFilePath != null) 
                        {
                            // move the file created by the media store to the requested path
                            File newFile = new File(newFilePath);
                            // The length is read before the rename so the SIZE column can be set;
                            // a failed rename is only logged.
                            filesize = newFile.length();
                            if (!newFile.renameTo(new File(oldFilePath))) {
                                Log.e("BrushStroke", 
				            "insertImageSimple rename fail");
                            }
                        }
                    }
                    newCursor.close();
                }

                // The row is pointed at oldFilePath. MIME type and size are added only when known,
                // so a size of 0 leaves SIZE as the insert set it.
                ContentValues values = new ContentValues();
                if (mimeType != null) {
                    values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                }
                values.put(MediaStore.Images.ImageColumns.DATA, oldFilePath);
                if (filesize > 0) {
                    values.put(MediaStore.Images.Media.SIZE, filesize);
                }
                cr.update(newImageUri, values, null, null);

                newUri = Uri.fromFile(new File(oldFilePath));
            }
        }
        return newUri;
    }
    
    /**
     * Returns the TITLE column (index 1) of the first row, which callers use as the cache-file id.
     * Returns null when the cursor is null or empty.
     */
    static String getDataPath(ContentResolver cr, Uri uri) {
        String finalPath = null;
        Cursor cursor = cr.query(uri, new String[] { MediaStore.MediaColumns.DATA,
        						    MediaStore.MediaColumns.TITLE}, 
					 null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                finalPath = cursor.getString(1);
            }
            cursor.close();
        }
        return finalPath;
    }
    
    /**
     * Current milliseconds followed by a random number from 0 to 99 padded to two digits; time
     * 12345 and random 7 give 1234507.
     */
    static String newUniqueId() 
    {
        long time = System.currentTimeMillis();
        int rand = new Random().nextInt(100);
        return Long.toString(time) + String.format("%02d", rand);
    }
    
    /**
     * When getCacheDir returns null, File treats the name as a path relative to the process
     * working directory.
     */
    static String getCacheFile(String name) 
    {
        return new File(getCacheDir(), name).getAbsolutePath();
    }

    static boolean copyFile(Context context, String sourcePath, String targetPath) 
    {
        // Copies in 1 KB chunks. Any exception returns false, and the finally block closes both
        // streams on every path.
        InputStream inStream = null;
        OutputStream outStream = null;
        try
        {
            inStream = new FileInputStream(sourcePath);
            outStream = new FileOutputStream(targetPath);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inStream.read(buf)) > 0) {
               outStream.write(buf, 0, len);
            }
            inStream.close();
            outStream.close();
            return true;
        } catch (Exception e) {
        } finally {
            AppUtils.closeSilently(inStream);
            AppUtils.closeSilently(outStream);
        }
        return false;
    }

    static void discard(Uri uri) {
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect. Returns false when the file cannot be
     * opened or the bitmap cannot be compressed.
     */
    static boolean writePng(Bitmap bitmap, String filePath)
    {
        boolean success;
        try {
            success = true;
            FileOutputStream fStream = new FileOutputStream(filePath);
            // A false return from compress marks failure. The stream is closed in both branches,
            // and a close error after a successful compress is only printed, so the result stays
            // true.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fStream)) {
                success = false;
                if (fStream != null) {
                    try {
                        fStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        success = false;
                    }
                } else {
                    success = false;
                }
            } else if (fStream != null) {
                try {
                    fStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Returns BrushStroke/data on external storage, creating it if needed. Returns null when
     * storage is unavailable or mkdir fails.
     */
    private static final File getCacheDir()
    {
        File storageDir = getAppStorageDir();
        if (storageDir != null)
        {
            File cacheDir = new File(storageDir, "data");
            if (cacheDir.exists() || (cacheDir.mkdir()))
            	    return cacheDir;
        }
        return null;
    }

    /**
     * Returns null unless external storage is mounted and the BrushStroke folder exists or can be
     * created. mkdir creates only that last folder.
     */
    final static File getAppStorageDir()
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            File basePath = Environment.getExternalStorageDirectory();
            File appStorageDir = new File(basePath, "BrushStroke");
            if (appStorageDir.exists() || appStorageDir.mkdir()) {
                return appStorageDir;
            }
        }
        return null;
    }

}
