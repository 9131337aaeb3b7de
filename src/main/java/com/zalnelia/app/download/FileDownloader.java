/*
 * Downloads a URL asynchronously over OkHttp and writes the body to a file named after the URL's
 * last path segment, inside the given folder. One shared instance holds the byte counts, which are
 * reset to zero on completion, on network failure and on any error. On the first response, the
 * callback reads the total size, streams the body in 4 KB chunks through either a RandomAccessFile
 * or a FileOutputStream, and reports each running count to the listener. Completion is reported
 * only when the counts match.
 */
package com.zalnelia.app.download;

import android.content.Context;

import com.zalnelia.app.base.net.HttpUtils;
import com.solvivo.app.zalnelia.utils.UtilsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载
 */
public class FileDownloader {
	/**
	 * The one shared instance; the byte counts and the target file below live here and carry over
	 * between calls.
	 */
	private static FileDownloader instance;
	private int downloadedSize = 0;// 已下载的文件大小
	private File targetFile;// 下载路径
	private int totalSize = 0;// 原始文件的长度

	public static FileDownloader getInstance(){
		if(null == instance){
			instance = new FileDownloader();
		}
		return instance;
	}
	
	/**
	 * isRandomAccess only chooses the writer; both branches write to targetFileDir plus the last
	 * URL segment.
	 */
	public void download(final Context context,final String httpUrl,final File targetFileDir,final DownloadListener2 listener,final boolean isRandomAccess) {
		Request.Builder build = new Request.Builder();
		build.addHeader("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		build.addHeader("Accept-Language", "zh-CN");
		build.addHeader("Charset", "UTF-8");
		build.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
		build.addHeader("Connection", "Keep-Alive");
		build.addHeader("Referer", httpUrl);
		build.addHeader("Accept-Encoding", "deflate");
		final Request request = build.url(httpUrl).tag(httpUrl).build();
		
		HttpUtils.getInstance().okHttpClient.newCall(request).enqueue(new Callback(){

			@Override
			public void onFailure(Call call, IOException e) {
				// A network failure clears both counts so the next call starts over.
				downloadedSize = 0;totalSize = 0;
				listener.onFailure();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
		        InputStream is = null;
		        FileOutputStream outStream = null;
				RandomAccessFile ranAccessFile = null;
				try {
					UtilsLog.log("dlog", "~~~~~~~~~~~~~~~~~~~~~~~~~~~下载中……");
				// A total of zero or less means no download is under way, so the folder is created
				// and the size is read from this response.
				if (totalSize <=0) {
					if(!targetFileDir.exists()){//文件夹不存在时就新建
						targetFileDir.mkdirs();
					}
					if (response.code() == 200) {
						// OkHttp reports -1 for an unknown length; that value, or 0, throws here
						// and lands in the catch below, which calls onError.
						totalSize = (int) response.body().contentLength();//获取下载文件大小
						if (totalSize <= 0) {
							throw new RuntimeException("Unkown file size ");
						}
						if(isRandomAccess){
							targetFile = new File(targetFileDir, getFileName(httpUrl));	
						}else{
							// the internal path writes into this folder (see below)
							targetFile = targetFileDir;
						}
						listener.onTotalSize(totalSize);
					} else {
		                // Any status other than 200 closes the body and throws, which reaches the
		                // catch and onError.
		                response.body().close();
		                throw new RuntimeException("server no response ");
		            }
				}
	            if (downloadedSize < totalSize) {
	              int startPos=downloadedSize;
	              
					is = response.body().byteStream();

					byte[] buffer = new byte[4096];

					int length = 0;

					if (isRandomAccess) {
						// "rwd" makes each write reach storage synchronously; the file opens at
						// position 0 and overwrites any bytes already there.
						ranAccessFile = new RandomAccessFile(targetFile, "rwd");

						while ((length = is.read(buffer)) != -1) {

							ranAccessFile.write(buffer, 0, length);

							downloadedSize += length;
							listener.onProgress(downloadedSize);
						}
						ranAccessFile.close();// 关闭write()输出流

					} else {
						// targetFile still holds the folder at this point, so this adds the file
						// name to it.
						targetFile=new File(targetFile,getFileName(httpUrl));
						outStream = new FileOutputStream(targetFile);

						while ((length = is.read(buffer)) != -1) {

							outStream.write(buffer, 0, length);

							downloadedSize += length;
							if(null != listener){
								listener.onProgress(downloadedSize);
							}
						}

						outStream.close();// 关闭write()输出流

					}
	              is.close();
	              // Completion fires only when the byte count matches the reported size; the
	              // counts are cleared first so the next call starts fresh.
	              if(downloadedSize == totalSize){
	            	  	downloadedSize = 0;totalSize = 0;
	            	  	listener.onComplete(targetFile);
	            	  	UtilsLog.log("dlog", "%%%%%%%%%%%%%%%%%%%%%下载完成！！");
	              }
	            }
	        }catch (Exception e) {
	        	e.printStackTrace();
				// The file at folder plus name is deleted and the counts are cleared before
				// onError is called.
				targetFile = new File(targetFileDir, getFileName(httpUrl));
				if(targetFile.exists()){
					targetFile.delete();
				}
				downloadedSize = 0;totalSize = 0;
				listener.onError();
	        }finally {
	        	if(is != null){
	        		try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
	        	}
	        	if(ranAccessFile!= null){
	        		try {
	        			ranAccessFile.close();
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        		}
	        	}
	        	if(outStream != null){
	        		try {
	        			outStream.close();
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        		}
	        	}
	        }
		
		}});
      
    }

	/**
	 * Returns the text after the last "/": "host/a/b.apk" gives "b.apk", and a string with no "/"
	 * is returned whole because lastIndexOf gives -1.
	 */
	public static String getFileName(String httpUrl) {
		return httpUrl.substring(httpUrl.lastIndexOf("/") + 1);
	}
}
