/*
 * Shows an update prompt built from intent extras and, when the user accepts, either reuses a
 * cached APK or downloads a new one through FileDownloader with this activity as the listener.
 * Download callbacks only store values and post messages to the handler, which drives the progress
 * dialog (force updates only), clears saved progress on completion, checks the APK and launches
 * the installer. A separate thread redraws a notification each second from the shared volatile
 * progress field until it reaches 99 or isCancelled is set. The mApp active flag is set when a
 * download starts and cleared by the handler on completion or error.
 */
package com.zalnelia.app.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.zalnelia.app.R;
import com.zalnelia.app.base.main.BaseActivity;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.LogUtils;
import com.zalnelia.app.base.util.NotificationUtils;
import com.zalnelia.app.base.util.StatusBarUtils;
import com.zalnelia.app.base.util.StoragePaths;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;
import com.zalnelia.app.base.view.CommonDialog;
import com.zalnelia.app.base.view.UpdateDialog;
import com.zalnelia.app.download.DownloadListener2;
import com.zalnelia.app.download.FileDownloader;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateApkActivity extends BaseActivity implements DialogInterface.OnDismissListener,
		DownloadListener2 {

	private String updateDescribe;

	private CommonDialog progressDialog;

	private TextView percentText, sizeText;

	private ProgressBar progressBar;

	private long fileSize;

	private long downloadedSize;

	private String updateUrl;

	private String appVersion;

	private String oldAppVersion;

	private boolean isForceUpdate;

	private UpdateDialog updateDialog;

	/**
	 * Default target directory; onCreate switches it to the internal files dir when external
	 * storage is unmounted or short on space.
	 */
	private String downloadDir = StoragePaths.EXTERNAL_ROOT_PATH + "/zalnelia/res/cache";

	/**
	 * Written on the handler's thread on error and read by the notification thread, hence
	 * volatile.
	 */
	private volatile boolean isCancelled = false;

	private String appName = "update.apk";

	private SharedPreferences prefs;

	/**
	 * Set by the dialog buttons and read in onDismiss to decide whether the activity closes.
	 */
	private boolean finishOnDismiss = false;

	private boolean useExternalStorage = true;

	private NotificationManager nm;

	private Thread thread;

	/**
	 * Download percentage written by the handler and polled by the notification thread; values of
	 * 99 or more stop that thread's loop.
	 */
	private volatile int progress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setTransparentStatusBar(this);
		parseIntent(getIntent());
		nm = NotificationUtils.getNotificationManager(mContext, "下载");
		prefs = this.getApplication().getSharedPreferences("updateProgress", Context.MODE_PRIVATE);
		// 如果没有SDcard存储下载文件
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// When storage is mounted but AppUtils reports too little space, fall back to internal
			// storage and tell the downloader not to use external storage.
			if (!AppUtils.hasEnoughStorage(5 * 1024)) {
				downloadDir = getFilesDir().getAbsolutePath();
				useExternalStorage = false;
			}
		} else {
			downloadDir = getFilesDir().getAbsolutePath();
			useExternalStorage = false;
		}
	}

	private void showNotification(int icon, int notificationId, String notificationName, Intent intent) {
		// Nothing is posted once the download is nearly done, so a late call cannot show a stale
		// notification.
		if (progress >= 99) {
			return;
		}

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, mContext.getPackageName());
		builder.setSmallIcon(icon)
				.setContentTitle("下载").setContentText("正在下载").setTicker(notificationName)
				.setContentIntent(contentIntent)
				.setProgress(100, 0, false);
		NotificationUtils.showNotification(mContext, builder, nm, R.layout.notify_item, "下载");
		// Redraws the notification from the shared progress every second; on cancel it reposts the
		// last state, otherwise it clears all notifications when progress reaches 99.
		thread = new Thread() {
			public void run() {
				while (progress < 99 && !isCancelled) {
					builder.setProgress(100, progress, false);
					builder.setContentText("下载" + progress + "%");
					NotificationUtils.showNotification(mContext, builder, nm, R.layout.notify_item, "下载");
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (isCancelled) {
					NotificationUtils.showNotification(mContext, builder, nm, R.layout.notify_item, "下载");
				} else {
					nm.cancelAll();
				}
			}
		};
		thread.start();
	}

	private void updateProgress(int cu) {
		if (cu > fileSize) {
			progress = (int) fileSize;
		} else {
			progress = cu;
		}
	}

	private void cancelNotification() {
		nm.cancelAll();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// parseIntent ignores the new intent if a dialog already exists, so only the byte count is
		// reset here.
		parseIntent(intent);
		downloadedSize = 0l;
	}

	private void parseIntent(Intent intent) {
		// Only the first intent builds the dialog and sets the fields; later intents leave them
		// unchanged.
		if (updateDialog != null) {
			return;
		}

		isForceUpdate = intent.getBooleanExtra("force_update", false);
		updateUrl = intent.getStringExtra("update_url");
		appName = intent.getStringExtra("app_name");
		appVersion = intent.getStringExtra("app_version");
		oldAppVersion = intent.getStringExtra("app_old_version");
		updateDescribe = intent.getStringExtra("update_describe");

		updateDialog = new UpdateDialog(UpdateApkActivity.this);
		updateDialog.setUpdateListener(new UpdateDialog.UpdateListener() {
			@Override
			public void onUpdateClick() {
				startDownload();
				updateDialog.dismiss();
				// A forced update keeps the activity open after the dialog closes so the progress
				// dialog can stay on screen.
				finishOnDismiss = !isForceUpdate;
			}

			@Override
			public void onCloseClick() {
				updateDialog.dismiss();
				finishOnDismiss = true;
			}
		});

		// Forced updates hide the close button, so the user can only choose to update.
		updateDialog.setCloseHidden(isForceUpdate);
		updateDialog.setUpdateInfo(updateDescribe, appVersion);

		updateDialog.setCancelable(false);
		updateDialog.show();
		updateDialog.setOnDismissListener(UpdateApkActivity.this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (finishOnDismiss) {
			finish();
		}
	}

	private void startDownload() {
		// App-wide guard against a second concurrent download; the handler clears it on completion
		// or error.
		if (mApp.isActive()) {
			return;
		} else {
			mApp.setActive(true);
		}

		if (needsDownload()) {
			// The blocking progress dialog is shown only for forced updates; its views are looked
			// up after create so the handler can update them.
			if (isForceUpdate) {
				progressDialog = new CommonDialog.Builder(this).setTitleRes(R.string.downloading)
						.setCustomLayout(R.layout.download_progressbar)
						.create();
				percentText = (TextView) progressDialog.findViewById(R.id.update_size);
				sizeText = (TextView) progressDialog.findViewById(R.id.update_size_describe);
				progressBar = (ProgressBar) progressDialog.findViewById(R.id.progress_bar);
				progressBar.setIndeterminate(false);
				progressBar.setProgress((int) downloadedSize);
				progressBar.incrementProgressBy(1);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			if (updateUrl != null) {
				try {
					FileDownloader.getInstance().download(getApplicationContext(), updateUrl, new File(downloadDir),
							UpdateApkActivity.this, useExternalStorage);
				} catch (Exception e1) {
					e1.printStackTrace();
					onFailure();
				}
				// The notification thread starts right after the download request, and the
				// handler's error path stops it through isCancelled.
				showNotification(R.drawable.img_df_icon, 0, getString(R.string.begin_download), null);
			}
		} else {
			// A valid cached APK goes through the same completion path; fileSize was already
			// loaded from prefs by needsDownload.
			onComplete((File) null);
		}
	}

	private void sendMessage(int what) {
		Message message = handler.obtainMessage(what);
		handler.sendMessage(message);
	}

	@Override
	public void onProgress(int progress) {
		// The value is treated as bytes downloaded; the handler converts it to a percentage
		// against fileSize.
		downloadedSize = progress;
		sendMessage(MSG_ON_PROGRESS);
	}

	@Override
	public void onComplete(File file) {
		// Records the full size as downloaded; commit writes synchronously before the completion
		// message is posted.
		SharedPreferences.Editor e = prefs.edit();
		downloadedSize = fileSize;
		e.putLong("Downloaded", downloadedSize);
		e.commit();
		sendMessage(MSG_ON_COMPLETE);
	}

	@Override
	public void onFailure() {
		sendMessage(MSG_ON_ERROR);
	}

	@Override
	public void onError() {
		sendMessage(MSG_ON_ERROR);
	}

	@Override
	public void onTotalSize(int totalSize) {
		// Stores size, name and version so needsDownload can later recognise a complete cached
		// file.
		fileSize = totalSize;
		SharedPreferences.Editor e = prefs.edit();
		e.putLong("FileSize", fileSize);
		e.putString("app_name", appName);
		e.putString("app_version", appVersion);
		e.commit();
		sendMessage(MSG_ON_TOTAL_SIZE);
	}

	private boolean needsDownload() {
		// Reuse only when the file exists, name and version match the saved ones and its length
		// equals the saved size; every other existing file is deleted.
		fileSize = prefs.getLong("FileSize", 0L);
		File apkFile = new File(downloadDir + File.separator + appName);
		if (apkFile.exists()) {
			if (this.appName.equals(prefs.getString("app_name", "")) &&
					this.appVersion.equals(prefs.getString("app_version", ""))) {
				if (apkFile.length() == fileSize) {
					return false;
				} else {
					if (useExternalStorage) {
						apkFile.delete();
						return true;
					} else {
						apkFile.delete();
						return true;
					}
				}
			} else {
				apkFile.delete();
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Accepts only an archive that parses, has this app's package name and has a non-empty
	 * signature set equal to the installed app's.
	 */
	private boolean matchesInstalledPackage(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive != null && getPackageName().equals(archive.packageName)
					&& archive.signatures != null && archive.signatures.length > 0
					&& installed.signatures != null
					&& new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void installApk(String path) {
		File file = new File(path);
		// A file that fails the package and signature check is deleted and no install is started.
		if (file.exists() && !matchesInstalledPackage(file)) {
			file.delete();
			return;
		}
		if (file.exists()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);

			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mContext != null) {
				uri = FileProvider.getUriForFile(mContext,
						"com.zalnelia.app.ZalneLiaApp.fileprovider", new File(path));
				intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				uri = Uri.fromFile(file);
			}
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// 执行动作
			startActivity(intent);
		}
	}

	/**
	 * Message codes posted by the download callbacks to the handler below.
	 */
	private static final int MSG_ON_PROGRESS = 1;

	private static final int MSG_ON_COMPLETE = 2;

	private static final int MSG_ON_ERROR = -1;

	private static final int MSG_ON_TOTAL_SIZE = 0;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the no-argument constructor during activity
			// construction, so these cases run on the main thread and may touch views.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
					case MSG_ON_PROGRESS:
						// For example 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000
						// = 25 percent.
						updateProgress((int) (downloadedSize * 100l / fileSize));
						if (progressDialog != null) {
							// The bar is fed raw bytes because MSG_ON_TOTAL_SIZE sets its max to
							// fileSize.
							progressBar.setProgress((int) downloadedSize);
							percentText.setText(progress + "%");
							sizeText.setText(StringUtils2.formatDecimal(downloadedSize / 1024f / 1024f) + "M/" + StringUtils2.formatDecimal(fileSize / 1024f / 1024f) + "M");
						}
						break;
					// Completion sets progress to 100 so the notification thread stops, zeroes the
					// saved progress, installs, and for forced updates also finishes
					// MainActivity.instance.
					case MSG_ON_COMPLETE:
						mApp.setActive(false);
						progress = 100;
						cancelNotification();
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						SharedPreferences.Editor e = getApplication().getSharedPreferences("updateProgress", Context.MODE_PRIVATE).edit();
						e.putLong("FileSize", 0l);
						e.putLong("Downloaded", 0l);
						e.commit();
						updateDialog.dismiss();
						installApk(downloadDir + File.separator + appName);
						finish();
						if (isForceUpdate && MainActivity.instance != null) {
							MainActivity.instance.finish();
						}
						break;

					case MSG_ON_ERROR:
						LogUtils.logInfo("luoxi", "MSG_ON_ERROR");
						mApp.setActive(false);
						// Stops the notification loop; the toast and finish happen only when a
						// progress dialog exists.
						isCancelled = true;
						if (progressDialog != null) {
							progressDialog.dismiss();// 只有强制更新才会显示这个
							ToastUtil2.showToastWithDuration(mContext, "下载失败", Toast.LENGTH_LONG);
							finish();
						}
						break;

					case MSG_ON_TOTAL_SIZE:
						if (progressDialog != null) {
							// Sets the bar's max in bytes so later byte counts fill it
							// proportionally.
							progressBar.setMax((int) fileSize);
							percentText.setText(progress + "%");
							sizeText.setText(StringUtils2.formatDecimal(downloadedSize / 1024f / 1024f) + "M/" + StringUtils2.formatDecimal(fileSize / 1024f / 1024f) + "M");
						}
						break;
				}
			}
			super.handleMessage(msg);
		}
	};


}
