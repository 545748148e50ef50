/*
 * Reports a finished save with the saved image's Uri, or an error code.
 */
package water.logue.brush.stroke.util;

import android.net.Uri;

public interface SaveCallback 
{
    public void onSaved(Uri result);
    public void onError(int errorCode);
}
