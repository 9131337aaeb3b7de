package com.solvivo.app.zalnelia.entity;

import java.io.Serializable;

/**
 * A background music track from the music list: its name, cover picture, address (materialpath), length in seconds,
 * and once downloaded the local file (musicfilepath).
 */
public class MusicData implements Serializable {
    private String name;
    private String coverpicpath;
    private String materialpath;
    private long timelen;
    private String musicfilepath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverpicpath() {
        return coverpicpath;
    }

    public void setCoverpicpath(String coverpicpath) {
        this.coverpicpath = coverpicpath;
    }

    public String getMaterialpath() {
        return materialpath;
    }

    public void setMaterialpath(String materialpath) {
        this.materialpath = materialpath;
    }

    public long getTimelen() {
        return timelen;
    }

    public void setTimelen(long timelen) {
        this.timelen = timelen;
    }

    public String getMusicfilepath() {
        return musicfilepath;
    }

    public void setMusicfilepath(String musicfilepath) {
        this.musicfilepath = musicfilepath;
    }
}
