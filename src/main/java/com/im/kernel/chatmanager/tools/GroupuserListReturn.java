/*
 * Holds one group-member-list reply parsed from JSON with Gson. The JSON keys must match the field
 * names exactly, and the member array ends up in data.
 */
package com.im.kernel.chatmanager.tools;

import com.google.gson.Gson;

import java.io.Serializable;
import com.im.core.entity.GroupListMembers;

import java.util.List;

public class GroupuserListReturn implements Serializable {

    public String command;
    public String form;
    public String sendto;
    public String type;
    public String msgContent;
    public String clienttype;

    public List<GroupListMembers> data;

    public GroupuserListReturn(String jsonResult) throws Exception {
        Gson gson = new Gson();
        // Gson builds this temporary without running this constructor, since the class has no
        // no-arg constructor, so parsing does not recurse. A null or empty jsonResult gives null
        // here, and the next line then throws NullPointerException.
        GroupuserListReturn returnBean = gson.fromJson(jsonResult, GroupuserListReturn.class);
        this.command = returnBean.command;
        this.form = returnBean.form;
        this.sendto = returnBean.sendto;
        this.data = returnBean.data;
        this.type = returnBean.type;
        this.msgContent = returnBean.msgContent;
        this.clienttype = returnBean.clienttype;
    }

    @Override
    public String toString() {
        // The member list is printed under the label grouplist, not data.
        return "GroupuserListReturn{" +
                "command='" + command + '\'' +
                ", form='" + form + '\'' +
                ", sendto='" + sendto + '\'' +
                ", grouplist=" + data +
                ", type='" + type + '\'' +
                ", msgContent='" + msgContent + '\'' +
                ", clienttype='" + clienttype + '\'' +
                '}';
    }
}
