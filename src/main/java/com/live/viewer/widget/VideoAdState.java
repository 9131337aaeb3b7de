/*
 * Holds one lazily created shared instance whose public text starts as a single space and is
 * changed through setText.
 */
package com.live.viewer.widget;

public class VideoAdState {
	
	private boolean loaded = false;
	
	public String text = " ";

	private static volatile VideoAdState instance;

	public static VideoAdState getInstance() {
		if (instance == null) {
			synchronized (VideoAdState.class) {
				if (instance == null) {
					instance = new VideoAdState();
				}
			}
		}
		return instance;
	}
	
	public void setText(String text) {
		this.text = text;
	}
}
