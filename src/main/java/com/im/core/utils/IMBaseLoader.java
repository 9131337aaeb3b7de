/*
 * Applies one threading pattern to RxJava Observables: subscription and unsubscription run on the
 * io scheduler and results are delivered on the Android main thread. The Activity and Fragment
 * overloads also compose a lifecycle binding from RxLifecycle that disposes the stream at
 * DESTROY_VIEW. A null owner falls back to plain scheduling. For fragments, bind finds or adds a
 * headless BindingFragment in the fragment's child manager and builds the binding from its
 * lifecycle behavior.
 */
package com.im.core.utils;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.nekocode.rxlifecycle.LifecycleEvent;
import cn.nekocode.rxlifecycle.RxLifecycle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

public class IMBaseLoader
{

	@SuppressWarnings("unchecked")
	public static <T> Observable<T> observe(Observable<T> observable)
	{
		// No lifecycle binding is added, so the caller must dispose the subscription itself.
		return observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	@SuppressWarnings("unchecked")
	public static <T> Observable<T> observe(Observable<T> observable, Activity context)
	{
		if (context == null)
		{
			return observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
		}
		//绑定到Activity的生命周期，DESTROY_VIEW时解除
		return observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.compose(RxLifecycle.bind(context).<T>disposeObservableWhen(LifecycleEvent.DESTROY_VIEW));
	}


	@SuppressWarnings("unchecked")
	public static <T> Observable<T> observe(Observable<T> observable, Fragment fragment)
	{
		FragmentManager fm;
		if (fragment == null)
		{
			return observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
		}

		// Using the child manager places the binder under this fragment, so it follows this
		// fragment's lifecycle rather than the host activity's.
		fm = fragment.getChildFragmentManager();

		//通过子FragmentManager绑定到Fragment的生命周期
		return observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.compose(bind(fm).<T>disposeObservableWhen(LifecycleEvent.DESTROY_VIEW));
	}

	//查找或添加用于感知生命周期的BindingFragment
	public static RxLifecycle bind(@NonNull FragmentManager fm)
	{
		// The fixed tag lets repeated calls on one FragmentManager reuse a single binder instead
		// of adding one per observable.
		BindingFragment binder = (BindingFragment) fm.findFragmentByTag("_BINDING_FRAGMENT_");
		if (binder == null)
		{
			binder = new BindingFragment();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(binder, "_BINDING_FRAGMENT_");
			// commit() schedules the add instead of running it at once, so the binder joins the
			// manager on a later main-thread pass.
			transaction.commit();
		} else if (binder.isDetached())
		{
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.attach(binder);
			transaction.commit();
		}
		return RxLifecycle.bind(binder.getLifecycleBehavior());
	}

}
