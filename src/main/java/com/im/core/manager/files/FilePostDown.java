/*
 * Downloads a URL to a local file on an AsyncTask background thread. It reports percentage
 * progress to a FileBackDataI and, when given, to a progress bar and a size label. doInBackground
 * takes the URL and the target path, buffers the whole body in memory, writes it out and returns
 * the absolute path or null; onPostExecute turns that into onPostBack with true or false. The
 * views are held through weak references, so updates are skipped once the views have been
 * collected.
 */
package com.im.core.manager.files;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.core.utils.IMUtilsLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class FilePostDown extends AsyncTask<String, Long, String> {

	private FileBackDataI mBackData;
	private final String TAGS = "FilePostDown";

	private WeakReference<ProgressBar> mProgressBarReference; //弱引用
	private WeakReference<TextView> mDownTvReference; //弱引用

	public FilePostDown(FileBackDataI mBackData) {
		super();
		this.mBackData = mBackData;
	}

	/**
	 *
	 * @param mProgressBar 进度条 可以为空
	 * @param textView 下载文件所占大小 可以为空
	 */
	public FilePostDown(FileBackDataI mBackData,ProgressBar mProgressBar,TextView textView) {
		super();
		this.mBackData = mBackData;
		mProgressBarReference = new WeakReference<>(mProgressBar);
		mDownTvReference = new WeakReference<>(textView);
	}

	@Override
	protected String doInBackground(String... paramss) {
		// Both the URL and the target path are required; otherwise the task ends with null and the
		// callback gets false.
		if (paramss.length < 2 || TextUtils.isEmpty(paramss[0]) || TextUtils.isEmpty(paramss[1])) {
			return null;
		}
		File f = null;
		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection con = null;
		try {
			f = new File(paramss[1]);
			// The target file is opened, and so created or emptied, before the connection is made;
			// the error paths below delete it again.
			fos = new FileOutputStream(f);
			URL url = new URL(paramss[0]);
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setConnectTimeout(8000);
			con.setReadTimeout(30000);
			is = con.getInputStream();

			int length = -1;
			// getInputStream above throws for error statuses, which goes to the catch and deletes
			// the file; other non-200 codes fall through to the close and delete after this block.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				long downCount = 0;
				long total = con.getContentLength();// 文件总大小
				while ((length = is.read(buffer)) != -1) {
					downCount += length;
					baos.write(buffer, 0, length);
					// getContentLength returns -1 when the length is unknown; the percentage then
					// stays 0.
					long pertage = total > 0 ? (long) (((double) downCount / total) * 100) : 0;
					// Publishes the percentage and the bytes so far: 300 of 1200 bytes gives 25
					// and 300.
					publishProgress(pertage, downCount);
				}
				fos.write(baos.toByteArray());
				baos.close();
				is.close();
				fos.close();
				// A body under 5 bytes counts as failure, although the written file is kept.
				return downCount < 5 ? null : f.getAbsolutePath();
			}
			fos.close();
			f.delete();
		} catch (Exception e) {
			if (f != null && f.exists()) {
				f.delete();
			}
			IMUtilsLog.e(TAGS, "下载文件发生异常" + e.toString());
		} finally {
			IMFileUtils.closeQuietly(is);
			IMFileUtils.closeQuietly(fos);
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		if (mProgressBarReference != null) {
			ProgressBar mProgressBar = mProgressBarReference.get();
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		if (mProgressBarReference != null) {
			ProgressBar mProgressBar =  mProgressBarReference.get();
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.GONE);
			}
		}

		// A null or empty result is reported as failure.
		if (!TextUtils.isEmpty(result)) {
			mBackData.onPostBack(result, true);
		} else {
			mBackData.onPostBack(result, false);
		}
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);
		// The percentage goes to the callback and the bar; the second value, the bytes so far, is
		// shown formatted in the label.
		int progress = Integer.parseInt(values[0]+"");
		mBackData.onProgress(progress);
		if (mProgressBarReference != null) {
			ProgressBar mProgressBar =  mProgressBarReference.get();
			if (mProgressBar != null) {
				mProgressBar.setProgress(progress);
			}
		}
		if (mDownTvReference != null) {
			TextView mDownTv = mDownTvReference.get();
			if (mDownTv != null) {
				mDownTv.setText(IMFileUtils.formetFileSize(values[1]));
			}
		}

	}
}
