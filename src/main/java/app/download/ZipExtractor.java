/*
 * Runs on its own thread to unpack a zip, read from an open stream or a file path, into targetDir
 * and reports to an ExtractListener. run picks the input and sizes it, then wraps it in a filter
 * that counts the bytes read. unzip gets a ZipInputStream over that filter, writes the entries one
 * by one and reports progress after each file from the count. excludedNames must be filled before
 * start, and cancelling goes through interrupt, which the entry loop and run both check.
 */
package app.download;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a local zip (a file or a stream such as an APK asset) under targetDir. The sibling of
 * ZipDownloader: progress is counted in bytes of the archive read so far.
 */
public class ZipExtractor extends Thread {
	/**
	 * Matched exactly against ZipEntry.getName, for example "dir/a.txt"; matching entries are not
	 * written.
	 */
	public List<String> excludedNames = new ArrayList<>();
	public InputStream input;
	public String zipPath;
	public File targetDir;
	public ExtractListener listener;
	/**
	 * Archive bytes pulled through the counting filter so far; only the extractor thread writes
	 * it.
	 */
	public long readBytes = 0;
	/**
	 * Progress denominator, never below 1.
	 */
	public long totalBytes = 0;

	/**
	 * run closes this stream when it ends, on every path.
	 */
	public ZipExtractor(InputStream input, String targetDir, ExtractListener listener) {
		this.input = input;
		this.targetDir = new File(targetDir);
		this.listener = listener;
	}

	/**
	 * The file is opened only in run; a path that is not a file leads to onNoInput.
	 */
	public ZipExtractor(String zipPath, String targetDir, ExtractListener listener) {
		this.zipPath = zipPath;
		this.targetDir = new File(targetDir);
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			// A stream given by the caller wins over zipPath.
			if (input == null && zipPath != null && new File(zipPath).isFile()) {
				input = new FileInputStream(zipPath);
			}
			if (input == null) {
				listener.onNoInput();
				return;
			}
			// For a stream, available() gives only what can be read without blocking, so the total
			// may be an estimate. Math.max turns an empty input into 0 of 1 rather than 0 of 0.
			totalBytes = Math.max(1, zipPath != null ? new File(zipPath).length() : input.available());
			// Only the array read is counted; FilterInputStream.read(byte[]) also ends up here.
			unzip(new ZipInputStream(new FilterInputStream(input) {
				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					int n = super.read(b, off, len);
					if (n > 0) {
						readBytes += n;
					}
					return n;
				}
			}));
			// An interrupted run ends silently, with neither onComplete nor onError.
			if (isInterrupted()) {
				return;
			}
			// Reports a full bar first, because readBytes can stop short of an estimated total.
			listener.onProgress((int) totalBytes, (int) totalBytes);
			listener.onComplete();
		} catch (Exception e) {
			// The exception is logged and also handed to the listener.
			Log.e("WZCQ-LOG", "解压失败" + targetDir, e);
			listener.onError(e);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public void unzip(ZipInputStream zip) throws IOException {
		// The trailing separator stops a sibling such as "/data/out2" from passing the prefix
		// check for "/data/out".
		String basePath = targetDir.getCanonicalPath() + File.separator;
		byte[] data = new byte[8192];
		ZipEntry entry;
		// Interruption is checked between entries only, so a large entry is written to its end
		// first.
		while (!isInterrupted() && (entry = zip.getNextEntry()) != null) {
			String name = entry.getName();
			File file = new File(targetDir, name);
			// entries that would land outside the target directory are skipped
			if (excludedNames.contains(name) || !file.getCanonicalPath().startsWith(basePath)) {
				continue;
			}
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// Creates the parent folder for files whose directory entry comes later or is absent.
			file.getParentFile().mkdirs();
			OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
			int count;
			while ((count = zip.read(data)) != -1) {
				out.write(data, 0, count);
			}
			out.close();
			// Capped at the total because the counted bytes can pass an estimated size. Skipped
			// and directory entries report nothing.
			listener.onProgress((int) Math.min(readBytes, totalBytes), (int) totalBytes);
		}
	}
}
