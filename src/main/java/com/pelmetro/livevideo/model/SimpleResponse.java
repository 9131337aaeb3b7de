/*
 * Single-record response that wraps one LiveRoomInfo with code, message and server time.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;

public class SimpleResponse implements Serializable {
    public static final long serialVersionUID = -5404390360397745462L;

    public String code;
    public String message;
    public String currentTime;
    public LiveRoomInfo data;
}
