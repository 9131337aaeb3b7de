/*
 * Serializable set of object-storage parameters. Every field starts as an empty string, so nothing
 * works until a caller sets real values.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 腾讯云对象存储（COS / DSA）上传下载参数。上传后返回地址中的target替换为filesDomain（视频为videoDomain）。
 * 默认值不含任何密钥，由IMConfigs.setCosUploadParams / setDsaUploadParams设置实际参数。
 */
public class TencentCloudUploadParams implements Serializable {
    private static final long serialVersionUID = 1L;
    public String appid = "";
    public String region = "";
    public String bucket = "";
    public String secretId = "";
    public String secretKey = "";
    /** 自定义存储服务地址，为空时按appid和region访问 */
    public String hostDomain = "";
    /**
     * target and filesDomain/videoDomain work as a pair: the class comment says target in returned
     * addresses is replaced by one of the domains.
     */
    public String target = "";
    public String filesDomain = "";
    public String videoDomain = "";

    /**
     * Both factories return a fresh instance with all fields empty. COS and DSA parameters differ
     * only in what callers assign afterwards.
     */
    public static TencentCloudUploadParams getCOSUploadParams() {
        return new TencentCloudUploadParams();
    }

    public static TencentCloudUploadParams getDSAUploadParams() {
        return new TencentCloudUploadParams();
    }
}
