/*
 * Downloads a URL into a file on its own thread, then hands the outcome to the listener's task.
 * run checks external storage, clears the target file and creates its folders, then copies the
 * HTTP body in 2048-byte chunks and reports progress after each chunk. resultCode records the
 * outcome: 1 when the body was fully read, 2 for a status other than 200 or 206, and 3 for any
 * exception. After the streams and connection close, that code chooses applyUpdate, onHttpError or
 * onException.
 */
package app.download;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import app.update.task.ResDownloadListener;
import app.update.task.ZipDownloadListener;
import app.util.AppLog;

//App资源文件下载模块
public class FileDownloader extends Thread{
	public URL url;
	public File targetFile;
	public HttpURLConnection connection;
	public InputStream input;
	public OutputStream output;
	public boolean cancelled = false;
	/**
	 * resultCode stays 0 when the loop stops through cancelled, and then no callback runs.
	 */
	public int resultCode,responseCode = 0;
	/**
	 * Gives the Range start and the progress count; at 0 the request asks for bytes=0-.
	 */
	public int downloadedBytes;
	public Exception exception = null;
	public DownloadListener2 listener;

	public FileDownloader(String url, String targetPath, DownloadListener2 listener) {
		try {
			// On a malformed URL, url stays null, so run fails inside its try and ends with
			// resultCode 3.
			this.url = new URL(url);
		} catch(MalformedURLException mue) {
			Log.e("WZCQ-LOG", "url格式错误" + url, mue);
		}
		this.targetFile = new File(targetPath);
		this.listener = listener;
	}


	public void run(){
		try {
			if(android.os.Environment.getExternalStorageState()
					.equals(android.os.Environment.MEDIA_MOUNTED)) {
				// Deleting first means each run writes into an empty file.
				if(targetFile.exists()) {
					targetFile.delete();
				}
				// A path with no parent makes getParent return null, and this line then throws,
				// which becomes resultCode 3.
				File parentFile = new File(targetFile.getParent());
				if(!parentFile.exists()) {
					parentFile.mkdirs();
				}
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(120000);
				connection.setUseCaches(true);
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.addRequestProperty("If-Range","( entity-tag | HTTP-date )");
				connection.addRequestProperty("range", "bytes="+downloadedBytes+"-");

				connection.connect();
				responseCode = connection.getResponseCode();
				if(responseCode == 206|| responseCode == 200) {
					long contentLength = connection.getContentLength();
					// Total for progress: a contentLength of 5000 with 0 bytes already downloaded
					// gives 5000; an unknown length reports -1.
					long size = contentLength+downloadedBytes;
					input = connection.getInputStream();

					output = new BufferedOutputStream(
							new FileOutputStream(targetFile, false));
					byte buffer[] = new byte[2048];
					int n = 0;
					// cancelled is checked before each read, so a cancel takes effect between
					// chunks.
					while(!cancelled && (n = input.read(buffer)) != -1) {

						output.write(buffer, 0, n);
						downloadedBytes+=n;

						if (listener != null) {
							//下载进度更新
							float totalBytes = size;
							float percent = downloadedBytes;
							((ZipDownloadListener) listener).task.showProgress(40, (int) percent, (int) totalBytes, "soft_update_res");
						}
					}
					output.close();
					input.close();
					// n is -1 only when the stream ended, not when cancelled stopped the loop.
					if(n == -1){
						resultCode = 1;
					}
				} else {
					resultCode = 2;
				}
			} else {
				Log.e("WZCQ-LOG", "没有SD卡读取权限");
				throw new IOException("external storage not mounted");
			}
		} catch(Exception e) {
			resultCode = 3;
			exception = e;
			AppLog.reportError(url+" HttpDownload下载失败:"+e.getMessage());
		} finally {
			if(input != null) {
				try {
					input.close();
				} catch(IOException e) {
					Log.e("WZCQ-LOG", "关闭HTTP输入流异常"+url, e);
				}
			}
			if(output != null) {
				try {
					output.close();
				} catch(IOException e) {
					Log.e("WZCQ-LOG", "关闭HTTP输出流异常"+url, e);
				}
			}
			if(connection != null) {
				connection.disconnect();
			}
		}
		// Callbacks run after the finally block, so the streams and connection are already closed.
		if(listener != null) {
			if(resultCode == 1 && listener != null) {
				((ZipDownloadListener) listener).task.applyUpdate();
			} else if(resultCode == 2) {
				new ResDownloadListener(((ZipDownloadListener) listener).task).onHttpError(responseCode);
			} else if(resultCode == 3) {
				new ResDownloadListener(((ZipDownloadListener) listener).task).onException(exception);
			}

		}
	}
}
