/*
 * Content of a recall message: names the recalled message by its messagekey and can also carry
 * that message's chat entity.
 */
package com.im.kernel.entity;

import com.im.core.entity.IMChat;

import java.io.Serializable;

/**撤回消息content实体
 *
 */

public class RecallContentEntity implements Serializable {

    private static final long serialVersionUID = -200588938732188604L;
    //被撤回的消息 messagekey
    public String recallmessagekey;
    //被撤回的消息 对应的chat 实体
    public IMChat recallchat;

}
