package com.welvitra.roomutil.commondef;

/** A viewer of the room. */
public class AudienceInfo {
    public String userID;
    public String userInfo;
}
