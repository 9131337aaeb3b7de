/*
 * Pairs an enable flag with an optional message, which the one-argument constructor leaves null.
 */
package com.im.core.entity;

import java.io.Serializable;

public class RTCCallbackAbility implements Serializable {
    private static final long serialVersionUID = 7366249768022212892L;
    public boolean enable;
    public String message;

    public RTCCallbackAbility(boolean engle) {
        enable = engle;
    }

    public RTCCallbackAbility(boolean engle, String message) {
        this.enable = engle;
        this.message = message;
    }
}
