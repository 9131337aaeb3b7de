package com.im.core.utils;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.nekocode.rxlifecycle.LifecycleEvent;

import io.reactivex.a.b.a_2;
import io.reactivex.i;

public class IMBaseLoader
{

	@SuppressWarnings("unchecked")
	public static <T> i<T> observe(i<T> observable)
	{
		return observable.b(io.reactivex.f.a_2.b()).c(io.reactivex.f.a_2.b()).a(a_2.a());
	}

	@SuppressWarnings("unchecked")
	public static <T> i<T> observe(i<T> observable, Activity context)
	{
		// With no Activity the chain is returned without lifecycle binding, so it runs until it
		// completes on its own.
		if (context == null)
		{
			return observable.b(io.reactivex.f.a_2.b()).c(io.reactivex.f.a_2.b()).a(a_2.a());
		}
		//绑定到Activity的生命周期，DESTROY_VIEW时解除
		return observable.b(io.reactivex.f.a_2.b()).c(io.reactivex.f.a_2.b()).a(a_2.a())
				.a(cn.nekocode.rxlifecycle.a_2.a(context).a(LifecycleEvent.DESTROY_VIEW));
	}


	@SuppressWarnings("unchecked")
	public static <T> i<T> observe(i<T> observable, Fragment fragment)
	{
		FragmentManager fm;
		if (fragment == null)
		{
			return observable.b(io.reactivex.f.a_2.b()).c(io.reactivex.f.a_2.b()).a(a_2.a());
		}

		// The child manager makes the binding fragment live and die with this fragment rather than
		// with its host activity.
		fm = fragment.getChildFragmentManager();

		//通过子FragmentManager绑定到Fragment的生命周期
		return observable.b(io.reactivex.f.a_2.b()).c(io.reactivex.f.a_2.b()).a(a_2.a())
				.a(bind(fm).a(LifecycleEvent.DESTROY_VIEW));
	}

	//查找或添加用于感知生命周期的BindingFragment
	public static cn.nekocode.rxlifecycle.a_2 bind(@NonNull FragmentManager fm)
	{
		// The tag keeps one binding fragment per manager. An existing one is reused, and a
		// detached one is reattached instead of adding a second.
		BindingFragment binder = (BindingFragment) fm.findFragmentByTag("_BINDING_FRAGMENT_");
		if (binder == null)
		{
			binder = new BindingFragment();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(binder, "_BINDING_FRAGMENT_");
			// commit() is scheduled, not run immediately, so the fragment is added on a later
			// main-thread pass.
			transaction.commit();
		} else if (binder.isDetached())
		{
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.attach(binder);
			transaction.commit();
		}
		return cn.nekocode.rxlifecycle.a_2.a(binder.getLifecycleBehavior());
	}

}
