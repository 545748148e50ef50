package water.logue.brush.stroke.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the image behind a content or file Uri, scaled to fit the given width and height, and
 * hands it to the callback as the second bitmap. Error 5 means it could not be read, 6 that memory
 * ran out.
 */
class LoadUriTask extends AsyncTask<Void, Void, Bitmap>
{
    private final Context context;
    private final Uri uri;
    private final String fileName;
    private final float width;
    private final float height;
    private final LoadCallback listener;
    private int errorCode = 5;

    LoadUriTask(Context context, Uri uri, String fileName, float width, float height,
                LoadCallback callback)
    {
        this.context = context;
        this.uri = uri;
        this.fileName = fileName;
        this.width = width;
        this.height = height;
        this.listener = callback;
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException
    {
        InputStream stream = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            AppUtils.closeSilently(stream);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            // Fit inside width x height; a view not yet measured leaves the image at its size.
            float scale = (width > 0 && height > 0)
                    ? Math.min(width / options.outWidth, height / options.outHeight) : 1f;
            int sampleSize = 1;
            while (scale * sampleSize * 2 <= 1f) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = decode(options);
            if (bitmap == null) {
                return null;
            }
            int w = Math.max(1, Math.round(options.outWidth * scale * sampleSize));
            int h = Math.max(1, Math.round(options.outHeight * scale * sampleSize));
            return Bitmap.createScaledBitmap(bitmap, w, h, true);
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            errorCode = 6;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        if (result == null) {
            listener.onError(errorCode);
        } else {
            listener.onLoaded(null, result, false, fileName);
        }
    }
}
