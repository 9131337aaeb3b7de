package com.solvivo.app.zalnelia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An album folder and the media in it.
 */
public class ImageBucket implements Serializable {
    public String bucketName;
    public List<DFImageItem> imageList;
}
