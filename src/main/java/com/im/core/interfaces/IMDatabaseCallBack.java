/*
 * Generic single-method callback that receives a database operation's typed result.
 */
package com.im.core.interfaces;

/**
 * 数据库操作结果回调
 */
public interface IMDatabaseCallBack<T> {
    void onResult(T result);
}
