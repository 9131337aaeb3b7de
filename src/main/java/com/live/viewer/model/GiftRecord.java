/*
 * Serializable record of either a gift or an amount sent by a user.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class GiftRecord implements Serializable {

    public int imgId;
    public String giftName;
    public String userName;
    public String amount;
    public int giftCount;

    /**
     * Gift form: sets name, user, image id and count, and leaves amount null.
     */
    public GiftRecord(String giftName, String userName, int imgId, int giftCount) {
        super();
        this.giftName = giftName;
        this.userName = userName;
        this.imgId = imgId;
        this.giftCount = giftCount;
    }

    /**
     * Amount form: only user and amount are set, so imgId and giftCount stay 0 and giftName stays
     * null.
     */
    public GiftRecord(String userName, String amount) {
        super();
        this.userName = userName;
        this.amount = amount;
    }
}
