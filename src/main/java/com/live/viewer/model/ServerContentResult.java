/*
 * Serializable holder of ServerTime, Message and Content strings, with the same fields as
 * ServerContentResponse.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class ServerContentResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public String ServerTime;
    public String Message;
    public String Content;

}
