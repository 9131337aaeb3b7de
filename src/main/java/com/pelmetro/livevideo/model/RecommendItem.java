package com.pelmetro.livevideo.model;

import java.io.Serializable;
import java.util.List;

public class RecommendItem implements Serializable {
    public String id;
    public String pid;
    public String type;
    public String typeName;
    public String recommendType;
    public String houseId;
    public String houseCode;
    public String houseName;
    public String subject;
    public String description;
    public String picId;
    public String city;
    /** Drawable of a header row, -1 for a section title. */
    public int imageId;
    public boolean isParent;

    public RecommendItem() {
    }

    /** A header row of the picker (recommendType "-1"). */
    public RecommendItem(String id, String pid, String recommendType, String typeName, int imageId, boolean isParent) {
        this.id = id;
        this.pid = pid;
        this.recommendType = recommendType;
        this.typeName = typeName;
        this.imageId = imageId;
        this.isParent = isParent;
    }

    /** A project or housing estate. */
    public RecommendItem(String recommendType, String city, String houseId, String houseName) {
        this.recommendType = recommendType;
        this.city = city;
        this.houseId = houseId;
        this.houseCode = houseId;
        this.houseName = houseName;
    }

    /** A house type of a project. */
    public RecommendItem(String recommendType, String city, String houseId, String picId, String houseName) {
        this(recommendType, city, houseId, houseName);
        this.picId = picId;
    }

    /** A listed home: subject is its title. */
    public RecommendItem(String recommendType, String city, String houseId, String houseName, String subject, int imageId) {
        this(recommendType, city, houseId, houseName);
        this.subject = subject;
        this.imageId = imageId;
    }
}
