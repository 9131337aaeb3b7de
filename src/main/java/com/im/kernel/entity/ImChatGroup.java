/*
 * Deprecated serializable record of a chat group: local _id, name, image, description, role,
 * counts, server id, QR code URL, host agent id and notify state.
 */
package com.im.kernel.entity;

@Deprecated
public class ImChatGroup implements java.io.Serializable {

    private static final long serialVersionUID = 3809154750473223490L;

    public int _id;

    public String name;

    public String potrait;

    public String description;

    public String role;

    public String count;

    public String serverid;

    public String num_member;

    public String qrcode_url;

    public String grouphost_agentid;

    public String notifyState;

    @Override
    public String toString() {
        // Prints every field except role; null fields appear as "null".
        return "ImChatGroup [_id=" + _id + ", name=" + name + ", potrait="
                + potrait + ", description=" + description + ", count=" + count
                + ", serverid=" + serverid + ", num_member=" + num_member
                + ", qrcode_url=" + qrcode_url + ", grouphost_agentid="
                + grouphost_agentid + ",notifyState=" + notifyState + "]";
    }

}
