package water.logue.brush.stroke.util;

/**
 * Callbacks a LifecycleActivity invokes after its own super call for create, start, stop and
 * destroy.
 */
public interface LifecycleListener {
    public void onCreate(LifecycleActivity activity);
    public void onDestroy(LifecycleActivity activity);
    public void onStart(LifecycleActivity activity);
    public void onStop(LifecycleActivity activity);
}
