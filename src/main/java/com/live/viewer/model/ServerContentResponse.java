/*
 * Serializable holder of ServerTime, Message and Content strings; its fields match
 * ServerContentResult exactly.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class ServerContentResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String ServerTime;
    public String Message;
    public String Content;

}
