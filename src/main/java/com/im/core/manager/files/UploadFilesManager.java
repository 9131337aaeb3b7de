/*
 * Turns COSUploadManager's callback-based upload into a blocking call. The callback releases a
 * one-count latch, and the URL is read back from an AtomicReference. The method returns null on
 * failure, on timeout, or when the waiting thread is interrupted.
 */
package com.im.core.manager.files;

import com.im.core.manager.files.interfaces.FileUploadListener;
import com.im.core.manager.files.interfaces.UploadManagerInterface;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 默认的文件上传：经COSUploadManager上传并等待结果（须在后台线程调用）
 */
public class UploadFilesManager implements UploadManagerInterface {
    /** 等待上传结果的最长时间（秒） */
    private static final int TIMEOUT_SECONDS = 120;

    @Override
    public String uploadFile(File file) {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> url = new AtomicReference<>();
        new COSUploadManager().uploadFile(file.getAbsolutePath(), new FileUploadListener() {
            @Override
            public void onPostBack(String result, boolean isSucceed) {
                // Only a successful callback stores its result. The latch is released either way,
                // so a failure does not hold up the wait.
                if (isSucceed) {
                    url.set(result);
                }
                done.countDown();
            }
        });
        try {
            // await gives up after 120 seconds if no callback arrives. In that case url is still
            // unset and null is returned.
            done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers up the stack can still see the interruption.
            Thread.currentThread().interrupt();
        }
        return url.get();
    }
}
