/*
 * Generic request callback: a typed result on success, a message string on failure.
 */
package com.im.core.interfaces;

/**
 * 网络请求结果回调
 */
public interface IMResultCallBack<T> {
    void onSucceed(T result);

    void onFailed(String message);
}
