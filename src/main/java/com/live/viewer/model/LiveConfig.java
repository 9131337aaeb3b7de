/*
 * Serializable configuration holder: service time as a long, offset, interval and timing strings,
 * base and multiple values, a flower service ip and port, and ConcurrenceRule entries for online
 * users and heat.
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveConfig implements Serializable {

    private static final long serialVersionUID = -7329813616353995362L;

    public long serviceTime;
    public String startOffSet;
    public String endOffSet;
    /* 图文播放时间间隔 */
    public String tuwenTime;
    public String recommendShowTime;
    /* 支付密码 */
    public String paymentPwdIndex;
    public String YYWimgs;
    /* 直播推送 */
    public String livePushTime;
    /* 监听直播状态的时长 */
    public String monitorTime;
    public String base;
    public String multiple;

    public String startPianyiliang;
    public String endPianyiliang;

    public String flowerServicePort;
    public String flowerServiceIp;

    /* 规则 */
    public ArrayList<ConcurrenceRule> onLineUserRules;
    public ConcurrenceRule heatRuleJson;


}
