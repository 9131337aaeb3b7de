/*
 * Callbacks through which a download reports its total size, running byte count, finished file or
 * failure.
 */
package com.zalnelia.app.download;

import java.io.File;

/**
 * 文件下载监听器
 */
public interface DownloadListener2 {

	void onProgress(int downloadLength);// 进度
	
	void onTotalSize(int TotalSize); 
	
	void onComplete(File file);// 完毕
	
	void onFailure();//失败
	
	void onError();

}
