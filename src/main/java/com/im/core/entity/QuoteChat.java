/*
 * Quoted message attached to a MessageContent, holding a subset of IMChat fields. It converts both
 * ways with IMChat by copying the nine shared fields, and mapFromChat builds a string map from
 * them for sending.
 */
package com.im.core.entity;

import com.im.core.utils.IMStringUtils;

import java.io.Serializable;
import java.util.HashMap;

public class QuoteChat implements Serializable{

    private static final long serialVersionUID = -552629908258175103L;
    /**
     * 日期时间
     */
    public String messagetime;

    /**
     * 用户或经纪人名称
     */
    public String agentname;

    /**
     * 发送信息
     */
    public String message;
    /**
     * 发送人
     */
    public String form;

    public String msgContent;
    public String messagekey;
    public String chattype;
    public String chatinstruction;
    public String chatinstructiontype;

    public QuoteChat() {

    }

    /**
     * 因为QuoteChat字段是IMChat的子集 所以可以直接互相转换
     */
    public QuoteChat(IMChat chat) {
        super();
        this.messagetime = chat.messagetime;
        this.agentname = chat.agentname;
        this.message = chat.message;
        this.form = chat.form;
        this.msgContent = chat.msgContent;
        this.messagekey =  chat.messagekey;
        this.chattype =  chat.chattype;
        this.chatinstruction =  chat.chatinstruction;
        this.chatinstructiontype = chat.chatinstructiontype;
    }

    /**
     * Returns a new IMChat with only the nine fields set; the rest keep IMChat defaults, for
     * example state "0" and _id 0, and user_key stays null, so any two results are equal under
     * IMChat.equals.
     */
    public IMChat toIMChat() {
        IMChat newObj = new IMChat();
        newObj.messagetime = messagetime;
        newObj.agentname = agentname;
        newObj.message = message;
        newObj.form = form;
        newObj.msgContent = msgContent;
        newObj.messagekey = messagekey;
        newObj.chattype = chattype;
        newObj.chatinstruction = chatinstruction;
        newObj.chatinstructiontype = chatinstructiontype;
        return newObj;
    }

    /**
     * Always puts form, message, messagekey and agentname, even when null, and fixes clienttype to
     * phone; the four optional fields are added only when non-empty, and messagetime is never put.
     * With chattype null and msgContent "hi", the map holds six keys.
     */
    public HashMap<String, String> mapFromChat() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("form", form);
        map.put("clienttype", "phone");
        map.put("message", message);
        map.put("messagekey", messagekey);
        map.put("agentname", agentname);
        if (!IMStringUtils.isNullOrEmpty(msgContent)) {
            map.put("msgContent", msgContent);
        }
        if (!IMStringUtils.isNullOrEmpty(chattype)) {
            map.put("chattype", chattype);
        }
        if (!IMStringUtils.isNullOrEmpty(chatinstruction)) {
            map.put("chatinstruction", chatinstruction);
        }
        if (!IMStringUtils.isNullOrEmpty(chatinstructiontype)) {
            map.put("chatinstructiontype", chatinstructiontype);
        }
        return map;
    }
}
