/*
 * Wraps a single string value; toString renders it as GroupFlag [value=...] for logging.
 */
package com.im.core.entity;

import java.io.Serializable;

public class GroupFlag implements Serializable {
    private static final long serialVersionUID = 5513221682663273765L;
    public String value;

    @Override
    public String toString() {
        return "GroupFlag [value=" + value + "]";
    }

}
