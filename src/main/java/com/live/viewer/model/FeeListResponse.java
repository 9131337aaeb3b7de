/*
 * Serializable code, message and list of fee strings; the explicit no-argument constructor adds
 * nothing beyond the field defaults.
 */
package com.live.viewer.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FeeListResponse implements Serializable {
    public static final long serialVersionUID = 1L;

    public String code;
    public String message;
    public ArrayList<String> feeList;

    public FeeListResponse() {

    }
}
