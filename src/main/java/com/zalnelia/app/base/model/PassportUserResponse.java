/*
 * Serializable response shape whose solvivo_passport wraps a common list of UserInfo entries.
 */
package com.zalnelia.app.base.model;

import java.io.Serializable;
import java.util.List;

public class PassportUserResponse implements Serializable {
	public PassportUserData solvivo_passport;

	public class PassportUserData implements Serializable {
		public List<UserInfo> common;
	}
}
