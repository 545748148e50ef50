package water.logue.brush.stroke.util;

/**
 * Implements every LifecycleListener callback as a no-op, so subclasses override only the events
 * they need.
 */
public class LifecycleAdapter implements LifecycleListener {

    @Override
    public void onCreate(LifecycleActivity activity) {
    }

    @Override
    public void onDestroy(LifecycleActivity activity) {
    }

    @Override
    public void onStart(LifecycleActivity activity) {
    }

    @Override
    public void onStop(LifecycleActivity activity) {
    }
}
