// Stand-in for the nekocode RxLifecycle library (not served by Maven Central): binds an Observable to a page's
// lifecycle so that it is disposed when the given event arrives. Written from its caller, com.im.core.utils.IMBaseLoader.
package cn.nekocode.rxlifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.BehaviorSubject;

public class RxLifecycle {
    private final Observable<Integer> lifecycle;

    private RxLifecycle(Observable<Integer> lifecycle) {
        this.lifecycle = lifecycle;
    }

    /** Events of a stream that emits LifecycleEvent values. */
    public static RxLifecycle bind(Observable<Integer> lifecycle) {
        return new RxLifecycle(lifecycle);
    }

    /** Events of an Activity: DESTROY_VIEW and DESTROY are both sent when it is destroyed. */
    public static RxLifecycle bind(final Activity activity) {
        final BehaviorSubject<Integer> subject = BehaviorSubject.createDefault(LifecycleEvent.CREATE);
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
                if (a == activity) subject.onNext(LifecycleEvent.START);
            }

            public void onActivityResumed(Activity a) {
                if (a == activity) subject.onNext(LifecycleEvent.RESUME);
            }

            public void onActivityPaused(Activity a) {
                if (a == activity) subject.onNext(LifecycleEvent.PAUSE);
            }

            public void onActivityStopped(Activity a) {
                if (a == activity) subject.onNext(LifecycleEvent.STOP);
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    subject.onNext(LifecycleEvent.DESTROY_VIEW);
                    subject.onNext(LifecycleEvent.DESTROY);
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
        return new RxLifecycle(subject);
    }

    /** Ends the upstream (without an error) once the lifecycle emits the event. */
    public <T> ObservableTransformer<T, T> disposeObservableWhen(final int event) {
        return upstream -> upstream.takeUntil(lifecycle.filter(e -> e == event));
    }
}
