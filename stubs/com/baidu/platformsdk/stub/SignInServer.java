/*
 * Stand-in for the platform SDK's sign-in server (and the statistics endpoints beside it).
 * It is a plain local HTTP server on 127.0.0.1 that speaks the SDK's own packet format, decoding
 * requests and encoding answers with the project's code (ProtocolRequest, AesCipher, Md5Util,
 * RsaKeyFactory, BinaryTextCodec). It answers init (action 1): a client that signs with another
 * public key gets this server's key (1002) and signs again; then it gets a session id and the app's
 * SDK config. Statistics posts (SdkConstants.STATE_URL / ACTION_URL paths) are kept in a list.
 * Run alone: java ... com.baidu.platformsdk.stub.SignInServer [port [appId appKey tpl]] (port
 * 18600 by default, the port of the SdkConstants URL settings).
 */
package com.baidu.platformsdk.stub;

import android.util.Base64;

import com.baidu.platformsdk.core.InitRequest;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.crypto.AesCipher;
import com.baidu.platformsdk.crypto.BinaryTextCodec;
import com.baidu.platformsdk.crypto.ByteUtils;
import com.baidu.platformsdk.crypto.Md5Util;
import com.baidu.platformsdk.crypto.RsaKeyFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignInServer {

    /** An app known to the server: its key and the SdkConfig blocks init hands out. */
    public static class App {
        public final String appKey;
        public final JSONObject sdkConfig;

        App(String appKey, JSONObject sdkConfig) {
            this.appKey = appKey;
            this.sdkConfig = sdkConfig;
        }
    }

    private final HttpServer server;
    private final KeyPair keyPair = RsaKeyFactory.generateKeyPair();
    private final Map<Integer, App> apps = new HashMap<Integer, App>();
    /** Session id -> the AES key the client chose at init. */
    private final Map<String, byte[]> sessions = new HashMap<String, byte[]>();
    public final List<String> statistics = Collections.synchronizedList(new ArrayList<String>());
    private final SecureRandom random = new SecureRandom();
    /** The billing stand-in that the pay actions are handed to. */
    public final BillingServer billing;

    public SignInServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        billing = new BillingServer("http://127.0.0.1:" + server.getAddress().getPort());
    }

    public SignInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Registers an app with the passport credentials (sdk_baidu) and switches init sends. */
    public synchronized App addApp(int appId, String appKey, String tpl) throws Exception {
        JSONObject config = new JSONObject()
                .put("sdk_baidu", new JSONObject().put("appid", String.valueOf(appId))
                        .put("appkey", appKey).put("tpl", tpl))
                .put("sdk_bridetra", new JSONObject().put("Open", "1").put("OpenLogin", "1"))
                .put("sdk_91", new JSONObject().put("OpenLogin", "0"))
                .put("sdk_RealNameAuth", new JSONObject().put("Open", "0").put("Force", "0").put("CheckWay", "1"))
                .put("sdk_bindPhoneFlag", new JSONObject().put("isOpen", "0"));
        App app = new App(appKey, config);
        apps.put(appId, app);
        return app;
    }

    private void handle(HttpExchange exchange) {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            byte[] answer;
            if (path.endsWith("/bilog") || path.endsWith("/useraction/call")) {
                statistics.add(new String(body, "utf-8"));
                answer = new byte[0];
            } else {
                answer = answer(body);
            }
            exchange.sendResponseHeaders(answer == null ? 400 : 200, answer == null ? -1 : answer.length);
            if (answer != null) {
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** Decodes one request packet and returns the base64 answer packet, or null for a bad packet. */
    synchronized byte[] answer(byte[] packet) throws Exception {
        if (packet.length < ProtocolRequest.PACKET_SIZE) {
            return null;
        }
        String sessionId = new String(packet, 0, ProtocolRequest.SESSION_KEY_SIZE, "utf-8").trim();
        int encryptType = packet[34];
        short action = ByteUtils.bytesToShortLittleEndian(Arrays.copyOfRange(packet, 35, 37));
        int appId = ByteUtils.bytesToIntLittleEndian(Arrays.copyOfRange(packet, 42, 46));
        byte[] body = Arrays.copyOfRange(packet, ProtocolRequest.PACKET_SIZE, packet.length);
        if (body.length > 0) {
            int idx = packet[37];
            String checksum = new String(packet, 38, 4, "utf-8");
            if (!Md5Util.md5Hex(body).substring(idx, idx + 4).equalsIgnoreCase(checksum)) {
                return null;
            }
        }
        byte[] key = sessions.get(sessionId);
        if (action != InitRequest.REQUEST_CODE && key == null) {
            return encode(2, 0, null, null); // unknown session: the client starts over
        }
        byte[] plain;
        switch (encryptType) {
            case ProtocolRequest.ENCRYPT_NONE: plain = body; break;
            case ProtocolRequest.ENCRYPT_GZIP: plain = ProtocolRequest.gunzip(body, 0, body.length); break;
            case ProtocolRequest.ENCRYPT_AES: plain = ProtocolRequest.aesDecrypt(key, body, 0, body.length); break;
            default: return null;
        }
        JSONObject request = plain == null || plain.length == 0 ? new JSONObject()
                : new JSONObject(new String(plain, "utf-8"));
        JSONObject reply;
        if (action == InitRequest.REQUEST_CODE) {
            reply = init(appId, request);
            key = sessions.get(reply.optString("SessionId"));
        } else if (BillingServer.serves(action)) {
            reply = billing.answer(action, request);
        } else {
            reply = result(1, "action " + action + " is not served here");
        }
        return encode(0, encryptType, key, reply);
    }

    private JSONObject init(int appId, JSONObject request) throws Exception {
        byte[] sign = BinaryTextCodec.decode(request.optString("Sign", null));
        byte[] aesKey = sign == null ? null : RsaKeyFactory.decrypt(keyPair.getPrivate(), sign);
        if (aesKey == null || aesKey.length != 16) {
            // Signed with another public key: hand out this server's, the client signs again.
            String modulus = ((RSAPublicKey) keyPair.getPublic()).getModulus().toString(16);
            return result(1002, "public key changed").put("PubKey", modulus);
        }
        App app = apps.get(appId);
        String appKey = decrypt(aesKey, request.optString("AppKey"));
        if (app == null || !app.appKey.equals(appKey)) {
            return result(1001, "unknown app " + appId);
        }
        String sessionId = BinaryTextCodec.encode(AesCipher.generateKey()); // 32 characters
        sessions.put(sessionId, aesKey);
        return result(0, null)
                .put("SessionId", sessionId)
                .put("SdkConfig", app.sdkConfig)
                .put("ServerTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("KeepAliveTime", "600000")
                .put("ConfigureVersion", new JSONObject().put("BasicConfigVer", "1")
                        .put("ErrorDescVer", "1").put("RealNameAuthVer", "1"))
                .put("GuideUserToBaidu", "0")
                .put("PayUrlState", "0");
    }

    private static String decrypt(byte[] key, String hex) throws Exception {
        byte[] data = BinaryTextCodec.decode(hex);
        return data == null ? null : new String(AesCipher.decryptWithKey(key, data), "utf-8");
    }

    private static JSONObject result(int code, String desc) throws Exception {
        JSONObject json = new JSONObject().put("ResultCode", String.valueOf(code));
        return desc == null ? json : json.put("Result", desc);
    }

    /** Answer packet: a 32-byte head (body type, header code, checksum) and the body, in base64. */
    private byte[] encode(int headerCode, int encryptType, byte[] key, JSONObject reply) throws Exception {
        byte[] head = new byte[ProtocolRequest.SESSION_KEY_SIZE];
        System.arraycopy(ByteUtils.intToBytesLittleEndian(headerCode), 0, head, 3, 4);
        byte[] body = new byte[0];
        if (reply != null) {
            String json = reply.toString();
            if (encryptType == ProtocolRequest.ENCRYPT_GZIP) {
                body = ProtocolRequest.gzipCompress(json);
            } else if (encryptType == ProtocolRequest.ENCRYPT_AES) {
                body = ProtocolRequest.aesEncrypt(key, json.getBytes("utf-8"));
            } else {
                encryptType = ProtocolRequest.ENCRYPT_NONE;
                body = json.getBytes("utf-8");
            }
            int idx = random.nextInt(29);
            head[0] = (byte) encryptType;
            head[7] = (byte) idx;
            System.arraycopy(Md5Util.md5Hex(body).substring(idx, idx + 4).getBytes("utf-8"), 0, head, 8, 4);
        }
        byte[] packet = new byte[head.length + body.length];
        System.arraycopy(head, 0, packet, 0, head.length);
        System.arraycopy(body, 0, packet, head.length, body.length);
        return Base64.encode(packet, Base64.NO_WRAP);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18600;
        SignInServer server = new SignInServer(port).start();
        if (args.length >= 4) {
            server.addApp(Integer.parseInt(args[1]), args[2], args[3]);
        }
        System.out.println("sign-in stand-in on 127.0.0.1:" + port);
    }
}
