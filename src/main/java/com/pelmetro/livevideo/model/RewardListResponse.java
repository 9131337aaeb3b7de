/*
 * A response with a code, a message and the list of RewardUser entries.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class RewardListResponse implements Serializable {
    public String code;
    public String message;
    public List<com.pelmetro.livevideo.model.RewardUser> dataList;
}
