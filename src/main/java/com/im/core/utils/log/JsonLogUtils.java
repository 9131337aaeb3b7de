/*
 * Records client events as JSON log lines and ships zipped logs or databases for inspection. Each
 * write method fills a LogEntity with an about category, a logType and free-text fields;
 * writeJsonLog stamps it with local time and the signed-in username, serializes it with Gson and
 * adds it to the LogQueue created by init. The upload methods pack a folder into an AES-encrypted
 * zip, upload it with COSUploadManager and hand the result to sendLogFIleToIm, which submits the
 * returned URL through subMitLogOrDb and reports true or false. The clear methods delete old .txt
 * and .zip files through IMBaseLoader.
 */
package com.im.core.utils.log;

import android.content.Context;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import com.google.gson.Gson;
import com.im.core.common.ChatInit;
import com.im.core.entity.LogEntity;
import com.im.core.entity.SubmitLogResultInfo;
import com.im.core.interfaces.IMResultCallBack;
import com.im.core.manager.IMManager;
import com.im.core.manager.files.COSUploadManager;
import com.im.core.manager.files.ChatFileCacheManager;
import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.manager.request.ChatHttpApi;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMCoreUtils;
import com.im.core.utils.IMStringUtils;

import io.reactivex.Observable;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * 日志工具类
 */
public class JsonLogUtils {

    public static final int SENDMESSAGE_OK = 1;
    public static final int SENDMESSAGE_CLIENT_ERROR = 2;
    public static final int SENDMESSAGE_SOCKET_ERROR = 3;

    /**
     * Null until init runs; writeJsonLog dereferences it, so any write method called before init
     * throws NullPointerException.
     */
    private static LogQueue mLogQueue;

    /**
     * 不需要停止。跟随app一起死
     */
    public static void init() {
        // Each call replaces the queue with a newly started one; writes made after that go only to
        // the new queue.
        mLogQueue = new LogQueue();
        mLogQueue.start();
    }

    /**
     * 日志,发送消息的情况
     *
     * @param data       数据
     * @param sendResult 是否发送成功
     */
    public static void writeSendJson(String data, boolean sendResult, String backResult) {
        // Heartbeat frames are routed to writeHeartbeat, so backResult and sendResult are not
        // recorded for them; a null data throws NullPointerException.
        if (data.startsWith("ping:") || data.startsWith("pong:")) {
            writeHeartbeat(true, data);
        } else {
            LogEntity jsonData = new LogEntity();
            jsonData.about = "MESSAGE";
            jsonData.logType = "send";
            jsonData.message = data;
            jsonData.description = backResult;
            jsonData.result = sendResult ? "SUCCEED" : "FAILED";
            writeJsonLog(jsonData);
        }
    }

    /**
     * 日志,接收消息的情况
     *
     * @param data 数据
     */
    public static void writeReceiveJson(String data, String status) {
        if (data.startsWith("ping:") || data.startsWith("pong:")) {
            // Incoming ping or pong frames are logged as received heartbeats and status is
            // dropped.
            writeHeartbeat(false, data);
        } else {
            LogEntity jsonData = new LogEntity();
            jsonData.about = "MESSAGE";
            jsonData.logType = "receive";
            jsonData.message = data;
            jsonData.description = status;
            writeJsonLog(jsonData);
        }
    }

    public static void writeHeartbeat(boolean sendResult, String data) {
        LogEntity jsonData = new LogEntity();
        jsonData.about = "HEARTBEAT";
        // sendResult here selects direction, not success: true logs a sent heartbeat, false a
        // received one.
        jsonData.logType = sendResult ? "send" : "receive";
        jsonData.description = sendResult ? "发送心跳" : "收到心跳";
        jsonData.message = data;
        writeJsonLog(jsonData);
    }

    /**
     * 日志 记录拉取消息
     *
     * @param errreason
     */
    public static void writeMessagePullLog(String errreason) {
        LogEntity jsonData = new LogEntity();
        jsonData.about = "MESSAGE";
        jsonData.logType = "pull";
        jsonData.description = errreason;
        writeJsonLog(jsonData);
    }

