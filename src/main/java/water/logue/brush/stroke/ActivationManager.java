/*
 * Keeps one activation flag for the app. The flag is read from the activity's private preferences
 * when the instance is built and written back through setActivated. getInstance builds the
 * instance on the first call with whichever activity is passed, so later callers reuse that object
 * and its cached flag.
 */
package water.logue.brush.stroke;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;

public class ActivationManager {
    /**
     * These flags are computed once at class load from the running API level; for example, SDK 18
     * makes HONEYCOMB and JELLY_BEAN true but KITKAT false.
     */
    public static final boolean HONEYCOMB = Build.VERSION.SDK_INT >= 11;
    public static final boolean JELLY_BEAN = Build.VERSION.SDK_INT >= 16;
    public static final boolean KITKAT = Build.VERSION.SDK_INT >= 19;


    private static ActivationManager instance;
    private boolean activated = false;
    private String key = null;


    @SuppressLint("DefaultLocale")
    public ActivationManager(Activity activity) {
        SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
        activated = prefs.getBoolean("KEY_ACTIVATED", false);
    }

    public static ActivationManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new ActivationManager(activity);
        }
        return instance;
    }

    /**
     * The in-memory flag changes before the write, so isActivated reflects the new value at once.
     */
    public void setActivated(Activity activity, boolean activated) {
        this.activated = activated;
        SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KEY_ACTIVATED", activated);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    public boolean isActivated() {
        return activated;
    }

}
