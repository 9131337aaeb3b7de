/*
 * A meeting's room id and its meeting password, both kept as strings.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class MeetingInfo implements Serializable {
    public String roomId;
    public String meetPwd;
}