    /**
     * 日志, 记录消息拉取进度
     *
     * @param errreason
     */
    public static void writeMessageProgressLog(String errreason) {
        LogEntity jsonData = new LogEntity();
        jsonData.about = "MESSAGE";
        jsonData.logType = "progress";
        jsonData.description = errreason;
        writeJsonLog(jsonData);
    }

    /**
     * 日志,记录数据库
     *
     * @param reason
     */
    public static void writeMessageDataBaseLog(String reason) {
        LogEntity jsonData = new LogEntity();
        jsonData.about = "MESSAGE";
        jsonData.logType = "datebase";
        jsonData.description = reason;
        writeJsonLog(jsonData);
    }

    /**
     * 日志,操作
     *
     * @param data 操作事项
     */
    public static void writeOperatorJson(String data, String errorInfo) {
        LogEntity jsonData = new LogEntity();
        jsonData.logType = "client";
        jsonData.about = "CLIENT";
        jsonData.description = data;
        jsonData.result = errorInfo;
        writeJsonLog(jsonData);
    }

    /**
     * 日志,异常
     *
     * @param data     数据
     * @param errorMsg 异常 描述
     */
    public static void writeExceptionJson(String data, Exception errorMsg) {
        StringWriter exceptionInfo = new StringWriter();
        PrintWriter pw = new PrintWriter(exceptionInfo);
        // The trace of errorMsg is written first, then the loop appends the trace of each cause in
        // turn; the whole text becomes result.
        errorMsg.printStackTrace(pw);
        Throwable cause = errorMsg.getCause();// 拿到根异常
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String result = exceptionInfo.toString();
        LogEntity jsonData = new LogEntity();
        jsonData.logType = "exception";
        jsonData.about = "EXCEPTION";
        jsonData.result = result;
        jsonData.description = data;
        writeJsonLog(jsonData);
    }

    /**
     * 请求
     *
     * @param url
     * @param data
     */
    public static void writeHttpJson(String url, String data) {
        LogEntity jsonData = new LogEntity();
        jsonData.logType = "request";
        jsonData.about = "REQUEST";
        jsonData.description = url;
        jsonData.result = data;
        writeJsonLog(jsonData);
    }

    /**
     * Socket 网络变化
     *
     * @param data
     */
    public static void writeSocketChangedJson(String data) {
        LogEntity jsonData = new LogEntity();
        jsonData.logType = "internet";
        jsonData.about = "SOCKET";
        jsonData.description = data;
        writeJsonLog(jsonData);
    }

    /**
     * Socket 心跳,逻辑处理
     *
     * @param data
     * @param description
     */
    public static void writeHeartbeat(String data, String description) {
        // In this overload the first argument goes to description and the second to message, and
        // logType is "internet" rather than send or receive.
        LogEntity jsonData = new LogEntity();
        jsonData.about = "HEARTBEAT";
        jsonData.logType = "internet";
        jsonData.description = data;
        jsonData.message = description;
        writeJsonLog(jsonData);
    }

    private static void writeJsonLog(LogEntity jsonData) {
        // A new SimpleDateFormat per call keeps concurrent callers from sharing one formatter; the
        // pattern gives millisecond precision in local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        String time = sdf.format(System.currentTimeMillis());
        jsonData.alogTime = time;
        jsonData.userName = ChatInit.getImusername();
        Gson gson = new Gson();
        String content = gson.toJson(jsonData,
                LogEntity.class);
        // No file I/O happens here; the line is only added to mLogQueue.
        mLogQueue.add(content);
    }


