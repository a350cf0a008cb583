/*
 * Holds one game download's identity, source URL, destination path, size, progress and status as
 * public mutable fields with plain getters and setters. status is meant to hold one of the STATE_
 * constants, numbered from STATE_PREPARE 0 to STATE_ERROR 4. dowloadConditions and signature are
 * stored alongside without any logic here. toString shows only the id, the name and the download
 * URL, leaving out paths, sizes, progress and status.
 */
package com.bridetra.platform.kwdownload;

public class DownloadRecord {
	public long gameId;
	public String gameName;
	public String iconUrl;
	public String downloadUrl;
	public String versionName;
	public long versionCode;
	public long fileLength;
	public String packageName;
	public String fileDestPath;
	/**
	 * Amount received so far, read against fileLength for progress; for example, 512 of 2048 is
	 * one quarter.
	 */
	public long downloadedLength;
	public long downloadSpeed;
	/**
	 * setStatus accepts any int; nothing here limits it to the STATE_ values.
	 */
	public int status;
	public int dowloadConditions;
	public String signature;
	
	public int getDowloadConditions() {
		return dowloadConditions;
	}


	public void setDowloadConditions(int dowloadConditions) {
		this.dowloadConditions = dowloadConditions;
	}


	/**
	 * Lifecycle values stored in status, numbered 0 to 4.
	 */
	public static final int STATE_PREPARE = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_STOP = 2;
	public static final int STATE_COMPLETE = 3;
	public static final int STATE_ERROR = 4;
	
	public long getDownloadSpeed() {
		return downloadSpeed;
	}

	public void setDownloadSpeed(long downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public long getGameId() {
		return gameId;
	}

	public void setGameId(long gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}


	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public long getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getFileDestPath() {
		return fileDestPath;
	}

	public void setFileDestPath(String fileDestPath) {
		this.fileDestPath = fileDestPath;
	}

	public long getDownloadedLength() {
		return downloadedLength;
	}

	public void setDownloadedLength(long downloadedLength) {
		this.downloadedLength = downloadedLength;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Only three fields are printed, so two records with equal id, name and URL give the same
	 * text.
	 */
	@Override
	public String toString() {
		return "DownloadRecord{" +
				"gameId=" + gameId +
				", gameName='" + gameName + '\'' +
				", downloadUrl='" + downloadUrl + '\'' +
				'}';
	}
}
