/*
 * Holds an app id and a signature string, nothing more.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class AppSign implements Serializable {
    public long appid;
    public String sign;
}