    /**
     * 加密日志压缩并上传到COS，上传成功后提交日志解密
     *
     * @param callBack
     */
    public static synchronized void encryptLogUpload(final IMResultCallBack<Boolean> callBack) {
        //删除以前的ZIP文件
        File file = new File(ChatFileCacheManager.getInstance().getImLogDir());
        // Removes every .zip directly in the log directory, so only the archive built below is
        // left there; subfolders are not touched, and a missing directory makes listFiles return
        // null, which is skipped.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(".zip")) {
                    f.delete();
                }
            }
        }
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateNow = format.format(time);

        final String origLogPath = ChatFileCacheManager.getInstance().getImLogDir() + "/messagelog";
        // The archive sits in the log directory, outside messagelog, so zipping messagelog never
        // includes the archive itself; the yyyyMMddHHmmss prefix gives each run a distinct name.
        final String logPath = ChatFileCacheManager.getInstance().getImLogDir() + "/" + dateNow + "_log.zip";
        File origLogFile = new File(origLogPath);
        //如果文件夹不存在则创建
        if (!origLogFile.exists()) {
            // Creating the folder gives zipFolder an existing source directory even when nothing
            // has been logged yet.
            origLogFile.mkdirs();
        }
        zipFolder(origLogFile.getAbsolutePath(), logPath, "ZIP_PASSWORD_PLACEHOLDER");
        // A missing zip is reported as a failed upload by uploadFile.
        COSUploadManager mCosUploadManager = new COSUploadManager();
        mCosUploadManager.uploadFile(logPath, new FileBackDataI() {
            @Override
            public void onPostBack(String backData, boolean isSuccess) {
                // A failed upload reports false to callBack; see sendLogFIleToIm.
                sendLogFIleToIm(backData, isSuccess, callBack);
            }
        });

        try {
            // Called whatever the upload outcome; a null getImInterfaces or any exception thrown
            // by it is caught and printed, so it never aborts this method.
            IMManager.getInstance().getImInterfaces().uploadLocalLogFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 加密DB文件压缩并上传到COS，上传成功后提交DB解密
     *
     * @param callBack
     */
    public static synchronized void encryptDbUpload(final IMResultCallBack<Boolean> callBack) {
        // Unlike the log upload, a null getImInterfaces here is not caught and throws
        // NullPointerException.
        Context context = IMManager.getInstance().getImInterfaces().getApplication();

        //删除以前的ZIP文件
        final String origDbPath = ChatFileCacheManager.getInstance().getImLogDir() + "/db";
        // Database archives are kept inside the db subfolder, which is created if missing and
        // cleared of older .zip files before the new one is made.
        File file = new File(origDbPath);
        //如果文件夹不存在则创建
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(".zip")) {
                    f.delete();
                }
            }
        }
        // The app's private databases directory, derived from the package name; its contents are
        // zipped into dbPath, which lies outside it.
        final String dbPathInData = "/data/data/" + context.getPackageName() + "/databases";
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateNow = format.format(time);
        final String dbPath = origDbPath + "/" + dateNow + "_db.zip";
        zipFolder(dbPathInData, dbPath, "ZIP_PASSWORD_PLACEHOLDER");
        COSUploadManager mCosUploadManager = new COSUploadManager();
        mCosUploadManager.uploadFile(dbPath, new FileBackDataI() {
            @Override
            public void onPostBack(String backData, boolean isSuccess) {
                sendLogFIleToIm(backData, isSuccess, callBack);
            }
        });
    }

    /**
     * 加密的数据上传后提交IM解密
     *
     * @param url
     * @param callBack
     */
    public static void sendLogFIleToIm(String url, boolean isSuccess, IMResultCallBack<Boolean> callBack) {
        // On failure nothing is submitted and callBack gets false. Otherwise callBack gets true
        // only when subMitLogOrDb returns 1, and it may be null.
        if (!isSuccess) {
            if (callBack != null) {
                callBack.onSucceed(false);
            }
            return;
        }

        // The blocking HTTP submit is wrapped in fromCallable and scheduled through
        // IMBaseLoader.observe; the callback runs from onNext.
        IMBaseLoader.observe(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // subMitLogOrDb returns 1 only when the submit succeeded, so the callback receives
                // true for 1 and false for 0.
                int status = subMitLogOrDb(url);
                return status == 1;
            }
        })).subscribe(new IMBaseObserver<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                super.onNext(value);
                if (callBack != null) {
                    callBack.onSucceed(value);
                }
            }
        });
    }

    /**
     * 清理15天前的本地日志文件
     */
    public static void clearNeedlessLogFile() {
        IMBaseLoader.observe(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Only the messagelog folder is scanned; every .zip in it is deleted outright and
                // each .txt is judged by the date at the start of its name.
                File file = new File(ChatFileCacheManager.getInstance().getImLogDir() + "/messagelog");
                long time = System.currentTimeMillis();

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isFile() && f.getName().endsWith(".zip")) {
                            f.delete();
                        }
                        if (f.isFile() && f.getName().endsWith(".txt")) {
                            // DateFormat.parse reads from the start of the string and ignores any
                            // text left after the pattern, so only the leading eight digits
                            // matter; a name that fails to parse is caught below and its file is
                            // kept.
                            String fileNameDate = f.getName().replaceAll("_log.txt", "");
                            try {
                                // 超过15天
                                if (time - format.parse(fileNameDate).getTime() > 1296000000L) {
                                    f.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return true;
            }
        })).subscribe(new IMBaseObserver());
    }

    /**
     * 清理本地日志文件和DB文件夹
     * （子目录中只保留当天的文件）
     */
    public static void clearLocaLogAndDbFile() {
        IMBaseLoader.observe(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Works one level deep: top-level .txt and .zip files are always deleted, while
                // inside each subdirectory only .txt and .zip files whose names contain today's
                // yyyyMMdd survive.
                File file = new File(ChatFileCacheManager.getInstance().getImLogDir());
                long time = System.currentTimeMillis();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                String date = format.format(time);
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isDirectory()) {
                            File[] filess = f.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    // isFile excludes nested directories, so they and their
                                    // contents are left alone.
                                    boolean notBack = new File(dir, name).isFile();
                                    boolean isTxt = name.endsWith(".txt") || name.endsWith(".zip");
                                    return (notBack && isTxt);
                                }
                            });
                            for (File ff : filess) {
                                // contains matches anywhere in the name, so an archive stamped
                                // with today's yyyyMMddHHmmss, such as the db zip, is kept.
                                if (!ff.getName().contains(date)) {
                                    ff.delete();
                                }
                            }
                        } else {
                            boolean isTxt = f.getName().endsWith(".zip") || f.getName().endsWith(".txt");
                            if (f.isFile() && isTxt) {
                                f.delete();
                            }
                        }
                    }
                }
                return true;
            }
        })).subscribe(new IMBaseObserver());
    }

    /**
     * 提交上传后的日志/DB文件地址
     *
     * @param url
     * @return
     */
    public static Integer subMitLogOrDb(String url) {
        // Without a network connection 0 is returned and no request is sent.
        boolean isConn = IMCoreUtils.isNetConn(IMManager.getInstance().getImInterfaces().getApplication());
        // sign is the MD5 of "command=submitLog", "url=", the URL, ChatInit.publickey and a fixed
        // key joined with no separators; any change to this order or content changes the sign.
        String key = IMStringUtils.getMD5Str("command=submitLog" + "url=" + url + ChatInit.publickey + "SIGN_KEY_PLACEHOLDER");
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("command", "submitLog");
        paramsMap.put("url", url);
        paramsMap.put("im_username", ChatInit.getImusername());
        paramsMap.put("sign", key);
        if (isConn) {
            SubmitLogResultInfo result = ChatHttpApi.getChatDataResult(paramsMap);
            if (result != null) {
                // A null response or any ret_code other than 1 gives 0.
                return (1 == result.ret_code ? 1 : 0);
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * 把文件夹内容压缩成带密码（AES）的zip，失败时记日志并删除不完整的zip
     */
    private static void zipFolder(String srcDir, String zipPath, String password) {
        try {
            ZipParameters parameters = new ZipParameters();
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            // Places the folder's contents at the archive root rather than under a folder named
            // after srcDir.
            parameters.setIncludeRootFolder(false);
            // zip4j's ZipFile uses the given char array as the AES password for every added entry.
            new ZipFile(zipPath, password.toCharArray()).addFolder(new File(srcDir), parameters);
        } catch (Exception e) {
            e.printStackTrace();
            // Removing the partial archive means nothing half-written is ever uploaded.
            new File(zipPath).delete();
        }
    }
}
