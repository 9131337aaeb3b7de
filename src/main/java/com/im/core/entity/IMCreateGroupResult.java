/*
 * Result of a group creation: the new group's id, a tips message and a success flag.
 */
package com.im.core.entity;

import java.io.Serializable;

public class IMCreateGroupResult implements Serializable {
    private static final long serialVersionUID = -2350901161068887265L;
    public String groupid;
    public String tips;
    public boolean isSucceed;

}
