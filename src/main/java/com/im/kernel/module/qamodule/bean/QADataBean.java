package com.im.kernel.module.qamodule.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One message of the question-and-answer chat: a question the user sends or an answer with its
 * list of follow-up questions, plus its local state.
 */
public class QADataBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String command;
    private String messagekey;
    private String messagetime;
    private String from;
    private String sendto;
    private String nickname;
    private String message;
    private String qatype;
    private String type;
    private String clienttype;
    private List<ListBean> list;

    /** 0 the user's own question, 1 an answer. */
    public int msgDirection;
    public String user_key;
    /** 1 once the server acknowledged the question. */
    public int isDeliver;
    /** Whether the answer solved the question (as the user rated it). */
    public int status;
    public int readstate;
    /** When the question was sent, in ms, for the delivery timeout. */
    public long timestmp;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCommand() { return command; }
    public void setCommand(String command) { this.command = command; }
    public String getMessagekey() { return messagekey; }
    public void setMessagekey(String messagekey) { this.messagekey = messagekey; }
    public String getMessagetime() { return messagetime; }
    public void setMessagetime(String messagetime) { this.messagetime = messagetime; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getSendto() { return sendto; }
    public void setSendto(String sendto) { this.sendto = sendto; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getQatype() { return qatype; }
    public void setQatype(String qatype) { this.qatype = qatype; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getClienttype() { return clienttype; }
    public void setClienttype(String clienttype) { this.clienttype = clienttype; }
    public List<ListBean> getList() { return list; }
    public void setList(List<ListBean> list) { this.list = list; }

    /** A follow-up question offered with an answer. */
    public static class ListBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String id;
        private String content;
        private String type;

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public String getType() { return type; }
        public void setType(String type) { this.type = type; }
    }
}
