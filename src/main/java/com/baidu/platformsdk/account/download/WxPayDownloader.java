/*
 * Downloads an APK over HTTP into app-private storage on a background thread, then installs it or
 * deletes it. Each start method picks a fixed target path under the ROOTNAME folder of the app's
 * files directory and runs a DownloadTask2 on the AsyncTask thread pool. The task sets up a proxy
 * when on a mobile network, streams the body to the file while updating an optional DownloadInfo,
 * and reports success or failure through the IPayCallback on the main thread. The static
 * isDownload flag and the static mContext are shared by every instance, so any constructor call
 * re-enables downloads and stopDownload on any instance aborts every running copy loop.
 */
package com.baidu.platformsdk.account.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.platformsdk.account.util.FileUtil2;
import com.baidu.platformsdk.wxpay.IPayCallback;
import com.baidu.platformsdk.wxpay.impl.ApkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

@SuppressLint("NewApi")
public class WxPayDownloader {
	public static final String ROOTNAME = "com.baidu.plaformsdk";
	public static final String DIRNAME = "wxpay";
	public static final String FILENAME = "bdpwxpayplugin.apk";
	public static final String WKDIRNAME = "wk";
	public static final String WKFILENAME = "bdpwk.apk";
	public static final String PLUGNAME = "plug";
	public static final String PLUGFILENAME = "bdpplug.apk";
	/**
	 * Shared by all instances and tasks; the copy loop reads it once per buffer and again
	 * afterwards to decide success.
	 */
	public static boolean isDownload = true;

	public int connectTimeout = 10 * 1000;
	public int readTimeout = 10 * 1000;
	public Proxy mProxy = null;
	/**
	 * Static and set only by the constructors, so the static path getters need a WxPayDownloader
	 * to have been created first.
	 */
	public static Context mContext;
	/**
	 * Optional progress sink; when null, no lengths are recorded.
	 */
	public DownloadInfo info;

	/**
	 * Carries the outcome from doInBackground to onPostExecute; resultDes holds an exception
	 * message and stays null on success.
	 */
	public static class DownloadResult {
		public boolean success;
		public String resultDes;

		private DownloadResult() {
		}
	}

	public WxPayDownloader(Context context) {
		mContext = context;
		isDownload = true;
	}
	
	public WxPayDownloader(Context context, DownloadInfo info) {
		this(context);
		this.info = info;
		isDownload = true;
	}

	/**
	 * Builds ROOTNAME/PLUGNAME/PLUGFILENAME under the files directory, creating missing folders on
	 * the way; an existing file at that path is left for the task to replace.
	 */
	public static String getPlugSavePath() {
		File root = new File(mContext.getFilesDir() + File.separator + ROOTNAME);
		if (!root.exists()) {
			root.mkdirs();
		}
		
		File plugRoot = new File(root.getAbsolutePath() + File.separator + PLUGNAME);
		if (!plugRoot.exists()) {
			plugRoot.mkdirs();
		}
		
		String savePath = plugRoot.getAbsolutePath() + File.separator
				+ PLUGFILENAME;

		return savePath;
	}
	
