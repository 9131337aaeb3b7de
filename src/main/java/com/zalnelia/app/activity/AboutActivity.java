/*
 * Shows the about screen under a header with a fixed title, and fills the version text with the
 * installed package's versionName. If the package lookup fails, the stack trace is printed and the
 * text keeps whatever the layout sets.
 */
package com.zalnelia.app.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseActivity;

public class AboutActivity extends BaseActivity {
	private ImageView aboutImage;
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_about, LAYOUT_TYPE_HEADER);
		setHeaderBar("关于我们");
		
		aboutImage = (ImageView) findViewById(R.id.iv_about);
		versionText = (TextView) findViewById(R.id.tv_version);
		
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionText.setText("当前版本: " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
