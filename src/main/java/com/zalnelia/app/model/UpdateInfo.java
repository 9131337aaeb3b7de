/*
 * Version-update payload with top-level url, message and size strings, a nested UpdateData block,
 * and p_-prefixed prompt fields.
 */
package com.zalnelia.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * App 版本升级信息
 */
public class UpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String url;

	public String message;

	public String describe;

	public String size;

	public String code;

	public String newversion;

	public String isupdate;

	public String APK_APP_NAME;

	/**
	 * Defaults to false, unlike the string flags isupdate and ifUpgradeEnforced, which stay null
	 * until set.
	 */
	public boolean APK_FORCE_UPDATE = false;

	public UpdateData data;

	public List<Object> permissionList;

	public class UpdateData  implements Serializable {
		public String versionNum;

		public String versionInfo;

		public String ifUpgradeEnforced;

		public String url;

		public String size;
	}

	public String p_confirmText;

	public String p_description;

	public String p_id;

	public String p_showClose;

	public String p_title;
}
