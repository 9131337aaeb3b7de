/*
 * Basic user profile: id, username, photo URL, validation string, city and agent name.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 用户信息
 */
public class IMUserInfo implements Serializable {

    private static final long serialVersionUID = -2875637482826888812L;

    /**
     * 用户id
     */
    public String soufunid;
    /**
     * 用户名
     */
    public String username;
    public String photourl;
    public String validate;
    public String cityname;
    public String agentname;

    /**
     * 获取经纪人id，即soufunid
     */
    public String getAgentid() {

        return soufunid;
    }


}
