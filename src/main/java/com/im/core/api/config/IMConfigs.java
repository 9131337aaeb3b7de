/*
 * Holds the settings passed to IMCore.startChat, built by chaining setters that each return this.
 * The constructor fills in default COS and DSA upload parameters and an empty header map, and the
 * foreground service defaults to enabled. As a result, a freshly built config needs only the
 * values a caller wants to change.
 */
package com.im.core.api.config;

import com.im.core.entity.IMUserInfo;
import com.im.core.entity.TencentCloudUploadParams;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Im聊天框架配置信息
 *
 */

public class IMConfigs implements Serializable {
    private String[] appActivityPackage;//activity的包名
    private IMUserInfo imUserInfo;//用户信息
    /**
     * Package-private, unlike the other fields, so code in this package can read or replace it
     * without the accessors.
     */
    HashMap<String, String> httpHeaders;//http请求头信息
    private String fileProviderAuthority;//FileProvider的权限
    /**
     * Defaults to true, so the foreground service stays on unless
     * setEnabledForgroundService(false) is called.
     */
    private boolean isEnabledForgroundService = true;//是否启用前台服务
    private TencentCloudUploadParams cosUploadParams;//cos上传配置
    private TencentCloudUploadParams dsaUploadParams;//dsa上传配置
    private String imUserType;//用户类型
    private String imUserTypePref;//用户类型前缀

    public IMConfigs() {
        // The defaults come from the TencentCloudUploadParams factories and are overwritten by
        // setCosUploadParams or setDsaUploadParams.
        cosUploadParams = TencentCloudUploadParams.getCOSUploadParams();
        dsaUploadParams = TencentCloudUploadParams.getDSAUploadParams();

        // Starting with an empty map means getHttpHeaders returns non-null unless setHttpHeaders
        // is given null.
        httpHeaders = new HashMap<>();
    }


    /**
     * Returning this allows chains such as new IMConfigs().setImUserInfo(u).setImUserType(t).
     */
    public IMConfigs setImUserInfo(IMUserInfo imUserInfo) {
        this.imUserInfo = imUserInfo;
        return this;
    }

    public IMConfigs setAppActivityPackage(String[] appActivityPackage) {
        // The array is kept by reference, so later changes to the caller's array show through
        // getAppActivityPackage.
        this.appActivityPackage = appActivityPackage;
        return this;
    }

    public IMConfigs setImUserType(String imUserType) {
        this.imUserType = imUserType;
        return this;
    }

    public IMConfigs setImUserTypePref(String imUserTypePref) {
        this.imUserTypePref = imUserTypePref;
        return this;
    }

    public IMConfigs setHttpHeaders(HashMap<String, String> httpHeaders) {
        // Replaces the whole map rather than merging, so entries already put into the default map
        // are dropped.
        this.httpHeaders = httpHeaders;
        return this;
    }

    public IMConfigs setFileProviderAuthority(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
        return this;
    }

    public IMConfigs setCosUploadParams(TencentCloudUploadParams cosUploadParams) {
        this.cosUploadParams = cosUploadParams;
        return this;
    }

    public IMConfigs setDsaUploadParams(TencentCloudUploadParams dsaUploadParams) {
        this.dsaUploadParams = dsaUploadParams;
        return this;
    }

    public IMConfigs setEnabledForgroundService(boolean enabledForgroundService) {
        isEnabledForgroundService = enabledForgroundService;
        return this;
    }

    public String[] getAppActivityPackage() {
        return appActivityPackage;
    }

    public String getImUserType() {
        return imUserType;
    }

    public String getImUserTypePref() {
        return imUserTypePref;
    }

    public IMUserInfo getImUserInfo() {
        return imUserInfo;
    }

    public HashMap<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public String getFileProviderAuthority() {
        return fileProviderAuthority;
    }

    public TencentCloudUploadParams getCosUploadParams() {
        return cosUploadParams;
    }

    public TencentCloudUploadParams getDsaUploadParams() {
        return dsaUploadParams;
    }

    /**
     * Read when the chat service starts; the value is true unless it was explicitly disabled.
     */
    public boolean isEnabledForgroundService() {
        return isEnabledForgroundService;
    }
}
