package com.zalnelia.app.model;

import java.io.Serializable;

/**
 * <p>
 * 视频封面图信息实体
 * </p>
 */
public class VideoImage  implements Serializable{
	private static final long serialVersionUID = 1L;

	public String ClickUrl; // 图片URL

	public String gifSrc; // gif图片URL

	public String Src;

	/**
	 * Height and Width are ints, so unset values read as 0.
	 */
	public int Height; // 图片高

	public int Width; // 图片宽
}
