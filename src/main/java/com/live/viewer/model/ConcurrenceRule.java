/*
 * Serializable rule holding low, upper, base and multiple values, a rulers string, and W, X, Y and
 * Z, all kept as strings.
 */
package com.live.viewer.model;

import java.io.Serializable;

public class ConcurrenceRule implements Serializable {

    public String concurrenceLow;
    public String concurrenceUpper;
    public String concurrenceBase;
    public String concurrenceMultiple;
    public String rulers;
    public String W;
    public String X;
    public String Y;
    public String Z;

}
