/*
 * Serializable holder of one game's listing and download data: ids, download, icon and official
 * URLs, package and version details, sizes, and the recid, taskid, page and index values. Every
 * field is public, so code may use the fields directly or the accessors below, which only read or
 * assign their field with no checks, copies or conversion.
 */
package com.bridetra.platform.kwdownload.bean;

import java.io.Serializable;

public class GameInfo  implements Serializable {
	public long gameId;
	public String downloadUrl;
	public String gameName;
	public int minSdkVersion;
	public String packageName;
	/**
	 * Size is kept in three independent fields, the long fileSize and the strings gameSizeShowStr
	 * and fileSizeStr; no setter derives one from another, so whoever sets one must keep the
	 * others matching.
	 */
	public String gameSizeShowStr;
	public long fileSize;
	
	public String iconUrl;
	public String gameSource;
	public String versionName;
	public long versionCode;
	/**
	 * Explicitly starts at 0, which is also Java's default for the other numeric fields, so an
	 * unset kkGid, gameId or versionCode reads as 0.
	 */
	public long kkGid = 0;
	public String officalUrl;
	public String recid;
	public String taskid;
	public String page;
	public int index;
	public int bookingState;
	
	public String fileSizeStr;//字符串 文件大小
	

	
	/**
	 * Accessors only; a null string or any int, including a negative one, is stored and returned
	 * exactly as given.
	 */
	public int getBookingState() {
		return bookingState;
	}

	public void setBookingState(int bookingState) {
		this.bookingState = bookingState;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public long getGameId() {
		return gameId;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public String getGameName() {
		return gameName;
	}
	public int getMinSdkVersion() {
		return minSdkVersion;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getGameSizeShowStr() {
		return gameSizeShowStr;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public String getGameSource() {
		return gameSource;
	}
	public String getVersionName() {
		return versionName;
	}
	public long getVersionCode() {
		return versionCode;
	}
	public long getKkGid() {
		return kkGid;
	}
	public String getOfficalUrl() {
		return officalUrl;
	}
	public String getRecid() {
		return recid;
	}
	public String getTaskid() {
		return taskid;
	}
	public String getPage() {
		return page;
	}
	public int getIndex() {
		return index;
	}
	public void setGameId(long gameId) {
		this.gameId = gameId;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public void setMinSdkVersion(int minSdkVersion) {
		this.minSdkVersion = minSdkVersion;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setGameSizeShowStr(String gameSizeShowStr) {
		this.gameSizeShowStr = gameSizeShowStr;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setGameSource(String gameSource) {
		this.gameSource = gameSource;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}
	public void setKkGid(long kkGid) {
		this.kkGid = kkGid;
	}
	public void setOfficalUrl(String officalUrl) {
		this.officalUrl = officalUrl;
	}
	public void setRecid(String recid) {
		this.recid = recid;
	}
	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getFileSizeStr() {
		return fileSizeStr;
	}
	
	public void setFileSizeStr(String fileSizeStr) {
		this.fileSizeStr = fileSizeStr;
	}
	
}
