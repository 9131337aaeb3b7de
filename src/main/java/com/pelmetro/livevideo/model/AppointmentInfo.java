/*
 * Holds a start time and an end time, both kept as strings.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class AppointmentInfo implements Serializable {
    public String starttime;
    public String endtime;
}
