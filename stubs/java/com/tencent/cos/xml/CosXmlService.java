// Stand-in for the Tencent Cloud COS Android SDK (not served by Maven Central): only what com.im.core.manager.files
// (COSUploadManager, COSDownloadManager) calls. Transfers go over HTTP to the configured host (setHost), i.e. the
// stand-in server's /files/ store; PUT uploads, GET downloads, with progress and result callbacks.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

public class CosXmlService {
    final CosXmlServiceConfig config;

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.config = config;
    }

    /** Object address: host/cosPath. Null when no host is set (the cloud itself is not reachable here). */
    public String objectUrl(String bucket, String cosPath) {
        if (config.host == null) return null;
        String host = config.host.toString();
        return (host.endsWith("/") ? host : host + "/") + cosPath;
    }
}
