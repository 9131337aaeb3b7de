/*
 * Response envelope whose data is a list of ChannelGroup, plus the string fields wap_liveUrl and
 * wap_applyhost.
 */
package com.zalnelia.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 频道 返回实体
 *
 */

public class ChannelResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public String code;

    public String message;

    public ArrayList<ChannelGroup> data;

    public String wap_liveUrl;

    public String wap_applyhost;

}
