// Stand-in for the Tencent Cloud COS Android SDK (not served by Maven Central): only what com.im.core.manager.files
// (COSUploadManager, COSDownloadManager) calls. Transfers go over HTTP to the configured host (setHost), i.e. the
// stand-in server's /files/ store; PUT uploads, GET downloads, with progress and result callbacks.
package com.tencent.cos.xml.transfer;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;

import okhttp3.OkHttpClient;

public class TransferManager {
    static final OkHttpClient HTTP = new OkHttpClient();
    private final CosXmlService service;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return new COSXMLUploadTask(service.objectUrl(bucket, cosPath), bucket, cosPath, srcPath);
    }

    public COSXMLDownloadTask download(Context context, String bucket, String cosPath, String savedDirPath, String savedFileName) {
        return new COSXMLDownloadTask(service.objectUrl(bucket, cosPath), bucket, cosPath, savedDirPath, savedFileName);
    }
}
