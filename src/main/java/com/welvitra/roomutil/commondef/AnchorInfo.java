package com.welvitra.roomutil.commondef;

/** Another anchor (a PK partner): id, name and its low-latency play address. */
public class AnchorInfo {
    public String userID;
    public String userName;
    public String userAvatar;
    public String accelerateURL;
}
