// Stand-in for the Tencent Cloud COS Android SDK (not served by Maven Central): only what com.im.core.manager.files
// (COSUploadManager, COSDownloadManager) calls. Transfers go over HTTP to the configured host (setHost), i.e. the
// stand-in server's /files/ store; PUT uploads, GET downloads, with progress and result callbacks.
package com.tencent.cos.xml.transfer;

public enum TransferState {
    WAITING, IN_PROGRESS, COMPLETED, FAILED
}
