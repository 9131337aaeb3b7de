// Stand-in for the Tencent Cloud COS Android SDK (not served by Maven Central): only what com.im.core.manager.files
// (COSUploadManager, COSDownloadManager) calls. Transfers go over HTTP to the configured host (setHost), i.e. the
// stand-in server's /files/ store; PUT uploads, GET downloads, with progress and result callbacks.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

public class COSXMLDownloadTask extends COSXMLTask {
    private final String url;
    private final File target;

    public static class COSXMLDownloadTaskResult extends CosXmlResult {
    }

    COSXMLDownloadTask(String url, String bucket, String cosPath, String savedDirPath, String savedFileName) {
        super(new CosXmlRequest(bucket, cosPath));
        this.url = url;
        this.target = new File(savedDirPath, savedFileName);
    }

    @Override
    CosXmlResult transfer() throws CosXmlClientException, CosXmlServiceException {
        if (url == null) throw new CosXmlClientException("no host configured", null);
        // One unsigned GET always rewrites the file from its first byte, while the SDK signs its
        // requests and can resume a partial download. Progress gets total -1 when no length is
        // sent.
        try (Response response = TransferManager.HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new CosXmlServiceException(response.code(), response.message());
            long total = response.body().contentLength();
            target.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    progress(done, total);
                }
            }
            COSXMLDownloadTaskResult result = new COSXMLDownloadTaskResult();
            result.httpCode = response.code();
            result.httpMessage = response.message();
            result.accessUrl = url;
            return result;
        } catch (IOException e) {
            throw new CosXmlClientException(String.valueOf(e), e);
        }
    }
}
