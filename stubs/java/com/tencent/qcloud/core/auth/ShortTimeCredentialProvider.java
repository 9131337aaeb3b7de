// Stand-in for the Tencent Cloud COS Android SDK (not served by Maven Central): only what com.im.core.manager.files
// (COSUploadManager, COSDownloadManager) calls. Transfers go over HTTP to the configured host (setHost), i.e. the
// stand-in server's /files/ store; PUT uploads, GET downloads, with progress and result callbacks.
package com.tencent.qcloud.core.auth;

/** Holds the key pair; the stand-in server does not check signatures. */
public class ShortTimeCredentialProvider implements QCloudCredentialProvider {
    final String secretId;
    final String secretKey;
    final long duration;

    public ShortTimeCredentialProvider(String secretId, String secretKey, long duration) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.duration = duration;
    }
}
