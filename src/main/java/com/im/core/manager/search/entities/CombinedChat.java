/*
 * Serializable holder grouping one conversation's search hits: its name, avatar, a count, one
 * IMChat and whether it is a group.
 */
package com.im.core.manager.search.entities;

import com.im.core.entity.IMChat;

import java.io.Serializable;

/**
 * 聊天记录-整合对象
 */
public class CombinedChat implements Serializable {
    public String name;
    public String avatar;
    public int count;
    public IMChat chat;
    public boolean isGroup;
}
