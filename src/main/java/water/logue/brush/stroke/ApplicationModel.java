/*
 * Holds app-wide state on the Application object: a storage folder path under external storage and
 * a selection index starting at -1.
 */
package water.logue.brush.stroke;

import android.app.Application;
import android.os.Environment;

@SuppressWarnings("ALL")
public class ApplicationModel extends Application {
    public String storagePath = Environment.getExternalStorageDirectory() + "/BrushStroke";
    public int selectedIndex = -1;
}
