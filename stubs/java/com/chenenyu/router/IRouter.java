// Stand-in for chenenyu Router (com.chenenyu.router), which no registry serves: see Router.
package com.chenenyu.router;

import android.content.Context;
import android.content.Intent;

/** One navigation request built by Router.build(path). */
public interface IRouter {
    /** Adds an extra to the Intent that go() starts. */
    IRouter with(String key, Object value);

    /** Starts for a result when go() gets an Activity. */
    IRouter requestCode(int requestCode);

    /** The Intent that go() will start (flags set on it stay). */
    Intent getIntent(Object source);

    void go(Context context);
}
