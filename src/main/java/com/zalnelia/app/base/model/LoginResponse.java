/*
 * Serializable response shape: solvivo_passport holds a common list of result items with string
 * fields.
 */
package com.zalnelia.app.base.model;

import java.io.Serializable;
import java.util.List;

public class LoginResponse implements Serializable {
	public PassportResultData solvivo_passport;

	/**
	 * Inner classes are non-static, so creating one directly needs an enclosing LoginResponse
	 * instance.
	 */
	public class PassportResultData implements Serializable {
		public List<PassportResultItem> common;
	}

	public class PassportResultItem implements Serializable {
		public String return_result;
		public String error_reason;
		public String interfacename;
		public String isshowmathcode;// 判断是否启用验证码
		public String issent;// 手机验证码是否发送成功
	}

}
