/*
 * Contract a live-room screen offers its parts: formatted logging, own user id and name, title,
 * and live room access.
 */
package com.welvitra.ui;

import com.welvitra.MLVBLiveRoom;

public interface LiveRoomActivityInterface{
    public void printGlobalLog(String format, Object... args);
    public String getSelfUserID();
    public String getSelfUserName();
    public void setTitle(String title);
    public void showGlobalLog(boolean enable);
    public MLVBLiveRoom getLiveRoom();
}
