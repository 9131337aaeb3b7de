/*
 * Republishes this fragment's lifecycle callbacks as LifecycleEvent values on a subject, which
 * getLifecycleBehavior exposes so subscribers can end work at a chosen event.
 */
package com.im.core.utils;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.nekocode.rxlifecycle.LifecycleEvent;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * 无界面的Fragment，把所在页面的生命周期事件发给RxLifecycle
 */
public class BindingFragment extends Fragment {
    /**
     * A BehaviorSubject gives a late subscriber the latest event at once.
     */
    private final BehaviorSubject<Integer> lifecycleBehavior = BehaviorSubject.create();

    public Observable<Integer> getLifecycleBehavior() {
        return lifecycleBehavior;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleBehavior.onNext(LifecycleEvent.CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleBehavior.onNext(LifecycleEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleBehavior.onNext(LifecycleEvent.RESUME);
    }

    /**
     * Teardown events are sent before the super call, so subscribers react while the fragment is
     * still in its earlier state; startup events are sent after super.
     */
    @Override
    public void onPause() {
        lifecycleBehavior.onNext(LifecycleEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleBehavior.onNext(LifecycleEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleBehavior.onNext(LifecycleEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleBehavior.onNext(LifecycleEvent.DESTROY);
        super.onDestroy();
    }
}