	/**
	 * Same layout as getPlugSavePath but with DIRNAME and FILENAME; startDownload writes here.
	 */
	public static String getSavePath() {
		File root = new File(mContext.getFilesDir() + File.separator + ROOTNAME);
		if (!root.exists()) {
			root.mkdirs();
		}
		
		File dir = new File(root.getAbsolutePath() + File.separator + DIRNAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String savePath = dir.getAbsolutePath() + File.separator
				+ FILENAME;

		return savePath;
	}
	
	/**
	 * Creates each folder with mkdir one level at a time, so the root is made before its WKDIRNAME
	 * child.
	 */
	public static String getWkSavePath() {
		File root = new File(mContext.getFilesDir() + File.separator + ROOTNAME);
		if (!root.exists()) {
			root.mkdir();
		}
		
		File dir = new File(root.getAbsolutePath() + File.separator + WKDIRNAME);
		if (!dir.exists()) {
			dir.mkdir();
		}
		String savePath = dir.getAbsolutePath() + File.separator
				+ WKFILENAME;

		return savePath;
	}
	
	/**
	 * Returns at once; the result arrives later through callback on the main thread.
	 * THREAD_POOL_EXECUTOR lets several downloads run in parallel instead of queuing on
	 * AsyncTask's serial executor.
	 */
	public void startDownload(String urlStr, IPayCallback callback) {
		String path = getSavePath();
		DownloadTask2 task = new DownloadTask2(mContext, urlStr, path, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void startPlugDownload(String urlStr, IPayCallback callback) {
		String path = getPlugSavePath();
		DownloadTask2 task = new DownloadTask2(mContext, urlStr, path, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void startWkDownload(String urlStr, IPayCallback callback) {
		String path = getWkSavePath();
		DownloadTask2 task = new DownloadTask2(mContext, urlStr, path, callback);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Only sets the flag; a running loop notices it after its next read, and the task then reports
	 * failure and deletes the partial file.
	 */
	public void stopDownload() {
		isDownload = false;
	}

	public class DownloadTask2 extends AsyncTask<Void, Void, DownloadResult> {
		public String urlStr;
		public String path;
		public IPayCallback callback;
		public Context context;

		public DownloadTask2(Context context, String url, String path,
				IPayCallback callback) {
			this.context = context;
			this.urlStr = url;
			this.path = path;
			this.callback = callback;
		}

		/**
		 * Sets the outer mProxy only on an available mobile network that has a default proxy host;
		 * the field keeps that value for later tasks of this downloader.
		 */
		private void detectProxy() {
			ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = manager.getActiveNetworkInfo();
			if (network != null  && network.isAvailable() && network.getType() == ConnectivityManager.TYPE_MOBILE) {
				String host = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();
				if (host != null) {
					InetSocketAddress address = new InetSocketAddress(host, port);
					mProxy = new Proxy(Proxy.Type.HTTP, address);
				}
			}
		}

		@Override
		public DownloadResult doInBackground(Void... params) {
			// With no callback nothing is downloaded; onPostExecute also checks callback first, so
			// the null result is never read.
			if (null == callback) {
				return null;
			}
			DownloadResult result = new DownloadResult();
			result.success = false;
			detectProxy();
			try {
				URL url = new URL(urlStr);
				HttpURLConnection conn;
				if (mProxy != null) {
					conn = (HttpURLConnection) url.openConnection(mProxy);
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
				conn.setConnectTimeout(connectTimeout);
				conn.setReadTimeout(readTimeout);
				conn.setDoInput(true);
				
				// getHeaderField makes HttpURLConnection connect implicitly, so the timeouts above
				// must already be set; a non-numeric length throws NumberFormatException, which
				// the generic catch turns into a failed result.
				String contentLength = conn.getHeaderField("content-length");
				if (info != null && !TextUtils.isEmpty(contentLength)) {
					info.setContentLen(Long.parseLong(contentLength));
				}
				conn.connect();

				InputStream is = conn.getInputStream();

				// Any earlier file at the path is replaced, so a new download never appends to an
				// old one.
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}

				file.createNewFile();

				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len = 0;
				// stopDownload() clears isDownload to abort the copy loop
				while ((len = is.read(buffer)) > 0) {
					if (!isDownload) {
						break;
					}
					fos.write(buffer, 0, len);
					// completedLen grows from whatever value it already held; e.g. starting at 0,
					// reads of 1024, 1024 and 452 bytes leave it at 2500.
					if (info != null) {
						info.setCompletedLen(info.getCompletedLen() + len);
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				// A stop request seen in the loop makes the run a failure even though the streams
				// closed normally.
				if (isDownload) {
					result.success = true;
				} else {
					result.success = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
				result.resultDes = e.getMessage();
			} catch (Exception e) {
				result.resultDes = e.getMessage();
			}

			return result;
		}

		/**
		 * Runs on the main thread: maps success to result code 0 and anything else to 1, reports
		 * it, then installs the APK or deletes the file, so a failed or stopped download leaves
		 * nothing at the path.
		 */
		@Override
		public void onPostExecute(DownloadResult result) {
			super.onPostExecute(result);
			if (null == callback) {
				return;
			}
			int resultCode = 0;
			if (!result.success) {
				resultCode = 1;
			}

			callback.onCallback(resultCode, result.resultDes);
			if (result.success) {
				ApkUtil.install(context, path);
			} else {
				FileUtil2.deleteFile(path);
			}
		}
	};
}
