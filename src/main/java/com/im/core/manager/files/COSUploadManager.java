/*
 * Uploads a local file to a Tencent COS bucket and reports progress and a public URL through a
 * FileUploadListener. The constructor builds a CosXmlService from the stored cloud parameters in
 * the same way as the download side. uploadFile and uploadVideo share one flow and differ only in
 * which domain replaces the target host in the returned URL. Each call checks that the file
 * exists, creates a TransferManager, starts an upload keyed by the file's bare name, and maps
 * every outcome to onPostBack with either the rewritten URL and true or an empty string and false.
 */
package com.im.core.manager.files;

import android.net.Uri;
import android.text.TextUtils;

import com.im.core.entity.TencentCloudUploadParams;
import com.im.core.manager.IMManager;
import com.im.core.manager.UserSettingsManager;
import com.im.core.manager.files.interfaces.FileUploadListener;
import com.im.core.utils.IMStringUtils;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import java.io.File;
import java.net.HttpURLConnection;

public class COSUploadManager {

    /**
     * Supplies the bucket, the target host string and both public domains that are used when
     * result URLs are rewritten.
     */
    TencentCloudUploadParams params;

    CosXmlService cosXmlService;

    public COSUploadManager() {

        params = UserSettingsManager.getInstance().getTencentCloudUploadParams();

        CosXmlServiceConfig serviceConfig;

        if (IMStringUtils.isNullOrEmpty(params.hostDomain)) {
            serviceConfig = new CosXmlServiceConfig.Builder()
                    .setAppidAndRegion(params.appid, params.region)
                    .setDebuggable(true)
                    .builder();
        } else {
            serviceConfig = new CosXmlServiceConfig.Builder()
                    .setHost(Uri.parse(params.hostDomain))
                    .setAppidAndRegion(params.appid, params.region)
                    .setDebuggable(true)
                    .builder();
        }

        long ms = 300L;
        QCloudCredentialProvider qCloudCredentialProvider = new ShortTimeCredentialProvider(
                params.secretId,
                params.secretKey,
                ms);
        cosXmlService = new CosXmlService(IMManager.getInstance().getImInterfaces().getApplication(), serviceConfig, qCloudCredentialProvider);
    }

    /**
     * A missing file is reported synchronously, before any network work; every other result
     * arrives later through the listener.
     */
    public void uploadFile(String filePath, FileUploadListener mBackData) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                mBackData.onPostBack("", false);
                return;
            }

            TransferConfig transferConfig = new TransferConfig.Builder().build();
            TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);

            // Only the file name becomes the object key and the local directory is dropped:
            // "/sdcard/a/img.jpg" uploads as "img.jpg", so two files with the same name share one
            // key.
            String cosPath = file.getName();
            String srcPath = file.getAbsolutePath();

            COSXMLUploadTask task = transferManager.upload(params.bucket, cosPath, srcPath, null);
            task.setCosXmlProgressListener(new CosXmlProgressListener() {
                @Override
                public void onProgress(long complete, long target) {
                    // Same float percentage as the download path: 300 of 1200 bytes gives 25.
                    int progress = (int) (1.0F * complete / target * 100);
                    mBackData.onProgress(progress);
                }
            });

            task.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    // The success callback alone is not taken as success. The HTTP code must be
                    // 200, the message must not be "Failed" and an access URL must be present;
                    // otherwise the listener gets the failure form.
                    if (result.httpCode == HttpURLConnection.HTTP_OK
                            && !"Failed".equals(result.httpMessage)
                            && !TextUtils.isEmpty(result.accessUrl)) {
                        String returnUrl = result.accessUrl.replace(params.target, params.filesDomain);
                        mBackData.onPostBack(returnUrl, true);
                    } else {
                        mBackData.onPostBack("", false);
                    }
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                    mBackData.onPostBack("", false);
                }
            });
        } catch (Exception e) {
            // This catches failures while the task is being set up, such as starting the transfer;
            // exceptions thrown later inside the listener callbacks are outside this try.
            mBackData.onPostBack("", false);
        }
    }

    /**
     * Same flow as uploadFile; only the domain used in the URL rewrite differs.
     */
    public void uploadVideo(String filePath, FileUploadListener mBackData) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                mBackData.onPostBack("", false);
                return;
            }

            TransferConfig transferConfig = new TransferConfig.Builder().build();
            TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);

            String cosPath = file.getName();
            String srcPath = file.getAbsolutePath();

            COSXMLUploadTask task = transferManager.upload(params.bucket, cosPath, srcPath, null);
            task.setCosXmlProgressListener(new CosXmlProgressListener() {
                @Override
                public void onProgress(long complete, long target) {
                    int progress = (int) (1.0F * complete / target * 100);
                    mBackData.onProgress(progress);
                }
            });

            task.setCosXmlResultListener(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    if (result.httpCode == HttpURLConnection.HTTP_OK
                            && !"Failed".equals(result.httpMessage)
                            && !TextUtils.isEmpty(result.accessUrl)) {
                        // Rewrites to videoDomain instead of filesDomain, so video links and file
                        // links can point at different hosts.
                        String returnUrl = result.accessUrl.replace(params.target, params.videoDomain);
                        mBackData.onPostBack(returnUrl, true);
                    } else {
                        mBackData.onPostBack("", false);
                    }
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                    mBackData.onPostBack("", false);
                }
            });
        } catch (Exception e) {
            mBackData.onPostBack("", false);
        }
    }
}
