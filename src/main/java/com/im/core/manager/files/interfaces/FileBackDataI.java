package com.im.core.manager.files.interfaces;

/**
 * 文件上传、下载结果回调：onPostBack(地址或路径, 是否成功)，可选onProgress
 */
public interface FileBackDataI extends FileUploadListener {
}
