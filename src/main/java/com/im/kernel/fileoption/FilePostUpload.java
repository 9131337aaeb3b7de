/*
 * Uploads one local file on a background thread through the upload manager from ChatManager's UI
 * configs, and shows an optional progress view while the upload runs. When the upload finishes,
 * onPostExecute hides that view and passes the returned string to the FileBackDataI callback, with
 * a success flag that is true only when the string is non-empty.
 */
package com.im.kernel.fileoption;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.im.core.manager.files.interfaces.FileBackDataI;
import com.im.kernel.comment.manage.ChatManager;

import java.io.File;

/**
 * 上传文件，完成后通过 FileBackDataI 回调上传结果。
 */
public class FilePostUpload extends AsyncTask<String, Void, String> {
	private final String TAGS = "FilePostUpload";
	private FileBackDataI mBackData;
	/**
	 * Optional; when null, onPreExecute and onPostExecute skip showing and hiding progress.
	 */
	private View mProgressBar;
	private int type = 1;

	public FilePostUpload(FileBackDataI mBackData) {
		this.mBackData = mBackData;
	}

	public FilePostUpload(FileBackDataI mBackData, View mProgressBar, int type) {
		this.type = type;
		this.mBackData = mBackData;
		this.mProgressBar = mProgressBar;
	}

	@Override
	protected String doInBackground(String... par) {
		// Uploads only when the first argument is a non-empty path to an existing file. Otherwise the result is null,
		// and onPostExecute reports it as a failure.
		if (null != par && par.length >= 1  && !TextUtils.isEmpty(par[0])) {
			File file = new File(par[0]);
			if (!file.exists()) {
				return null;
			}

		return ChatManager.getInstance().getImuiConfigs().getUploadManager().uploadFile(file);
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}
	
    @Override
    protected void onPostExecute(String result) {
    	if(mProgressBar != null){
    		mProgressBar.setVisibility(View.GONE);
		}
        // Success is decided only by a non-empty result, and the failure branch still forwards the
        // result, which is null or empty.
        if (!TextUtils.isEmpty(result)) {
        	mBackData.onPostBack(result, true);
        } else {
        	mBackData.onPostBack(result,false);
        }
        super.onPostExecute(result);
    }
}
