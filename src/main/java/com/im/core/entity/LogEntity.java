/*
 * Log record whose fields are all strings: time, type, user, called method, command, parameters,
 * result and description. The TYPE_ string constants name log categories for operations, sending,
 * receiving, network changes, database work, progress, exceptions, pull control, HTTP request and
 * response, and notifications.
 */
package com.im.core.entity;

import java.io.Serializable;

public class LogEntity implements Serializable {

    private static final long serialVersionUID = -7856058431764007152L;

    public final static String ABOUT_MESSAGE = "";
    /**
     * 操作动作
     */
    public final static String TYPE_OPERATOR = "client";
    /**
     * 发送
     */
    public final static String TYPE_SEND = "send";
    /**
     * 接受
     */
    public final static String TYPE_RECEIVE = "receive";
    /**
     * 网络改变
     */
    public final static String TYPE_NETCHANGED = "internet";
    /**
     * 数据库操作
     */
    public final static String TYPE_DATABASE = "datebase";
    /**
     * 进度
     */
    public final static String TYPE_PROGRESS = "progress";
    /**
     * 异常
     */
    public final static String TYPE_EXCEPTION = "exception";
    /**
     * 控制 拉Controller
     */
    public final static String TYPE_RM_CONTROLLER = "pull";
    /**
     * 消息发送的request
     */
    public final static String TYPE_HTTPREQUEST = "request";
    /**
     * 消息发送的response
     */
    public final static String TYPE_HTTPRESPONSE = "response";
    /**
     * The literal notify is the category written for notification entries.
     */
    public final static String TYPE_NOTIFICATION = "notify";

    /**
     * 日志记录时间
     */
    public String alogTime;

    /**
     * 日志类型
     */
    public String logType;

    /**
     * 用户名
     */
    public String userName;

    /**
     * 访问的方法
     */
    public String about;

    /**
     * 命令
     */
    public String command;

    /**
     * 访问的方法的参数
     */
    public String message;

    /**
     * 请求的结果，用于判断请求部分是否产生异常
     */
    public String result;
    /**
     * 请求的方法的意义描述，便于看log
     */
    public String description;


}
