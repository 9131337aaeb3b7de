package com.zalnelia.app.base.im;

import com.im.core.api.config.IMConfigs;
import com.im.core.entity.IMUserInfo;
import com.zalnelia.app.base.net.NetworkConfig;

import java.util.HashMap;

/**
 * The chat login settings of the host app: the logged-in user, the host's screens (so a chat
 * notification knows when the app is in front), the FileProvider for sent files and the app's
 * common request headers. Chat user names carry the type prefix "l:", the one the chat's
 * database merges the older ml:/wl:/fl: prefixes into (IntegrationFangPrefixUtil).
 */
public class ZalneliaConfigsBuidlerBase {

    public static IMConfigs buildBaseConfigs(IMUserInfo imUserInfo) {
        return new IMConfigs()
                .setImUserInfo(imUserInfo)
                .setImUserTypePref("l:")
                .setAppActivityPackage(new String[]{"com.zalnelia.app"})
                .setFileProviderAuthority("com.zalnelia.app.ZalneLiaApp.fileprovider")
                .setHttpHeaders(new HashMap<>(NetworkConfig.getCommonParams()));
    }
}
