/*
 * Holds only the nested VersionInfo type: a version number and version info, a size, a url and an
 * ifUpgradeEnforced string.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class UpgradeResponse implements Serializable {

    public static class VersionInfo implements Serializable {
        public String versionNum;
        public String versionInfo;
        public String size;
        public String url;
        public String ifUpgradeEnforced;
    }
}
