/*
 * Describes one device album (bucket) with its id, name, a selection flag and the files added to
 * it.
 */
package com.im.kernel.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An album (bucket) of the device with its files.
 */
public class AlbumFolder implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private boolean checked;
    /**
     * Final and created empty, so getAlbumFiles never returns null.
     */
    private final ArrayList<AlbumFile> albumFiles = new ArrayList<>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    /**
     * Returns the live list, so a caller's changes alter this folder.
     */
    public ArrayList<AlbumFile> getAlbumFiles() { return albumFiles; }
    public void addAlbumFile(AlbumFile file) { albumFiles.add(file); }
}
