package com.pelmetro.im.rtc_lib.entity;

/** Server answer of checkAudioRoomInfo. */
public class CheckAudioRoomResult {
    public int ret_code;
    public String msg;
    public CheckAudioRoomInfo data;
}
