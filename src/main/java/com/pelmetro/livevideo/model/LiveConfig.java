package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class LiveConfig implements Serializable {
    public List<OnlineRule> onLineUserRules;
    public String flowerServiceIp;
    public String streamId;
    public String zhiboId;
    public String micState;
    public String sdkAppId;
    public String userSig;

    /** Shown viewer count = base + real count * multiple, for a real count in [low, upper). */
    public static class OnlineRule implements Serializable {
        public String concurrenceLow;
        public String concurrenceUpper;
        public String concurrenceMultiple;
        public String concurrenceBase;
    }
}
