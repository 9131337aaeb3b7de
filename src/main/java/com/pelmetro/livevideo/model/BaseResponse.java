/*
 * A response that carries only a code and a message string.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class BaseResponse implements Serializable {
    public String code;
    public String message;
}
