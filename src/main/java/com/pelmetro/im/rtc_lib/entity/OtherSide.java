package com.pelmetro.im.rtc_lib.entity;

/** The other party of a chat as the host knows it. */
public class OtherSide {
    public String logo;
    public String name;
    public String id;
}
