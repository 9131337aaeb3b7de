/*
 * Plain holder for server-supplied app configuration; every field is a String, so callers must
 * parse any number, flag or version themselves.
 */
package com.zalnelia.app.model;

import java.io.Serializable;

/**
 * 服务器app配置表
 */
public class AppConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public String path;

    public String https;

    public String version;

    public String state;

    public String jsSign;

    public String rsa;

    public String performance_apmlag_dropframe;

    /**
     * These fields have no defaults, so any value the source leaves out stays null.
     */
    public String performance_apmlag_sholudMonitor;
    public String performance_launchtime_sholudMonitor;
    public String newhouseinfo_json;
    public String patchVersion;
    public String patchName;
    public String ptcag;
    public String ptpVersion;
    public String ptpUpdate;

    public String Extension;
    public String doufangtime;

}
