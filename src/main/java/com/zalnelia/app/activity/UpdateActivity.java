/*
 * Keeps the UpdateInfo that the launching intent carries under EXTRA_UPDATE_INFO.
 * getSerializableExtra returns null when that extra is absent, so the field may be null.
 */
package com.zalnelia.app.activity;

import android.os.Bundle;

import com.zalnelia.app.entity.UpdateData;
import com.zalnelia.app.base.utils.AppConstants;
import com.zalnelia.app.base.main.BaseActivity;

public class UpdateActivity extends BaseActivity {
	private UpdateData.UpdateInfo updateInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {    
		super.onCreate(savedInstanceState);
		updateInfo = (UpdateData.UpdateInfo) getIntent().getSerializableExtra(AppConstants.EXTRA_UPDATE_INFO);
	}
	

}
