/*
 * Runs as an IntentService that syncs chat expression data with the server and downloads its image
 * files. Each intent may first clear stored local paths, then a task syncs custom expressions when
 * connected and enabled. The same task refreshes expression packages at most once per 24 hours per
 * user, or otherwise downloads the static files already pending. Downloads are chained: when the
 * static loader completes, emoji are set and gif files start, and when the gif loader completes a
 * broadcast announces the finish.
 */
package com.im.kernel.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.im.core.common.ChatInit;
import com.im.core.entity.CustomExpressionsResult;
import com.im.core.entity.ExpressionEntity;
import com.im.core.entity.ExpressionGroupEntity;
import com.im.core.entity.ExpressionResult;
import com.im.core.entity.TencentCloudUploadParams;
import com.im.core.manager.IMManager;
import com.im.core.manager.UserSettingsManager;
import com.im.core.manager.database.ExpressionDbManager;
import com.im.core.manager.files.COSDownloadManager;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.files.FilePostDown;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.core.utils.SharedPreferencesUtils;
import com.im.kernel.comment.manage.ChatManager;
import com.im.kernel.manager.IMExpressionLoader;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Callable;

public class LoadExpressionService extends IntentService {
    private ExpressionDbManager dbManager;
    /**
     * Copied from the intent's extra on each intent; custom expressions are fetched only while it
     * is true.
     */
    private boolean isConnected = false;
    /**
     * Static-file loader, replaced on each downloadFiles call and kept so onDestroy can stop it.
     */
    private IMExpressionLoader loader;
    /**
     * Gif loader, replaced on each downloadGifFiles call and kept so onDestroy can stop it.
     */
    private IMExpressionLoader gifloader;

