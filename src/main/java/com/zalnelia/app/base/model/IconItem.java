/*
 * Serializable icon entry with an int pic, a name, a description and a bg value preset to 1.
 */
package com.zalnelia.app.base.model;

import java.io.Serializable;

public class IconItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public int pic;
	public String name;
	public String describe;
	public int bg = 1;
}
