/*
 * Base for result callbacks, with empty onStart, onSuccess and onFailure hooks so that subclasses
 * override only the ones they need.
 */
package com.zalnelia.app.base.net;

public abstract class ResponseCallback<T> {
    public void onStart(){}

    public void onSuccess(T response){}

    public void onFailure(String errorMsg){}
}
