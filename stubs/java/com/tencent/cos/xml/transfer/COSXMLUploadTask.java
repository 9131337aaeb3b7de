// Stand-in for the Tencent Cloud COS Android SDK (not served by Maven Central): only what com.im.core.manager.files
// (COSUploadManager, COSDownloadManager) calls. Transfers go over HTTP to the configured host (setHost), i.e. the
// stand-in server's /files/ store; PUT uploads, GET downloads, with progress and result callbacks.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class COSXMLUploadTask extends COSXMLTask {
    private final String url;
    private final File file;

    COSXMLUploadTask(String url, String bucket, String cosPath, String srcPath) {
        super(new CosXmlRequest(bucket, cosPath));
        this.url = url;
        this.file = new File(srcPath);
    }

    @Override
    CosXmlResult transfer() throws CosXmlClientException, CosXmlServiceException {
        if (url == null) throw new CosXmlClientException("no host configured", null);
        if (!file.isFile()) throw new CosXmlClientException("not a file: " + file, null);
        final long total = file.length();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return total;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    long done = 0;
                    long n;
                    while ((n = source.read(sink.buffer(), 8192)) != -1) {
                        sink.flush();
                        done += n;
                        progress(done, total);
                    }
                }
            }
        };
        // The PUT carries no signature and sends the whole file in one request, unlike the COS
        // SDK, which signs each request with the provider's credentials and splits large files
        // into a multipart upload.
        try (Response response = TransferManager.HTTP.newCall(new Request.Builder().url(url).put(body).build()).execute()) {
            if (!response.isSuccessful()) throw new CosXmlServiceException(response.code(), response.message());
            CosXmlResult result = new CosXmlResult();
            result.httpCode = response.code();
            result.httpMessage = response.message();
            result.accessUrl = url;
            return result;
        } catch (IOException e) {
            throw new CosXmlClientException(String.valueOf(e), e);
        }
    }
}
