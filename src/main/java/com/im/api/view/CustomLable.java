package com.im.api.view;

import java.io.Serializable;

/**
 * A label the host attaches to a contact or a chat; stored as its JSON in the chat database.
 * The host defines its fields.
 */
public class CustomLable implements Serializable {
    private static final long serialVersionUID = 1L;
}
