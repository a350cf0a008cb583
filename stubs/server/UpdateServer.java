// Stand-in for the game's update server (a game server is not part of this project): serves the
// version config, resource zips, patches and new apks from a folder over HTTP on 127.0.0.1, and
// takes error reports (POST /report), keeping each one.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateServer {
    public final File root;
    public final HttpServer http;
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    public UpdateServer(File root, int port) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/report")) {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            answer(exchange, 200, new byte[0]);
            return;
        }
        File file = new File(root, path);
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            answer(exchange, 404, new byte[0]);
            return;
        }
        answer(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    public static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }


    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new UpdateServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("update server on 127.0.0.1:" + args[1] + " serving " + args[0]);
    }
}
