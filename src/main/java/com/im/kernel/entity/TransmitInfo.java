/*
 * Describes one forward target, either a contact or a group, with the name and avatar shown for
 * it.
 */
package com.im.kernel.entity;

import java.io.Serializable;

/**转发信息类
 *
 */
public class TransmitInfo implements Serializable {
    private static final long serialVersionUID = 8964740749144892439L;

    public String id; //联系人ID或群聊ID
    public String isGroup; //1为群聊，0为单聊
    public String name; //联系人的名字，单聊为昵称，群聊为群名字
    public String logoUrl; //联系人头像url，群聊为群logourl
}
