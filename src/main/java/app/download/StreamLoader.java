/*
 * Runs one HTTP GET on its own thread and hands the response body, as an open stream, to the
 * listener cast to HttpLoadCallback. A 200 reply goes to onStream, other status codes go to
 * onHttpError, and IOExceptions go to onIOException, with failures also reported through AppLog.
 * Call start() so the request runs off the caller's thread.
 */
package app.download;

import android.util.Log;

import app.net.load.HttpLoadCallback;
import app.util.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class StreamLoader extends Thread {
    public URL url;
    public LoadCallback listener;

    /**
     * A malformed address is only logged, so the loader is still built and url stays null.
     */
    public StreamLoader(String httpUrl, LoadCallback listener) {

        try {
            this.url = new URL(httpUrl);
        } catch (MalformedURLException e) {
            Log.e("WZCQ-LOG", "url格式异常" + httpUrl, e);
        }

        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream inputStream = null;

        try {
            AppLog.logError("准备进行：" + this.url.getHost() + this.url.getPath() + "的文件数据读取");
            connection = (HttpURLConnection)this.url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charset", "UTF-8");
            // Connect and read each time out after seven seconds, and the timeout surfaces as an
            // IOException in the catch below.
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(7000);
            connection.setUseCaches(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.connect();
            int responseCode = connection.getResponseCode();
            // Only status 200 counts as success; any other code, including other 2xx codes, goes
            // to onHttpError.
            if (responseCode == 200) {
                inputStream = connection.getInputStream();
                if (this.listener != null) {
                    ((HttpLoadCallback)this.listener).onStream(inputStream);
                }
                // The stream is closed as soon as onStream returns, so the callback must finish
                // reading it inside that call.
                inputStream.close();
                connection.disconnect();
            } else {
                ((HttpLoadCallback)this.listener).onHttpError(responseCode);
                AppLog.reportError(this.url + " HttpLoad失败  Code:" + responseCode);
            }
        } catch (IOException e) {
            ((HttpLoadCallback)this.listener).onIOException(e);
            AppLog.reportError(this.url + " HttpLoad失败  ioe:" + e.getMessage());
        } finally {
            // Closing and disconnecting again here covers the error paths; on success the stream
            // was already closed above and the second close's IOException is ignored.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }

            if (connection != null) {
                connection.disconnect();
            }

        }

    }
}
