/*
 * Shows a non-cancelable upgrade dialog built from the version info passed in the intent. onCreate
 * reads that info and calls showUpdateDialog, which fills in the installed version name if it is
 * not cached yet, then offers either a forced upgrade with a single button or an optional one that
 * can be declined. Upgrading opens the info's url with an ACTION_VIEW intent.
 */
package com.pelmetro.livevideo.activity;

import com.zalnelia.app.base.view.CommonDialog;
import com.pelmetro.livevideo.utils.CommonUtils;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.http.NetworkInfoHelper;
import com.pelmetro.livevideo.model.UpgradeResponse;
import com.pelmetro.livevideo.utils.Constants2;

public class UpdateActivity extends BaseActivity {
	private UpgradeResponse.VersionInfo updateInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateInfo = (UpgradeResponse.VersionInfo) getIntent().getSerializableExtra(Constants2.versionDataFile);
		showUpdateDialog();
	}

	private void showUpdateDialog() {
		// The installed version name is cached in the static NetworkInfoHelper.appVersion; if the
		// package lookup fails, the message shows whatever value it already held.
		if (CommonUtils.isEmpty(NetworkInfoHelper.appVersion)) {
			try {
				NetworkInfoHelper.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		// The message lists the installed version, then the new version with its size, then the
		// new version's description.
		builder.setMessage(getString(R.string.zb_old_version) + NetworkInfoHelper.appVersion+ "\n" +
				getString(R.string.zb_new_version) + updateInfo.versionNum + "   " + getString(R.string.zb_new_version_size) + updateInfo.size + "\n" +
				getString(R.string.zb_new_version_describe) + updateInfo.versionInfo);
		
		if(updateInfo.ifUpgradeEnforced.equals("1")){//强制升级
			builder.setTitle(getString(R.string.zb_new_version_force_update));
			// This button neither dismisses the dialog nor finishes the activity, so in the forced
			// case the dialog stays up after the link is opened.
			builder.setPositiveButton(getString(R.string.zb_dialog_upgrade), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse(updateInfo.url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			});
		}else {//提示升级
			builder.setTitle(getString(R.string.zb_new_version_update));
			// Both buttons in this branch dismiss the dialog and finish, so upgrading or declining
			// ends this screen.
			builder.setPositiveButton(getString(R.string.zb_dialog_upgrade), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse(updateInfo.url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					dialog.dismiss();
					finish();
				}
			});
			builder.setNegativeButton(getString(R.string.zb_dialog_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
		}
		Dialog dialog = builder.create();
		// Not cancelable, so back presses and outside taps do not close it; only the buttons act.
		dialog.setCancelable(false);
		dialog.show();
	}

}
