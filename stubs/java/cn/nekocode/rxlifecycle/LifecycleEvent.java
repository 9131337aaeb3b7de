// Stand-in for the lifecycle event constants of the nekocode RxLifecycle library (not served by Maven Central):
// the events a bound page emits, used by com.im.core.utils.IMBaseLoader and BindingFragment.
package cn.nekocode.rxlifecycle;

public final class LifecycleEvent {
    public static final int CREATE = 0;
    public static final int START = 1;
    public static final int RESUME = 2;
    public static final int PAUSE = 3;
    public static final int STOP = 4;
    public static final int DESTROY_VIEW = 5;
    public static final int DESTROY = 6;

    private LifecycleEvent() {
    }
}
