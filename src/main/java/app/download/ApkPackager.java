/*
 * Zips the contents of a source directory into an output file on its own thread, reporting
 * progress as it writes. run first adds up the size of every file that will be packed with
 * measureTotalSize. It then resets the written count and walks the tree again with addToZip, so
 * progress compares bytes written against that total. The listener passed in is cast to
 * ApkCopyListener, whose task receives the progress updates, the finished-update call, or error
 * 3004 when an IOException occurs.
 */
package app.download;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.update.task.ApkCopyListener;
import app.util.AppLog;

//APK资源的封装
public class ApkPackager  extends Thread{
	public File sourceFile;
	public  File outputFile;
	public boolean skipNativeLibs = false;
	//已经写入的字节数
	public long writtenBytes = 0;
	/**
	 * Sum of the sizes of the packed files, filled by measureTotalSize before addToZip starts.
	 */
	public long totalBytes = 0;
	public PackagingProgressListener mPackagingProgressListener;

	public ApkPackager(File sourceFile, String outputFile, PackagingProgressListener listener) {
		this.sourceFile = sourceFile;
		this.outputFile = new File(outputFile);
		this.mPackagingProgressListener = listener;
	}

	/**
	 * Entry names are paths relative to the source root: the root call passes "", so a child "lib"
	 * becomes "lib" and its file "a.so" becomes "lib/a.so".
	 */
	public void addToZip(ZipOutputStream zos,File file,String baseName) throws IOException{
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (baseName.length() != 0) {
				zos.putNextEntry(new ZipEntry(baseName + "/"));
			}
			String basePath = (baseName.length() == 0 ? "" : baseName + "/");
			for (int i = 0 ; i < files.length ; i++) {
				addToZip(zos, files[i], basePath + files[i].getName());
			}
		} else {
			// Any name containing ".so" is skipped, matching the same test in measureTotalSize so
			// the total and the written bytes count the same files.
			if (this.skipNativeLibs && file.getName().contains(".so")) {
				return;
			}
			FileInputStream fis = new FileInputStream(file);
			zos.putNextEntry(new ZipEntry(baseName));
			byte[] buffer = new byte[1024*1];//压缩时候的文件读取缓存大小
			int count=0;
			while((count=fis.read(buffer))>0){
				zos.write(buffer, 0, count);
				//打包总进度更新
				writtenBytes += count;
				((ApkCopyListener) mPackagingProgressListener).task.showProgress(60, writtenBytes, totalBytes, "soft_update_zipapk");
			}
			fis.close();
		}
	}

	public final void measureTotalSize(File file){
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0 ; i < files.length ; i++) {
				measureTotalSize(files[i]);
			}
		} else {
			if (this.skipNativeLibs && file.getName().contains(".so")) {
				return;
			}
			//File size is a long
			this.totalBytes += file.length();
		}
	}

	@Override
	public void run() {

  		//Check Output file
		if (!outputFile.getParentFile().exists()) {
  			outputFile.getParentFile().mkdirs();
  		}

		//Zip Init
		FileOutputStream dest;
		try {
			dest = new FileOutputStream(outputFile);
	        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

	        //OK打包
	        this.totalBytes = 0;
	        measureTotalSize(this.sourceFile);
	        this.writtenBytes = 0;
	        addToZip(out,sourceFile,"");

	        out.close();
	        ((ApkCopyListener) mPackagingProgressListener).task.applyUpdate();
		} catch (IOException e) {
			AppLog.reportError("构建APK异常:"+e.getMessage());
			((ApkCopyListener) mPackagingProgressListener).error(3004,null);
		}
	}

}
