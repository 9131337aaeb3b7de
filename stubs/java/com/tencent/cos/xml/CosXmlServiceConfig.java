// Stand-in for the Tencent Cloud COS Android SDK (not served by Maven Central): only what com.im.core.manager.files
// (COSUploadManager, COSDownloadManager) calls. Transfers go over HTTP to the configured host (setHost), i.e. the
// stand-in server's /files/ store; PUT uploads, GET downloads, with progress and result callbacks.
package com.tencent.cos.xml;

import android.net.Uri;

public class CosXmlServiceConfig {
    final String appid;
    final String region;
    final Uri host;

    private CosXmlServiceConfig(Builder builder) {
        appid = builder.appid;
        region = builder.region;
        host = builder.host;
    }

    public static class Builder {
        String appid;
        String region;
        Uri host;

        public Builder setAppidAndRegion(String appid, String region) {
            this.appid = appid;
            this.region = region;
            return this;
        }

        public Builder setHost(Uri host) {
            this.host = host;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
