/*
 * onProgress has an empty default, so implementers need to provide only onPostBack.
 */
package com.im.core.manager.files.interfaces;

/**
 * 文件上传结果及进度回调
 */
public interface FileUploadListener {
    void onPostBack(String url, boolean isSucceed);

    default void onProgress(int progress) {
    }
}
