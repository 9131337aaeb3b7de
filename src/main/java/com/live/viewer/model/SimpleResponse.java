/*
 * Serializable pair of message and code strings.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class SimpleResponse implements Serializable  {
    public String message;
    public String code;
}
