package com.pelmetro.im.rtc_lib.entity;

/**
 * The logged-in user as the host hands it to RTC.loginRTC: IM name, the session cookie (sfut) and
 * the public key that requests are signed with.
 */
public class RTCUser {
    private String imUsername;
    private String sfut;
    private String publicKey;

    public RTCUser(String imUsername, String sfut, String publicKey) {
        this.imUsername = imUsername;
        this.sfut = sfut;
        this.publicKey = publicKey;
    }

    public String getImUsername() {
        return imUsername;
    }

    public String getSfut() {
        return sfut;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
