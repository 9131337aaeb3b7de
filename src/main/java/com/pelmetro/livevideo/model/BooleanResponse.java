/*
 * A response with just a code and a message string, and no data.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class BooleanResponse implements Serializable {
    public String code;
    public String message;
}
