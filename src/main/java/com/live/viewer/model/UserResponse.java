/*
 * Serializable response with a message, an int code and a single UserInfo as data.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class UserResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String message;
    public int code;
    public UserInfo data;

}
