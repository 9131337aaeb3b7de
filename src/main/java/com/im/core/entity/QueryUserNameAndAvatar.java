/*
 * Response envelope for looking up users' nicknames or avatars, returning a list of Contacts.
 */
package com.im.core.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 查询用户头像或者昵称实体类
 */
public class QueryUserNameAndAvatar implements Serializable {

    private static final long serialVersionUID = -8892543970153962274L;
    public String command;
    public int ret_code;
    public String msg;
    public List<Contacts> data;

}
