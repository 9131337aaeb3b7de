package com.pelmetro.im.rtc_lib.entity;

import java.util.ArrayList;

/** Server answer holding user profiles (getUserInfoByUsername, getUserInfoByUid, getRoomMembers). */
public class RTCMembersResult {
    public int ret_code;
    public String msg;
    public ArrayList<RTCMultiMember> data;
}
