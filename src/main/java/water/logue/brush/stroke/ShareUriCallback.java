/*
 * Receives the result of saving the edited image. A null uri removes the stored currentUri
 * preference; otherwise ShareActivity opens on the saved file with Mark_Save "1". Errors are
 * ignored.
 */
package water.logue.brush.stroke;

import android.content.Intent;
import android.net.Uri;

import water.logue.brush.stroke.util.SaveCallback;

class ShareUriCallback implements SaveCallback {

    final EditActivity activity;

    ShareUriCallback(EditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onError(int errorCode) {
        // Save the Failed
    }

    @Override
    public void onSaved(Uri uri) {
        // Save the Success
        if (uri == null) {
            // A null value removes the stored uri.
            activity.savePref("currentUri", null);
            return;
        } else {
            Intent myIntent = new Intent(MainActivity.getInstance(), ShareActivity.class);
            // Only the uri's path is passed, matching the file paths that gallery taps send.
            myIntent.putExtra("FILE_NAME", uri.getPath());
            myIntent.putExtra("Mark_Save", "1");
            activity.startActivity(myIntent);
        }
    }
}
