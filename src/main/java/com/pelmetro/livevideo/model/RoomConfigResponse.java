/*
 * Room setup response with code, message, a long server time, and a config holding the session
 * signature, SDK app id, stream id and private map key. The config also holds a list of layer
 * rectangles. LayerInfo sorts by its layer number, so a sorted list is ordered from the lowest
 * layer to the highest.
 */
package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class RoomConfigResponse implements Serializable {
    public static final long serialVersionUID = -8878563503505045742L;

    public String code;
    public String message;
    public long currentTime;
    public RoomConfig data;

    public static class RoomConfig implements Serializable {
        public static final long serialVersionUID = -8878563503505045742L;
        public String zhiboId;
        public String userSig;
        /**
         * Stored as a long, unlike the string ids in the other models.
         */
        public long sdkAppId;
        public List<LayerInfo> layers;
        public boolean micState;
        public String streamId;
        public String privateMapKey;
    }

    /**
     * The natural order uses the layer field only. Two entries with the same layer compare as 0,
     * whatever their position or size.
     */
    public static class LayerInfo implements Serializable, Comparable<LayerInfo> {
        public int layer;
        public double x;
        public double y;
        public double width;
        public double height;
        public String userId;

        @Override
        public int compareTo(LayerInfo o) {
            // Plain comparisons avoid the int overflow that subtracting two extreme layer values
            // could cause. For example, layers 2, 0 and 1 sort as 0, 1, 2.
            if (this.layer > o.layer) {
                return 1;
            } else if (this.layer < o.layer) {
                return -1;
            }
            return 0;
        }
    }
}
