package com.live.viewer.model;

import java.io.Serializable;

public class LiveNotice implements Serializable {
	private static final long serialVersionUID = 1L;
	public String content;      // 内容
	public String type;         // 类型
	public String title;        // 标题
	public String id;           // id
	public String zhiboId;      // 直播id
	public String createUserId; // 创建者ID
	public String createUserName; // 创建者名称
	/**
	 * Both timestamps are strings with no format fixed here. Parse them before ordering notices.
	 */
	public String createTime;   // 创建时间
	public String modifyUserId; // 修改者ID
	public String modifyUserName; // 修改者名称
	public String modifyTime;   // 修改时间
}
