/*
 * Serializable holder with one string field, result, and no behaviour.
 */
package com.im.kernel.comment.bean;

import java.io.Serializable;

public class Offline implements Serializable {
    public String result;
}
