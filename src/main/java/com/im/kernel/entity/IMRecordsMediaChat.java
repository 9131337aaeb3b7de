package com.im.kernel.entity;

import com.im.core.entity.IMChat;

import java.io.Serializable;

/**
 * Serializable list row whose type picks either a date header (TYPE_HEAD) or a media chat entry
 * (TYPE_MEDIA). It carries the chat, a date string and a header position.
 */
public class IMRecordsMediaChat implements Serializable{
    private static final long serialVersionUID = 4357247958485580158L;
    public final static int TYPE_HEAD = 1;
    public final static int TYPE_MEDIA = 2;

    public IMChat chat;
    public String date;
    public int type;
    public int headerPosition;
}
