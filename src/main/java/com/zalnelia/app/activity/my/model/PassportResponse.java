/*
 * Nests a list of UserInfoResponse entries under solvivo_passport.common, both levels
 * Serializable.
 */
package com.zalnelia.app.activity.my.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用于解析passport返回结果
 */
public class PassportResponse implements Serializable {
	public PassportData solvivo_passport;

	public class PassportData implements Serializable{
		public List<UserInfoResponse> common;
	}
}
