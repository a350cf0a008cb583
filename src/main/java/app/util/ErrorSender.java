/*
 * Sends one prebuilt report body by HTTP POST to the given URL when run, on whatever thread runs
 * it. Failures are only logged; nothing is retried or returned.
 */
package app.util;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one error report to the report server.
 */
public class ErrorSender implements Runnable {
    /**
     * Sent as is; the header declares UTF-8 text, so the caller must encode it that way.
     */
    public final byte[] body;
    public final String url;

    public ErrorSender(byte[] body, String url) {
        this.body = body;
        this.url = url;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // 7 s to connect and 7 s per read.
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(7000);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Reading the response code completes the exchange; its value is ignored.
            connection.getResponseCode();
        } catch (Exception e) {
            Log.e("WZCQ-LOG", "上报失败 " + url, e);
        } finally {
            if (connection != null) {
                // Runs on failure as well.
                connection.disconnect();
            }
        }
    }
}