    public LoadExpressionService() {
        super("LoadExpressionServiceWorkerThread");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbManager = IMManager.getInstance().getExpressionDbManager();
        ChatManager.getInstance().setEmoji();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Both extras default to false when absent.
        boolean isRedownloadImage = intent.getBooleanExtra("isRedownloadImage", false);
        isConnected = intent.getBooleanExtra("isConnected", false);
        if (isRedownloadImage){
            IMManager.getInstance().getExpressionDbManager().clearLocalPath();
        }
        // The task's Boolean result is ignored; the plain IMBaseObserver is there so the
        // subscription runs the callable.
        IMBaseLoader.observe(Observable.fromCallable(getTask())).subscribe(new IMBaseObserver());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loader != null){
            loader.stop();
        }
        if (gifloader != null){
            gifloader.stop();
        }
    }

    private Callable<Boolean> getTask(){
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (isConnected){
                    if (ChatManager.getInstance().getImuiConfigs().isSupportCustomExpression()){
                        getCustomExpressions();
                    }
                }
                // When the refresh is due, checkExpression downloads after updating packages;
                // otherwise only files the database already lists as pending are fetched.
                if (needForUpdate()){
                    checkExpression();
                }else {
                    downloadFiles(dbManager.getAllExpressionNeedForDonload());
                }
                return true;
            }
        };
    }

    /**
     * True when more than 86,400,000 ms (24*60*60*1000, which fits in an int) have passed since
     * the stored time, so a refresh at 10:00 is next due after 10:00 the following day. A stored
     * time of 0 always triggers. The key includes the username, giving each user a separate
     * schedule.
     */
    private boolean needForUpdate(){
        SharedPreferencesUtils spu = new SharedPreferencesUtils(this);
        long updateTime = spu.PreferenceGetLong("updateExpressionTime-" + ChatInit.getImusername());
        return System.currentTimeMillis() - updateTime > 24 * 60 * 60 * 1000;
    }


    /**
     * 从网络动态获取最新的表情图片
     *
     */
    private void checkExpression() {
        ExpressionResult expressionResult = IMLoader.getChatEmoji();
        // Only ret_code 1 with non-null data changes settings or the timestamp; any other response
        // leaves the refresh due for the next run, and the notice is still sent.
        if (expressionResult != null && expressionResult.ret_code == 1){
            if (expressionResult.data != null){
                // show_emoji 1 stores true; any other value stores false, per user.
                if (expressionResult.data.show_emoji == 1){
                    SharedPreferencesUtils spu = new SharedPreferencesUtils(this);
                    spu.PreferenceSetBoolean("isShowIMExpressions-" + ChatInit.getImusername(), true);
                }else {
                    SharedPreferencesUtils spu = new SharedPreferencesUtils(this);
                    spu.PreferenceSetBoolean("isShowIMExpressions-" + ChatInit.getImusername(), false);
                }
                for (ExpressionGroupEntity group : expressionResult.data.packages) {
                    // Groups lacking a package id or version are skipped because insertDB looks up
                    // and compares by them.
                    if (group != null && !IMStringUtils.isNullOrEmpty(group.packageid) && !IMStringUtils.isNullOrEmpty(group.rv)) {
                        insertDB(group);
                    }
                }
                // Written only after the packages are processed, which restarts the 24-hour
                // window.
                SharedPreferencesUtils spu = new SharedPreferencesUtils(this);
                spu.PreferenceSetLong("updateExpressionTime-" + ChatInit.getImusername(), System.currentTimeMillis());
                downloadFiles(dbManager.getAllExpressionNeedForDonload());
            }
        }
        // Sent on every path through this method, in addition to the broadcast sent when the gif
        // loader completes.
        sendNotice();
    }

    /**
     * Reconciles local custom expressions with the server list by emojiuuid. For example, local {a
     * sort 1, b} against server [a sort 3, c] updates a's position, inserts c and deletes b. With
     * ret_code 1 but an empty or null list, group "101" is deleted; a failed response leaves local
     * data untouched.
     */
    private void getCustomExpressions(){
        CustomExpressionsResult result = IMLoader.getCustomEmoji();
        if (result != null && result.ret_code == 1){
            if (result != null && result.data != null && result.data.size() != 0) {
                HashMap<String, ExpressionEntity> localDatas = dbManager.getCustomExpressionsMap();
                for (ExpressionEntity entity : result.data){
                    if (localDatas.containsKey(entity.emojiuuid)){
                        // The position is updated only when the server sort is greater; an equal
                        // or lower server sort leaves the local row as it is.
                        if (localDatas.get(entity.emojiuuid).sort < entity.sort){
                            dbManager.updateCustomExpressionPosition(entity);
                        }
                        // Removing each matched key leaves localDatas holding only expressions the
                        // server no longer lists, which the loop below deletes.
                        localDatas.remove(entity.emojiuuid);
                    }else {
                        dbManager.inserCustomExpression(entity);
                    }
                }
                if (localDatas.size() > 0){
                    for (String key :localDatas.keySet()) {
                        dbManager.deleteCustomExpressions(key);
                    }
                }
            }else {
                dbManager.deleteExpressionGroup("101");
            }
        }
    }

    /**
     * 对表情数据进行处理
     * @param group
     */
    private void insertDB(ExpressionGroupEntity group) {
        // 删除表情包
        if (group.is_delete == 1) {
            dbManager.deleteExpressionGroup(group.packageid);
            // 更新和新增表情包
        } else {
            String localRv = dbManager.getExpressionGroupVersion(group.packageid);
            // Any difference, not only a newer version, triggers a full replace of group,
            // expressions and thumbnail. So local rv "3" against server rv "2" still reinstalls.
            if (IMStringUtils.isNullOrEmpty(localRv) || !localRv.equals(group.rv)) {
                dbManager.deleteExpressionGroup(group.packageid);
                dbManager.insertExpressionGroup(group);
                dbManager.insertExpressions(group.emoji_info);
                downloadGroupThumbnail(group);
            }
        }
    }

    /**
     * 下载表情包封面
     * @param group
     */
    private void downloadGroupThumbnail(final ExpressionGroupEntity group) {
        FileBackDataI backI = new FileBackDataI() {
            @Override
            public void onPostBack(String FilePath, boolean isSuccess) {
                // The thumbnail path is stored only on success; a failed download leaves the
                // group's thumbnail unchanged.
                if (isSuccess){
                    dbManager.updateExpressionGroupThumbnail(group.packageid, FilePath);
                }
            }
        };
        download(group.thumbnail, backI);
    }

    /**
     * 下载表情数据
     * @param list
     */
    private void downloadFiles(ArrayList<ExpressionEntity> list) {
        // On completion, emoji are set again and the gif pass starts with whatever the database
        // then reports as pending, so gif loading follows the static pass.
        loader = new IMExpressionLoader(new IMExpressionLoader.CallBack() {
            @Override
            public void onComplete() {
                ChatManager.getInstance().setEmoji();
                //下载完普通表情，再次是gif表情
                downloadGifFiles(dbManager.getAllExpressionGifNeedForDonload());
            }
        }, true);
        loader.load(list);
    }

    /**
     * 下载gif表情数据
     * @param list
     */
    private void downloadGifFiles(ArrayList<ExpressionEntity> list) {
        gifloader = new IMExpressionLoader(new IMExpressionLoader.CallBack() {
            @Override
            public void onComplete() {
                // The finish broadcast comes from the end of the gif pass, the last step of the
                // chain.
                sendNotice();
            }
        }, false);
        gifloader.load(list);
    }

    private void download(String url, FileBackDataI backI) {
        String downloadFolder = ChatFileCacheManager.getInstance().getExpressionDir();
        // Millisecond time plus a random UUID keeps names distinct even for downloads started in
        // the same millisecond.
        String downloadRemotFile = "im_expression_" + System.currentTimeMillis() + UUID.randomUUID().toString() + ".imexpression";
        TencentCloudUploadParams params = UserSettingsManager.getInstance().getTencentCloudUploadParams();
        if (url.startsWith("http://" + params.filesDomain)){
            String path = url.replace("http://" + params.filesDomain + "/", "");
            COSDownloadManager manager = new COSDownloadManager();
            manager.download(backI, path, downloadFolder, downloadRemotFile);
        }else {
            FilePostDown down = new FilePostDown(backI);
            down.execute(url, downloadFolder + File.separator + downloadRemotFile);
        }
    }

    /**
     * 发送广播，告诉chatcomment下载表情结束
     */
    private void sendNotice() {
        Intent intent = new Intent("com.solvivo.im.external.expression_finish");
        sendBroadcast(intent);
    }
}
