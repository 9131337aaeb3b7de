/*
 * Carries the parameters passed with a push, all as public Strings. toString joins every field as
 * name=value pairs separated by single spaces and prints "null" for unset fields, e.g. "channel=a
 * chattype=null ...".
 */
package com.im.kernel.entity;

import java.io.Serializable;

/**
 * 推送传递的参数
 *
 */

public class PushParams implements Serializable  {
    
    private static final long serialVersionUID = 7325240050613159330L;
    
    public String channel; //平台
    public String chattype;// 沟通类型
    public String chatinstruction;// 沟通内容
    public String chatinstructiontype;// 沟通内容类型
    public String purpose; // 推送需要参数
    public String pushExtend;
    public String from; //来源

    @Override
    public String toString() {
        return "channel="+channel+" chattype="+chattype+" chatinstruction="+chatinstruction+" chatinstructiontype="+chatinstructiontype+" purpose="+purpose+" pushExtend="+pushExtend
                +" from="+from;
    }
}
