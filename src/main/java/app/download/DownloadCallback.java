/*
 * Callbacks for a zip download run by ZipDownloader: progress in bytes, then success, an HTTP
 * error code or an exception.
 */
package app.download;

public interface DownloadCallback {
	void onProgress(int worded, int total);//下载中，传递已下载字节数和总字节数
	void onSuccess();// 下载成功
	void onHttpError(int code);// 服务器拒绝了访问，返回了错误代码
	void onException(Exception e);//发生异常时回调此类进行处理
}
