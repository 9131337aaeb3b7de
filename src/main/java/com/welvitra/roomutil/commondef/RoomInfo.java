package com.welvitra.roomutil.commondef;

/** A live room: its id and the description its creator gave. */
public class RoomInfo {
    public String roomID;
    public String roomInfo;
}
