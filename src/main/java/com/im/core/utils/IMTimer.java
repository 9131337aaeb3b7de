/*
 * Runs an IMTimerTask after a delay, once or repeatedly, using RxJava's interval operator with
 * delay and period counted in seconds, and delivers each tick on the Android main thread. schedule
 * and startTime both store their subscription in mDisposable, which cancel disposes, so cancel
 * stops only whichever of them subscribed last. startTime is a separate ten-to-zero countdown that
 * only logs.
 */
package com.im.core.utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.concurrent.TimeUnit;

public class IMTimer {

    /**
     * Last task passed to schedule; used only for the tag in the log lines from onSubscribe and
     * cancel.
     */
    IMTimerTask task;
    long tickCount = 0;

    Disposable mDisposable;

    public void schedule(IMTimerTask task, long delay) {
        schedule(task, delay, 0);
    }

    public void schedule(final IMTimerTask task, long delay, long period) {
        this.task = task;
        // task is assigned before this check, so schedule(null, ...) clears the field and a later
        // cancel skips its log line but still disposes mDisposable.
        if (this.task == null)
            return;

        // So schedule(task, 0) schedules nothing; a zero delay works only together with a non-zero
        // period.
        if (delay == 0 && period == 0)
            return;

        // With period 0 the task runs once; otherwise it runs every period until cancel.
        Observable.interval(delay, period, TimeUnit.SECONDS)
                .take(period == 0 ? 1L : Long.MAX_VALUE)  //输出最大值
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return aLong;  //输入类型Long
                    }
                })  //该操作将产生的结果数据进行统一
                .subscribeOn(Schedulers.io())  //在IO线程执行
                .observeOn(AndroidSchedulers.mainThread()) //回调到主线程更新UI
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        IMUtilsLog.e("IMTimer", "IMTimer=========onSubscribe===" + IMTimer.this.task.getTag());
                        // A new schedule or startTime call overwrites this reference, so an
                        // earlier subscription that is still running can no longer be cancelled
                        // through this object.
                        mDisposable = d;
                    }

                    // observeOn(mainThread) means onNext, and so task.run, executes on the Android
                    // main thread.
                    @Override
                    public void onNext(Long aLong) {
                        IMUtilsLog.e("IMTimer", "IMTimer=========onNext===" + task.getTag() + aLong);
                        // Reads the argument, so each subscription runs the task it was scheduled with.
                        task.run();
                    }

                    @Override
                    public void onError(Throwable e) {
                        IMUtilsLog.e("IMTimer", "IMTimer=========onError===" + task.getTag());
                    }

                    @Override
                    public void onComplete() {
                        IMUtilsLog.e("IMTimer", "IMTimer=========onComplete===" + task.getTag());
                    }
                });

    }

    public void startTime() {
        // Emits 0 to 10 once a second starting immediately; take(11) and the map turn these into
        // 10, 9, ..., 0, so about ten seconds pass before onComplete.
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(11L).map(new Function<Long, Long>() {
            @Override
            public Long apply(Long aLong) throws Exception {
                return 10L - aLong;  //aLong大小从0依次递增的
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                IMUtilsLog.e("IMTimer", "IMTimer=========onSubscribe===");
                mDisposable = d;
            }

            @Override
            public void onNext(Long value) {
                IMUtilsLog.e("IMTimer", "IMTimer=========onNext===" + value);
            }

            @Override
            public void onError(Throwable e) {
                IMUtilsLog.e("IMTimer", "IMTimer=========onError===");
            }

            @Override
            public void onComplete() {
                IMUtilsLog.e("IMTimer", "IMTimer=========onComplete===");
            }
        });
    }

    public void cancel() {
        if (task != null)
            IMUtilsLog.e("IMTimer", "IMTimer=========cancel===" + task.getTag());
        // After dispose no further onNext or onComplete is delivered; disposing an already
        // disposed subscription has no effect.
        if (mDisposable != null)
            mDisposable.dispose();
    }
}
