/*
 * One local search hit: the user, message text, display name and avatar, the groupid used to open
 * the conversation, and an int result type.
 */
package com.im.kernel.entity;

import java.io.Serializable;

/**全局搜索实体
 *
 */

public class SearchLocalResult implements Serializable {

    private static final long serialVersionUID = 6999593609519802965L;

    public String username; //名片用户名
    public String message;  //消息内容
    public String name; //名字
    public String avatar; //头像
    public String groupid; //消息跳转用的groupid
    public int type; //结果类型

}
