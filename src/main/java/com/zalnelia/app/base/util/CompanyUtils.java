/*
 * Resolves an id string from DeviceUtils.getDeviceId and stores it in the private "company"
 * preferences. An empty device id falls back to "30000". Returns "" if anything throws.
 */
package com.zalnelia.app.base.util;

import android.content.Context;
import android.content.SharedPreferences;


public class CompanyUtils {

	public static String getCompanyId(Context context) {
		String company = "";
		try {
			SharedPreferences sp = context.getSharedPreferences("company", Context.MODE_PRIVATE);
			String spCompanyId = sp.getString("company", "");
			String companyId = "";
			try {
				companyId = DeviceUtils.getDeviceId(context.getApplicationContext());
			} catch (Exception e) {
				companyId = "";
			}
			if (StringUtils2.isEmpty(companyId)) {
				companyId = "30000";
			}

			if (StringUtils2.isEmpty(spCompanyId)) {
				sp.edit().clear().putString("company", companyId).commit();
				company = companyId;
			} else {
				// The stored value is reused only when the device id is exactly "-30000"; any
				// other id overwrites it.
				if ("-30000".equals(companyId)) {
					company = spCompanyId;
				} else {
					sp.edit().clear().putString("company", companyId).commit();
					company = companyId;
				}
			}

			LogUtils.logError("company", "company:" + company);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return company;
	}
}
