package com.zalnelia.app.base.db.entity;

/**
 * A chat notice kept on the device (system notices and "live started" reminders), a copy of the
 * IMChat it came in; purpose tells which list it belongs to.
 */
public class IMMessage {
    public Long id;
    public String chatinstruction;
    public String purpose;
    public String messagetime;
    public String housetitle;
    public String msgContent;
    public String message;
    public String messagekey;
    public String sendto;
    /** "1" unread-state as stored, "2" once its list was opened. */
    public String readmsg;
}
