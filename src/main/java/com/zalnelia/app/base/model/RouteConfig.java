/*
 * Serializable route entry holding path, classname, islogin and encryparams strings. It also holds
 * three string-to-string maps: fixparams, adaptparams and adaptvalues.
 */
package com.zalnelia.app.base.model;

import java.io.Serializable;
import java.util.Map;

public class RouteConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	public String path;
	public String classname;
	public String islogin;
	public String encryparams;
	public Map<String, String> fixparams;
	public Map<String, String> adaptparams;
	public Map<String, String> adaptvalues;

}
