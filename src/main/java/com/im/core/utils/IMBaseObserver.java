/*
 * An Observer whose callbacks do nothing except onError, which logs the error, so subclasses
 * override only what they need.
 */
package com.im.core.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 请求结果的默认观察者：子类只覆盖关心的回调，错误只记日志
 */
public class IMBaseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    /**
     * A subclass overriding onError without calling super loses this log line.
     */
    @Override
    public void onError(Throwable e) {
        IMUtilsLog.e("IMBaseObserver", "onError: " + e);
    }

    @Override
    public void onComplete() {
    }
}
