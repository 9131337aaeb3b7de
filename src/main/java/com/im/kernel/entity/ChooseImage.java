/*
 * Serializable record of one image choice: id, list position, path, an optional smaller path, a
 * thumbnail Bitmap and a checked flag. Each constructor fills only the fields it takes, so the
 * rest keep Java defaults (0, null, false). The checked flag is either toggled or set directly and
 * read back through getisCheck.
 */
package com.im.kernel.entity;

import android.graphics.Bitmap;

public class ChooseImage implements java.io.Serializable{

	private static final long serialVersionUID = -9021614151754582222L;
	private int id;
	private int position;
	private String path;
	private String smallPath;

	public Bitmap getThumBmp() {
		return thumBmp;
	}

	public void setThumBmp(Bitmap thumBmp) {
		this.thumBmp = thumBmp;
	}

	private Bitmap thumBmp;

	public ChooseImage() {

	}

	public ChooseImage(int _id, String _path) {
		id = _id;
		path = _path;
	}

	public ChooseImage(String _path) {
		path = _path;
	}

	/**
	 * smallPath has no setter, so this is the only place that assigns it.
	 */
	public ChooseImage(String _path, String _smallPath) {
		path = _path;
		smallPath = _smallPath;
	}

	private boolean isCheck;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPosition() {
		return position;
	}

	public String getPath() {
		return path;
	}

	public String getSmallPath() {
		return smallPath;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Flips the flag each call; for example, two calls starting from false end at false again.
	 */
	public void setNegationCheck() {
		this.isCheck = !isCheck;
	}

	public void setisCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public boolean getisCheck() {
		return isCheck;
	}
}
