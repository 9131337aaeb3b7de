/*
 * Pairs a size string with a string array named data.
 */
package com.zalnelia.app.model;

import java.io.Serializable;

public class MediaBundle implements Serializable {
    public String size;
    public String[] data;
}
