// Stand-in for the platform layer's servers (the operations server, the statistics and BI log
// endpoints, the SDK update server and the game file host), which are not part of this project:
// plain HTTP on 127.0.0.1. It answers each request from what it was given (accounts' platform ids,
// recommended games, updates, files) and keeps every request it received.
package com.bridetra.platform.stub;

import com.baidu.platformsdk.crypto.BinaryTextCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformServer {
    private final HttpServer http;
    /** Every request body, by path, in arrival order. */
    public final Map<String, List<String>> received = Collections.synchronizedMap(new HashMap<String, List<String>>());
    private final List<JSONObject> games = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final Map<String, JSONObject> updates = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    private final Map<String, String> pages = Collections.synchronizedMap(new HashMap<String, String>());
    private volatile long chunkDelayMs;
    private int nextUserId = 1000;

    public PlatformServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    public PlatformServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /** A recommended game of the exit dialog, downloadable from /files/<id>.apk once a file is added. */
    public void addGame(String id, String name, String packageName) {
        JSONObject game = new JSONObject();
        try {
            game.put("gameId", id).put("name", name).put("packageName", packageName)
                    .put("downloadUrl", url("/files/" + id + ".apk")).put("gameIcon", url("/files/" + id + ".png"))
                    .put("detailurl", url("/pages/game/" + id)).put("downloadSize", "0");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        games.add(game);
    }

    /** An update of the given version for requests naming current (the request's plu_version). */
    public void addUpdate(String current, String newVersion, String updateUrl) {
        JSONObject u = new JSONObject();
        try {
            u.put("plu_version", newVersion).put("update_url", updateUrl).put("update_des", "new version " + newVersion);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        updates.put(current, u);
    }

    public void addFile(String name, byte[] content) {
        files.put(name, content);
    }

    public void addPage(String path, String html) {
        pages.put(path, html);
    }

    /** Pauses this long after every 8 KiB of a file, so a download can be watched. */
    public void setChunkDelay(long ms) {
        chunkDelayMs = ms;
    }

    public List<String> requests(String path) {
        List<String> list = received.get(path);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            synchronized (received) {
                List<String> list = received.get(path);
                if (list == null) {
                    list = Collections.synchronizedList(new ArrayList<String>());
                    received.put(path, list);
                }
                list.add(body);
            }
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else if (path.equals("/operation")) {
                json(exchange, operation(new JSONObject(body)));
            } else if (path.equals("/statistic")) {
                new JSONObject(body); // a tag 104 report
                json(exchange, ok());
            } else if (path.equals("/bilog")) {
                Map<String, String> form = form(body);
                byte[] data = BinaryTextCodec.decode(form.get("data"));
                if (data == null) {
                    send(exchange, 400, "bad data".getBytes("UTF-8"), "text/plain");
                    return;
                }
                new JSONObject(new String(data, "UTF-8"));
                send(exchange, 200, "ok".getBytes("UTF-8"), "text/plain");
            } else if (path.equals("/sdkapi/sdkapkup/upgrade")) {
                json(exchange, update(new JSONObject(body)));
            } else if (path.equals("/upload")) {
                json(exchange, ok());
            } else if (pages.containsKey(path)) {
                send(exchange, 200, pages.get(path).getBytes("UTF-8"), "text/html; charset=utf-8");
            } else {
                send(exchange, 404, new byte[0], "text/plain");
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
        }
    }

    private JSONObject ok() throws Exception {
        return new JSONObject().put("errorcode", 0).put("errormsg", "ok");
    }

    private JSONObject operation(JSONObject req) throws Exception {
        int tag = Integer.parseInt(req.optString("tag", "0"));
        JSONObject answer = ok();
        switch (tag) {
            case 600: // sign-on: the platform user id, the session and the operations page
                if (req.optString("userid").length() == 0) {
                    return answer.put("errorcode", 1).put("errormsg", "no user");
                }
                answer.put("sessionid", "s-" + req.optString("accesstoken"))
                        .put("dkuserid", "dk" + (nextUserId++))
                        .put("operateUrl", url("/pages/operate?user=" + req.optString("userid")))
                        .put("download_flag", 1);
                break;
            case 601: // the exit dialog's recommended games
                JSONArray list = new JSONArray();
                synchronized (games) {
                    for (JSONObject g : games) {
                        list.put(g);
                    }
                }
                answer.put("adv_type", list.length() > 0 ? "2" : "0").put("recommend", list)
                        .put("hotgame_url", url("/pages/hotgames"));
                break;
            case 110:
                answer.put("h5WindowsList", new JSONObject().put("url", url("/pages/notice")))
                        .put("errornotice", new JSONArray()).put("actionnotice", new JSONArray());
                break;
            case 43:
                answer.put("logolist", new JSONArray());
                break;
            case 44:
            case 604:
            case 605:
                break;
            default:
                answer.put("errorcode", 404).put("errormsg", "unknown tag " + tag);
        }
        return answer;
    }

    private JSONObject update(JSONObject req) throws Exception {
        JSONObject answer = ok().put("open", 1);
        JSONObject u = updates.get(req.optString("plu_version"));
        if (u == null) {
            return answer.put("update", 0);
        }
        answer.put("update", 1);
        for (java.util.Iterator<String> it = u.keys(); it.hasNext(); ) {
            String k = it.next();
            answer.put(k, u.get(k));
        }
        return answer;
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] content = files.get(name);
        if (content == null) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        int start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            start = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (start > 0) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (content.length - 1) + "/" + content.length);
        }
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, content.length - start);
        OutputStream out = exchange.getResponseBody();
        try {
            for (int i = start; i < content.length; i += 8192) {
                out.write(content, i, Math.min(8192, content.length - i));
                out.flush();
                if (chunkDelayMs > 0) {
                    Thread.sleep(chunkDelayMs);
                }
            }
        } catch (Exception e) {
            // the client stopped reading (a paused download)
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private void json(HttpExchange exchange, JSONObject answer) throws IOException {
        send(exchange, 200, answer.toString().getBytes("UTF-8"), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }


    public static void main(String[] args) throws Exception {
        PlatformServer server = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 18700).start();
        System.out.println("platform server stand-in on " + server.url("/"));
    }
}
