/*
 * Serializable response with currentTime, code, data and message, all strings.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class TimedResponse implements Serializable {

    public String currentTime;
    public String code;
    public String data;
    public String message;
}
