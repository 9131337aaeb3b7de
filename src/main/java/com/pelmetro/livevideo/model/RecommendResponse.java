/*
 * A code, a message, the current time, one live room and a list of recommended items.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class RecommendResponse implements Serializable {
    public String code;
    public String message;
    public String currentTime;
    public LiveRoomInfo data;
    public List<RecommendItem> dataList;
}
