/*
 * Downloads a zip archive over HTTP on its own thread and extracts it entry by entry straight from
 * the response stream into a target directory. run opens the connection, stores Content-Length as
 * totalSize, then hands the stream to unzip; unzip writes each file and feeds addProgress, which
 * clamps the running count and forwards it to the DownloadCallback. Entries named in skipNames are
 * counted but not written, and names that would land outside the target directory are dropped.
 * Success is reported only after every entry has been read; HTTP failures go to onHttpError and
 * thrown failures go to onException.
 */
package app.download;

import android.util.Log;

import app.util.AppLog;
import app.util.task.SizeUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipDownloader extends Thread {
      public URL url;
      /**
       * Exact entry names to leave unwritten; their compressed size still counts toward progress.
       */
      public List<String> skipNames = new ArrayList<>();
      public ZipInputStream zipStream;
      public DownloadCallback listener;
      public File targetDir;
      /**
       * Set from the response's Content-Length in run before unzipping, so progress is counted in
       * downloaded (compressed) bytes.
       */
      public int totalSize = 0;
      public int downloadedSize = 0;

      public ZipDownloader(String httpUrl, String rootPath, DownloadCallback listener) {
            try {
                  this.url = new URL(httpUrl);
            } catch (MalformedURLException e) {
                  Log.e("WZCQ-LOG", "url格式异常" + httpUrl, e);
            }

            this.listener = listener;
            this.targetDir = new File(rootPath);
      }

      /**
       * Adds to the running count and caps it at totalSize, e.g. 950 done of 1000 plus 80 gives
       * 1000, not 1030.
       */
      public final void addProgress(long number) {
            this.downloadedSize = (int)(this.downloadedSize + number);
            if (this.downloadedSize >= this.totalSize) {
                  this.downloadedSize = this.totalSize;
            }

            if (this.listener != null) {
                  this.listener.onProgress(this.downloadedSize, this.totalSize);
            }

      }

      public final void unzip(InputStream stream) throws IOException {
            if (stream == null) {
                  Log.e("WZCQ-LOG", "unzipStart输入流为空");
            } else {
                  this.zipStream = new ZipInputStream(stream);

                  while(true) {
                        ZipEntry entry;
                        // Entries whose names contain "../" are passed over without writing or
                        // counting progress.
                        do {
                              if ((entry = this.zipStream.getNextEntry()) == null) {
                                    return;
                              }
                        } while(entry.getName().contains("../"));
                        String zipName = entry.getName();
                        long size = entry.getCompressedSize();
                        // 解压后大小与压缩大小之比，用于把解压字节数折算为下载进度
                        double ratio = (double)(entry.getSize() * 1) / (double)size;
                        // A skipped entry's data is never read here; getNextEntry moves past it,
                        // and its compressed size is credited in one step.
                        if (this.skipNames.contains(zipName)) {
                              this.addProgress(size);
                        } else if (!entry.isDirectory()) {
                              File file = new File(this.targetDir + File.separator + zipName);
                              // Compares canonical paths to catch names the "../" filter misses,
                              // e.g. an entry named ".." resolves to the parent of targetDir and
                              // is dropped.
                              if (!this.isInsideTargetDir(file)) {
                                    Log.e("WZCQ-LOG", "解压路径超出目标目录" + zipName);
                                    continue;
                              }
                              File parentDir = file.getParentFile();
                              if (!parentDir.exists()) {
                                    parentDir.mkdirs();
                              }

                              // An existing file is deleted first, so each extraction replaces it
                              // rather than adding to it.
                              if (file.exists()) {
                                    SizeUtils.deleteFile(file, false);
                              }

                              // A failed create is only logged; the FileOutputStream below then
                              // tries to open the file itself and throws if it cannot.
                              try {
                                    file.createNewFile();
                              } catch (IOException e) {
                                    Log.e("WZCQ-LOG", this.targetDir + File.separator + zipName + "    ", e);
                              }

                              byte[] data = new byte[2048];
                              OutputStream bufferedStream = new BufferedOutputStream(new FileOutputStream(file));

                              int count;
                              while((count = this.zipStream.read(data, 0, 1024)) != -1) {
                                    bufferedStream.write(data, 0, count);
                                    // Bytes written are divided by the ratio to estimate
                                    // compressed bytes consumed, e.g. a 3000-byte entry stored in
                                    // 1000 bytes gives ratio 3, so 1024 written adds 341.
                                    this.addProgress((int)(count / ratio));
                              }

                              bufferedStream.close();
                        }
                  }
            }
      }

      /**
       * A trailing separator is added before the prefix test so a sibling such as /data/xy does
       * not pass as inside /data/x.
       */
      private boolean isInsideTargetDir(File file) throws IOException {
            String basePath = this.targetDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                  basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
      }

      @Override
      public void run() {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                  connection =(HttpURLConnection) this.url.openConnection();
                  connection.setRequestMethod("GET");
                  connection.setRequestProperty("Charset", "UTF-8");
                  // Connect and read each time out after sixty seconds, which allows for large
                  // archives on slow links.
                  connection.setConnectTimeout(60000);
                  connection.setReadTimeout(60000);
                  connection.setUseCaches(true);
                  connection.setRequestProperty("Connection", "Keep-Alive");
                  connection.connect();
                  int responseCode = connection.getResponseCode();
                  if (responseCode == 200) {
                        this.totalSize = connection.getContentLength();
                        inputStream = connection.getInputStream();
                        this.unzip(inputStream);
                        inputStream.close();
                        connection.disconnect();
                        // onSuccess fires only after unzip has read every entry and the stream has
                        // been closed.
                        if (this.listener != null) {
                              this.listener.onSuccess();
                        }

                  } else {
                        if (this.listener != null) {
                              this.listener.onHttpError(responseCode);
                        }

                        Log.e("WZCQ-LOG", "请求失败,Code为:" + responseCode + "  httpUrl= " + this.url.getPath());
                  }
            } catch (Exception e) {
                  e.printStackTrace();
                  if (this.listener != null) {
                        this.listener.onException(e);
                  }

                  AppLog.reportError(this.url + " 下载文件异常  ioe:" + e.getMessage());
            } finally {
                  if (inputStream != null) {
                        try {
                              inputStream.close();
                        } catch (IOException e) {
                              Log.e("WZCQ-LOG", "关闭输入流异常" + this.url.getPath(), e);
                        }
                  }

                  if (connection != null) {
                        connection.disconnect();
                  }

            }

      }

    /**
     * Same setup as the String constructor but takes the target directory as a File.
     */
    public ZipDownloader(String httpUrl, File targetDir, DownloadCallback listener) {
        try {
             url = new URL(httpUrl);
        } catch (MalformedURLException e) {
            Log.e("WZCQ-LOG", "url格式异常" + httpUrl, e);
        }
        this.listener = listener;
        this.targetDir = targetDir;
    }
}
