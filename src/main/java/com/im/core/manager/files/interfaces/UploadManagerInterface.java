/*
 * Contract for a blocking upload, implemented by UploadFilesManager.
 */
package com.im.core.manager.files.interfaces;

import java.io.File;

/**
 * 同步上传文件，返回文件地址，失败返回null
 */
public interface UploadManagerInterface {
    String uploadFile(File file);
}
