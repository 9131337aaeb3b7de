package com.zalnelia.app.base.im;

import com.im.core.api.config.IMConfigs;
import com.im.core.entity.IMUserInfo;
import com.im.core.entity.TencentCloudUploadParams;
import com.zalnelia.app.base.net.NetworkConfig;
import com.zalnelia.app.base.util.StringUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat login settings of the host app: the logged-in user, the host's screens (so a chat
 * notification knows when the app is in front), the FileProvider for sent files and the app's
 * common request headers; pictures, voices, videos and files go to the chat server's file store
 * (its /files). Chat user names carry the type prefix "l:", the one the chat's
 * database merges the older ml:/wl:/fl: prefixes into (IntegrationFangPrefixUtil).
 */
public class ZalneliaConfigsBuidlerBase {

    public static IMConfigs buildBaseConfigs(IMUserInfo imUserInfo) {
        // They go out as HTTP headers, so URL-encoded as the host sends its own
        // (NetworkConfig.buildRequestBody): a header may not carry the city's Chinese name raw.
        HashMap<String, String> headers = new HashMap<>();
        for (Map.Entry<String, String> param : NetworkConfig.getCommonParams().entrySet()) {
            try {
                if (!StringUtils2.isEmpty(param.getValue())) headers.put(param.getKey(), URLEncoder.encode(param.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        TencentCloudUploadParams files = new TencentCloudUploadParams();
        files.hostDomain = new ZalneliaIMImplements().getHostUrl() + "/files";
        // The store's address is also the one files and videos are fetched at: downloads know them by it.
        files.target = files.filesDomain = files.videoDomain = files.hostDomain.substring(files.hostDomain.indexOf("://") + 3);
        return new IMConfigs()
                .setImUserInfo(imUserInfo)
                .setImUserTypePref("l:")
                .setImUserType("home")
                .setAppActivityPackage(new String[]{"com.zalnelia.app"})
                .setFileProviderAuthority("com.zalnelia.app.ZalneLiaApp.fileprovider")
                .setHttpHeaders(headers)
                .setCosUploadParams(files);
    }
}
