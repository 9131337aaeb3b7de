// Stand-in for the Tencent Cloud COS Android SDK (not served by Maven Central): only what com.im.core.manager.files
// (COSUploadManager, COSDownloadManager) calls. Transfers go over HTTP to the configured host (setHost), i.e. the
// stand-in server's /files/ store; PUT uploads, GET downloads, with progress and result callbacks.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.util.concurrent.CountDownLatch;

/** A transfer that runs on its own thread once the result listener is set (listeners set before it are used). */
public abstract class COSXMLTask {
    final CosXmlRequest request;
    private volatile CosXmlProgressListener progressListener;
    private volatile CosXmlResultListener resultListener;
    private volatile TransferStateListener stateListener;
    private final CountDownLatch ready = new CountDownLatch(1);

    COSXMLTask(CosXmlRequest request) {
        this.request = request;
        Thread thread = new Thread(this::execute, "cos-transfer");
        thread.setDaemon(true);
        thread.start();
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
        ready.countDown();
    }

    public void setTransferStateListener(TransferStateListener listener) {
        stateListener = listener;
    }

    abstract CosXmlResult transfer() throws CosXmlClientException, CosXmlServiceException;

    void progress(long complete, long target) {
        CosXmlProgressListener listener = progressListener;
        if (listener != null) listener.onProgress(complete, target);
    }

    private void state(TransferState state) {
        TransferStateListener listener = stateListener;
        if (listener != null) listener.onStateChanged(state);
    }

    private void execute() {
        try {
            ready.await();
        } catch (InterruptedException e) {
            return;
        }
        state(TransferState.IN_PROGRESS);
        try {
            CosXmlResult result = transfer();
            state(TransferState.COMPLETED);
            resultListener.onSuccess(request, result);
        } catch (CosXmlClientException e) {
            state(TransferState.FAILED);
            resultListener.onFail(request, e, null);
        } catch (CosXmlServiceException e) {
            state(TransferState.FAILED);
            resultListener.onFail(request, null, e);
        }
    }
}
