/*
 * Downloads an object from a Tencent COS bucket to a local file and reports progress and outcome
 * through a FileBackDataI callback. The constructor reads the stored cloud parameters once and
 * builds a CosXmlService from them. Each call to download wraps that service in a new
 * TransferManager, starts a download task and attaches progress, result and state listeners.
 * Progress becomes a whole percentage, success reports the joined local path, and failure reports
 * an empty string.
 */
package com.im.core.manager.files;

import android.net.Uri;

import com.im.core.entity.TencentCloudUploadParams;
import com.im.core.manager.IMManager;
import com.im.core.manager.UserSettingsManager;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.IMUtilsLog;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

public class COSDownloadManager {

    /**
     * Cloud settings captured once at construction, so later changes to the stored settings are
     * not seen by this instance; download takes the bucket from here.
     */
    TencentCloudUploadParams params;

    CosXmlService cosXmlService;

    public COSDownloadManager() {

        params = UserSettingsManager.getInstance().getTencentCloudUploadParams();

        CosXmlServiceConfig serviceConfig;

        // With no custom host, the endpoint comes from appid and region alone; otherwise the host
        // domain is parsed as a URI and set as the host, and appid and region are still supplied.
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
        // Signing credentials are built from the stored secret pair, and 300 is passed unchanged
        // as the provider's duration argument.
        QCloudCredentialProvider qCloudCredentialProvider = new ShortTimeCredentialProvider(
                params.secretId,
                params.secretKey,
                ms);
        cosXmlService = new CosXmlService(IMManager.getInstance().getImInterfaces().getApplication(), serviceConfig, qCloudCredentialProvider);
    }

    public void download(FileBackDataI backData, String cosPath, String savedDirPath, String savedFileName) {
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);

        COSXMLDownloadTask task = transferManager.download(IMManager.getInstance().getImInterfaces().getApplication(),
                params.bucket,
                cosPath,
                savedDirPath,
                savedFileName);

        task.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                // The division is done in float before truncation, so 512 of 2048 bytes gives 0.25
                // * 100 = 25.
                int progress = (int) (1.0F*complete/target*100);
                backData.onProgress(progress);
            }
        });

        task.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                COSXMLDownloadTask.COSXMLDownloadTaskResult downloadResult = (COSXMLDownloadTask.COSXMLDownloadTaskResult) result;
                // The reported path is rebuilt from the caller's arguments, not read from the
                // result: directory "/data/x" and name "a.jpg" give "/data/x/a.jpg".
                String fileUri = savedDirPath + "/" + savedFileName;
                backData.onPostBack(fileUri, true);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                // Client and service errors are not inspected; the callback only receives an empty
                // path and false.
                backData.onPostBack("", false);
            }
        });

        task.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
                // State changes are only logged and never reach the callback.
                IMUtilsLog.d("TEST", "Task state:" + state.name());
            }
        });
    }
}
