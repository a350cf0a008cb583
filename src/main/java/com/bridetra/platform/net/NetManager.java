/*
 * Provides one lazily created HttpConnect, which runs each POST on a pool of two worker threads
 * and reports back through a main-thread Handler. Every request path ends in exchange. It writes
 * the body, requires HTTP 200, reads the whole answer as UTF-8, and turns it into a BaseModel
 * either by tag or as a raw text answer. Failures go through fail, so success and error alike
 * reach the listener on the main thread, and a null listener is skipped there.
 */
package com.bridetra.platform.net;

import android.os.Handler;
import android.os.Looper;

import com.bridetra.platform.model.BaseModel;
import com.bridetra.platform.parser.RequestManager;
import com.bridetra.platform.parser.ResponseParserFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The platform's HTTP client: posts a request body on a worker thread, parses the answer by the
 * request's tag (ResponseParserFactory) and tells the listener on the main thread.
 */
public final class NetManager {
    /**
     * Shared by all callers; created on first use under the class lock.
     */
    private static HttpConnect httpConnect;

    public static synchronized void initNetMgr() {
        if (httpConnect == null) {
            httpConnect = new HttpConnect();
        }
    }

    public static synchronized HttpConnect getHttpConnect() {
        initNetMgr();
        return httpConnect;
    }

    public static final class HttpConnect {
        private static final int TIMEOUT_MS = 20000;
        private static final String BOUNDARY = "----bridetra-upload-boundary";
        /**
         * At most two requests run at once; further ones wait in the pool's queue.
         */
        private final ExecutorService executor = Executors.newFixedThreadPool(2);
        private final Handler main = new Handler(Looper.getMainLooper());

        /** A JSON body; the answer is parsed by tag. */
        public void sendRequest(String url, int tag, String body, INetListener listener) {
            post(url, tag, "application/json; charset=utf-8", utf8(body), listener, false);
        }

        /** A form body (action=...&data=...); the answer is kept as text. */
        public void sendStatisticRequest(String url, int tag, String body, INetListener listener) {
            post(url, tag, "application/x-www-form-urlencoded; charset=utf-8", utf8(body), listener, true);
        }

        /** Multipart: the page's parameters as "json" and the file under fieldName. */
        public void uploadRequest(final String url, final int tag, final String json, final String fieldName,
                final File file, final INetListener listener) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // The multipart body is built whole in memory: first the JSON part, then
                        // the file part headed by fieldName and the file's name, then the closing
                        // boundary.
                        out.write(utf8("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"json\"\r\n\r\n"
                                + json + "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                                + fieldName + "\"; filename=\"" + file.getName()
                                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
                        InputStream in = new FileInputStream(file);
                        try {
                            out.write(readAll(in));
                        } finally {
                            in.close();
                        }
                        out.write(utf8("\r\n--" + BOUNDARY + "--\r\n"));
                        // The upload's answer is parsed by tag, not kept as raw text.
                        exchange(url, tag, "multipart/form-data; boundary=" + BOUNDARY, out.toByteArray(),
                                listener, false);
                    } catch (Exception e) {
                        // A failure reading the file is reported like a network error, with status
                        // 0.
                        fail(listener, tag, 0, e.toString());
                    }
                }
            });
        }

        private void post(final String url, final int tag, final String type, final byte[] body,
                final INetListener listener, final boolean raw) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    exchange(url, tag, type, body, listener, raw);
                }
            });
        }

        private void exchange(String url, final int tag, String type, byte[] body, final INetListener listener,
                boolean raw) {
            // Stays 0 when the failure comes before a response code is read, so a 0 in
            // onNetResponseErr means no HTTP answer was received.
            int status = 0;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", type);
                OutputStream os = conn.getOutputStream();
                // A null body is sent as an empty one.
                os.write(body == null ? new byte[0] : body);
                os.close();
                status = conn.getResponseCode();
                // Any status but 200, including other 2xx codes, is reported as an error without
                // reading the body.
                if (status != HttpURLConnection.HTTP_OK) {
                    fail(listener, tag, status, "HTTP " + status);
                    return;
                }
                InputStream in = conn.getInputStream();
                String text;
                try {
                    text = new String(readAll(in), "UTF-8");
                } finally {
                    in.close();
                }
                // Raw answers from form posts go to the shared parser's empty-response parse; the
                // others pick a parser by tag, and a null result there is reported as a tag with
                // no parser.
                final BaseModel model = raw ? RequestManager.getResponseParser().parseEmptyResponse(text)
                        : ResponseParserFactory.create(tag, text);
                if (model == null) {
                    fail(listener, tag, status, "no parser for tag " + tag);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // The payload argument passed by this client is always 0.
                            listener.onNetResponse(tag, model, 0);
                        }
                    }
                });
            } catch (Exception e) {
                fail(listener, tag, status, e.toString());
            }
        }

        private void fail(final INetListener listener, final int tag, final int status, final String msg) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // The error code is fixed at -1; requestResult carries the HTTP status, or
                        // 0 when none was read.
                        listener.onNetResponseErr(tag, status, -1, msg);
                    }
                }
            });
        }

        private static byte[] utf8(String s) {
            try {
                // A null string becomes an empty body; UTF-8 is a charset every Java runtime must
                // support, so the catch is not expected to run.
                return s == null ? new byte[0] : s.getBytes("UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        private static byte[] readAll(InputStream in) throws java.io.IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads until the stream ends and returns everything in one array.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
