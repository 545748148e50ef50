/*
 * Activity that forwards create, start, stop and destroy to its registered listeners, each after
 * the matching super call and in registration order. Only listeners registered before an event is
 * dispatched receive it. A callback must not add or remove listeners, since the for-each over the
 * ArrayList would then throw ConcurrentModificationException.
 */
package water.logue.brush.stroke.util;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class LifecycleActivity extends Activity 
{
    private final ArrayList<LifecycleListener> listeners =
            new ArrayList<LifecycleListener>();

    public void addListener(LifecycleListener listener) {
        // Duplicates are detected with equals, so a listener registered twice is called once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (LifecycleListener listener : listeners) {
            listener.onCreate(this);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : listeners) {
            listener.onDestroy(this);
        }
    }

    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : listeners) {
            listener.onStart(this);
        }
    }

    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : listeners) {
            listener.onStop(this);
        }
    }
}
