/*
 * Holds a download's total and completed byte counts; completedLen is volatile so other threads
 * see the progress the download thread writes.
 */
package com.baidu.platformsdk.account.download;

public class DownloadInfo {
	public long contentLen = 0;
	public volatile long completedLen = 0;
	
	public long getCompletedLen() {
		return completedLen;
	}
	public long getContentLen() {
		return contentLen;
	}
	
	public void setCompletedLen(long completedLen) {
		this.completedLen = completedLen;
	}
	public void setContentLen(long contentLen) {
		this.contentLen = contentLen;
	}
}
