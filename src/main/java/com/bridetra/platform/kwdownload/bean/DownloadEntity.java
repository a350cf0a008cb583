/*
 * Pairs one DownloadRecord with a boolean flag named opt_falg; both fields are public, so direct
 * field access and the getters and setters read and change the same state.
 */
package com.bridetra.platform.kwdownload.bean;

import com.bridetra.platform.kwdownload.DownloadRecord;

public class DownloadEntity{
	public DownloadRecord downloadRecord;
	public boolean opt_falg;

	public DownloadEntity(DownloadRecord downloadRecord, boolean opt_falg) {
		this.downloadRecord = downloadRecord;
		this.opt_falg = opt_falg;
	}

	public DownloadRecord getDownloadRecord() {
		return downloadRecord;
	}

	public boolean isOpt_falg() {
		return opt_falg;
	}

	public void setDownloadRecord(DownloadRecord downloadRecord) {
		this.downloadRecord = downloadRecord;
	}

	public void setOpt_falg(boolean opt_falg) {
		this.opt_falg = opt_falg;
	}

}
