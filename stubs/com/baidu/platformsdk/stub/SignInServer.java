/*
 * Stand-in for the platform SDK's sign-in server (and the statistics endpoints beside it).
 * It is a plain local HTTP server on 127.0.0.1 that speaks the SDK's own packet format, decoding
 * requests and encoding answers with the project's code (ProtocolRequest, AesCipher, Md5Util,
 * RsaKeyFactory, BinaryTextCodec). It answers init (action 1): a client that signs with another
 * public key gets this server's key (1002) and signs again; then it gets a session id and the app's
 * SDK config; the guest config (action 0) comes from the app too (App.guestConfig). A sign-in
 * request that carries an access token the server no longer knows (forgetToken) is answered with
 * header code 18; the billing actions don't check tokens. Account requests: it keeps the accounts
 * registered with it (user name and password, phone, guest, and the passport accounts whose BDUSS
 * the passport stand-in issued), checks passwords and the SMS codes it issued (smsCode() is what
 * the phone would receive), hands out access tokens and auto-login signs, binds phones and names to
 * guests (a phone with its own account: 80011), changes passwords, answers the access-token tick
 * and forgets tokens on logout. With the app's guideUserToBaidu "1" a name login is guided to bind
 * a mail or phone (a21 sends its code, a39 binds it with a password as a login name). The app
 * config (a23) points at the account site's pages, served here (/account/: the agreement, finding
 * the password or the pay password by a code texted to the account's phone). Third-party login: it
 * hands out the OAuth settings of a platform (a7) and stands in for the platform's OAuth page too
 * (/oauth/authorize asks for the platform user, /oauth/grant redirects to the callback URL with a
 * one-time code); a47 maps the code's identity to the account it was bound to (bindThirdParty),
 * 37103 when none. Statistics posts (SdkConstants.STATE_URL / ACTION_URL paths) are kept in a list.
 * Run alone: java ... com.baidu.platformsdk.stub.SignInServer [port [appId appKey tpl]] (port
 * 18600 by default, the port of the SdkConstants URL settings).
 */
package com.baidu.platformsdk.stub;

import android.util.Base64;

import com.baidu.platformsdk.account.coder.GuestConfigCoder;
import com.baidu.platformsdk.core.InitRequest;
import com.baidu.platformsdk.core.ProtocolRequest;
import com.baidu.platformsdk.crypto.AesCipher;
import com.baidu.platformsdk.crypto.BinaryTextCodec;
import com.baidu.platformsdk.crypto.ByteUtils;
import com.baidu.platformsdk.crypto.Md5Util;
import com.baidu.platformsdk.crypto.RsaKeyFactory;
import com.baidu.platformsdk.utils.AccountFormatValidator;
import com.baidu.sapi2.PassportSDK;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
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

    /**
     * An app known to the server: its key, the SdkConfig blocks init hands out and the guest config
     * (a0: login list, register switch, partner plugins), which a run or a test may change.
     */
    public static class App {
        public final String appKey;
        public final JSONObject sdkConfig;
        public final JSONObject guestConfig;
        /** GuideUserToBaidu of init's answer: "1" sends a user-name login to the bind screen (a21, a39). */
        public String guideUserToBaidu;

        App(String appKey, JSONObject sdkConfig, JSONObject guestConfig) {
            this.appKey = appKey;
            this.sdkConfig = sdkConfig;
            this.guestConfig = guestConfig;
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
        // the chooser the SDK shows by default, with registration open
        JSONObject guestConfig = new JSONObject().put("show_login_default", "0").put("support_guest", "1")
                .put("login_list", "0,7,8").put("regist_default", "0").put("upgrade_default", "2")
                .put("defaultLoginPage", "1").put("bridetraLoginFlag", "").put("isOpenRegister", "1")
                .put("pluginVersion", "0").put("pluginDownloadUrl", "").put("kKDownloadUrl", "");
        App app = new App(appKey, config, guestConfig);
        app.guideUserToBaidu = "0";
        apps.put(appId, app);
        return app;
    }

    private void handle(HttpExchange exchange) {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            byte[] answer;
            if (path.startsWith("/oauth/")) {
                oauthPage(exchange, path);
                return;
            } else if (path.startsWith("/account/")) {
                sitePage(exchange, path);
                return;
            } else if (path.endsWith("/bilog") || path.endsWith("/useraction/call")) {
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

    /** The third-party platform's OAuth pages: a form for the platform user, then the redirect with a code. */
    private synchronized void oauthPage(HttpExchange exchange, String path) throws Exception {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String type = q.get("type");
        String user = q.get("user");
        String page = "";
        if (path.equals("/oauth/authorize") && type != null) {
            page = "<html><body><form action=\"/oauth/grant\"><input type=\"hidden\" name=\"type\" value=\""
                    + type + "\"/><input name=\"user\"/><input type=\"submit\" value=\"Login\"/></form></body></html>";
        } else if (path.equals("/oauth/grant") && type != null && user != null && user.length() > 0) {
            String code = token();
            oauthCodes.put(code, type + ":" + user);
            exchange.getResponseHeaders().set("Location", url("/oauth/callback") + "?code=" + code + "&state=" + type);
            exchange.sendResponseHeaders(302, -1);
            return;
        }
        sendPage(exchange, page);
    }

    private static void sendPage(HttpExchange exchange, String page) throws Exception {
        byte[] body = page.getBytes("utf-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    /**
     * The account site's pages (the URLs of the app config, a23): the user agreement, and finding
     * the account's password (findpass) or the pay password (findpaypass) by a code texted to the
     * account's phone.
     */
    private synchronized void sitePage(HttpExchange exchange, String path) throws Exception {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String name = q.get("name");
        String code = q.get("code");
        String password = q.get("password");
        Account a = name == null ? null : findByName(name);
        String page;
        if (path.equals("/account/agreement")) {
            page = "<h3>User agreement</h3><p>The account is yours to keep safe; the game's rules apply to play.</p>";
        } else if (a == null || a.phone == null) {
            page = (name == null ? "" : "<p>No account with a phone by that name.</p>")
                    + "<form><p>User name</p><input name=\"name\"/><input type=\"submit\" value=\"Next\"/></form>";
        } else if (code == null) {
            smsCodes.put(a.phone, newCode());
            page = "<form><input type=\"hidden\" name=\"name\" value=\"" + name + "\"/><p>Code sent to "
                    + a.phone.substring(0, 3) + "****" + a.phone.substring(7) + "</p><input name=\"code\"/>"
                    + "<p>New password</p><input name=\"password\"/><input type=\"submit\" value=\"Reset\"/></form>";
        } else if (password != null && password.length() > 0 && takeSmsCode(a.phone, code)) {
            if (path.equals("/account/findpaypass")) {
                billing.payPassword = password;
            } else {
                a.password = password;
            }
            page = "<p>The password is changed.</p>";
        } else {
            page = "<p>Wrong verify code.</p>";
        }
        sendPage(exchange, "<html><body>" + page + "</body></html>");
    }

    private static Map<String, String> query(String query) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
            }
        }
        return map;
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
        String accessToken = request.optString("AccessToken");
        if (action == InitRequest.REQUEST_CODE) {
            reply = init(appId, request);
            key = sessions.get(reply.optString("SessionId"));
        } else if (BillingServer.serves(action)) {
            reply = billing.answer(action, request);
        } else if (accessToken.length() > 0 && !tokens.containsKey(accessToken)) {
            return encode(18, 0, null, null); // the access token is no longer valid
        } else if (action == GuestConfigCoder.TYPE) {
            reply = result(0, null).put("sdk_guest_config", apps.get(appId).guestConfig);
        } else {
            reply = account(action, request);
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
                .put("GuideUserToBaidu", app.guideUserToBaidu)
                .put("PayUrlState", "0");
    }

    /** An account of the server: its uid, name, password, phone, and the login it hands out. */
    public static class Account {
        public final String uid;
        public String name;
        public String password;
        public String phone;
        public String mail;
        public String realName;
        public String idCard;
        public boolean guest;
        public int uidType;
        public final String autoLoginSign;

        Account(String uid, int uidType, String autoLoginSign) {
            this.uid = uid;
            this.uidType = uidType;
            this.autoLoginSign = autoLoginSign;
        }
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>(); // by uid
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    /** Codes sent to an account's security mail, by mail address. */
    private final Map<String, String> mailCodes = new HashMap<String, String>();
    /** Accounts of the partner apps' authorisation codes (KK app, chat app, messenger app). */
    private final Map<String, Account> authAccounts = new HashMap<String, Account>();
    /** Accounts by the third-party identity bound to them ("platformType:user"). */
    private final Map<String, Account> thirdPartyAccounts = new HashMap<String, Account>();
    /** Accounts by the passport account (the passport stand-in's name for it) whose sessions log in. */
    private final Map<String, Account> passportAccounts = new HashMap<String, Account>();
    /** One-time OAuth codes the platform's page handed out, and the identity each stands for. */
    private final Map<String, String> oauthCodes = new HashMap<String, String>();
    private int nextUid = 10000;

    /** Forgets an access token, as the server does when a session ends on its side. */
    public synchronized void forgetToken(String accessToken) {
        tokens.remove(accessToken);
    }

    /** The last code texted to phone, as the phone would show it; null when none is pending. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The last code sent to mail, as the mailbox would show it. */
    public synchronized String mailCode(String mail) {
        return mailCodes.get(mail);
    }

    /** The security mail the account's owner set on the account site. */
    public synchronized void setMail(String name, String mail) {
        findByName(name).mail = mail;
    }

    /** The third-party identity (platform type, user there) the account's owner bound on the account site. */
    public synchronized void bindThirdParty(String name, String platformType, String user) {
        thirdPartyAccounts.put(platformType + ":" + user, findByName(name));
    }

    public synchronized Account findByName(String name) {
        for (Account a : accounts.values()) {
            if (name != null && (name.equals(a.name) || name.equals(a.mail) || name.equals(a.phone))) {
                return a;
            }
        }
        return null;
    }

    private Account findByPhone(String phone) {
        for (Account a : accounts.values()) {
            if (phone != null && phone.equals(a.phone)) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount(int uidType) {
        Account a = new Account(String.valueOf(nextUid++), uidType, token());
        accounts.put(a.uid, a);
        return a;
    }

    /** A six-digit verify code, as a phone or mailbox receives it. */
    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return BinaryTextCodec.encode(b);
    }

    /** A login answer: a new access token for the account and its auto-login sign. */
    private JSONObject login(Account a) throws Exception {
        String accessToken = token();
        tokens.put(accessToken, a);
        String display = a.name != null ? a.name : a.phone != null ? a.phone : "guest" + a.uid;
        return result(0, null).put("Uid", a.uid).put("UserName", display).put("DisplayName", display)
                .put("HasPhoneNum", a.phone == null ? "0" : "1").put("IsGuest", a.guest ? "1" : "0")
                .put("AccessToken", accessToken).put("AccountID", a.uid).put("AutoLoginSign", a.autoLoginSign)
                .put("HasEmail_91", "0");
    }

    /** The codes pending for a mail address (sent to the mailbox) or else a phone (texted). */
    private Map<String, String> codesFor(String mailOrPhone) {
        return AccountFormatValidator.isEmail(mailOrPhone) ? mailCodes : smsCodes;
    }

    /** The SMS code must be the one issued to phone; it is used up by the check. */
    private boolean takeSmsCode(String phone, String code) {
        String issued = smsCodes.get(phone);
        if (issued == null || !issued.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** Security type 1 needs the code sent to the account's mail; type 0 (no check) passes. */
    private boolean securityPassed(Account owner, JSONObject q) {
        if (!"1".equals(q.optString("SecurityType", "0"))) {
            return true;
        }
        String issued = owner.mail == null ? null : mailCodes.get(owner.mail);
        return issued != null && issued.equals(q.optString("SecurityCode"));
    }

    private JSONObject account(short action, JSONObject q) throws Exception {
        Account owner = tokens.get(q.optString("AccessToken"));
        switch (action) {
            case 61: { // guest login: a new guest account
                Account a = newAccount(0);
                a.guest = true;
                return login(a);
            }
            case 46: case 62: { // auto login with the saved sign
                Account a = accounts.get(q.optString("AccountIDValue"));
                String sign = action == 46 ? q.optString("AutoLoginSign") : q.optString("guestAutoLoginSign", q.optString("AutoLoginSign"));
                if (a == null || !a.autoLoginSign.equals(sign)) {
                    return result(36005, "the saved login is no longer valid");
                }
                return login(a);
            }
            case 49: case 44: { // user name and password
                Account a = findByName(q.optString("UserName"));
                if (a == null || !q.optString("Password").equals(a.password)) {
                    return result(31003, "wrong user name or password");
                }
                return login(a);
            }
            case 51: { // a Bridetra access token
                Account a = tokens.get(q.optString("Bridetra_AccessToken"));
                return a == null ? result(31004, "invalid access token") : login(a);
            }
            case 65: { // user name, password, verify code: registers a free name, logs in a known one
                String name = q.optString("userName");
                String password = q.optString("password");
                if (name.length() == 0 || password.length() == 0) {
                    return result(31001, "user name and password are required");
                }
                Account a = findByName(name);
                if (a == null) {
                    a = newAccount(1);
                    a.name = name;
                    a.password = password;
                } else if (!password.equals(a.password)) {
                    return result(31002, "the user name is taken");
                }
                return login(a);
            }
            case 66: { // text a verify code to the phone
                String phone = q.optString("mobileNo");
                if (!phone.matches("1\\d{10}")) {
                    return result(32001, "invalid phone number");
                }
                smsCodes.put(phone, newCode());
                return result(0, null);
            }
            case 64: case 71: { // phone and SMS code: logs in the phone's account, registers a new phone
                String phone = q.optString("mobileNo");
                if (!takeSmsCode(phone, q.optString("code"))) {
                    return result(32002, "wrong verify code");
                }
                Account a = findByPhone(phone);
                if (a == null) {
                    a = newAccount(1);
                    a.phone = phone;
                }
                return login(a);
            }
            case 16: { // the security mail: a code is sent to it
                if (owner == null) {
                    return result(31004, "invalid access token");
                }
                if (owner.mail == null) {
                    return result(33001, "the account has no security mail");
                }
                mailCodes.put(owner.mail, newCode());
                return result(0, null).put("SecurityInfo", owner.mail);
            }
            case 17: { // check the mail code (it stays valid for the phone bind that follows)
                if (owner == null) {
                    return result(31004, "invalid access token");
                }
                String issued = owner.mail == null ? null : mailCodes.get(owner.mail);
                return issued != null && issued.equals(q.optString("SecurityCode"))
                        ? result(0, null) : result(33002, "wrong mail verify code");
            }
            case 10: { // text a code to the new phone, after the security check
                if (owner == null) {
                    return result(31004, "invalid access token");
                }
                if (!securityPassed(owner, q)) {
                    return result(33002, "wrong mail verify code");
                }
                String phone = q.optString("PhoneNo");
                if (!phone.matches("1\\d{10}")) {
                    return result(32001, "invalid phone number");
                }
                smsCodes.put(phone, newCode());
                return result(0, null);
            }
            case 55: case 53: { // real-name status, and real-name authentication
                if (owner == null) {
                    return result(31004, "invalid access token");
                }
                if (action == 53) {
                    String idCard = q.optString("IdCard");
                    if (q.optString("RealName").trim().length() == 0 || !idCard.matches("\\d{17}[\\dXx]")) {
                        return result(34001, "invalid name or id card number");
                    }
                    owner.realName = q.optString("RealName");
                    owner.idCard = idCard;
                }
                JSONObject r = result(0, null).put("IsRealNameAuth", owner.realName == null ? "0" : "1")
                        .put("BaiduOauthID", owner.uid);
                if (action == 53) {
                    return r.put("RealName", owner.realName).put("IdCard", owner.idCard);
                }
                return r.put("AuthInfo", owner.realName == null ? "none" : owner.realName)
                        .put("RealNameAuthUrl", "http://" + server.getAddress().getHostString() + ":"
                                + server.getAddress().getPort() + "/realname")
                        .put("IsEnterCashier", "0");
            }
            case 76: case 77: case 78: { // a partner app's authorisation: its account here
                String code = action == 78 ? q.optString("openid") : q.optString("code");
                if (code.length() == 0) {
                    return result(35001, "no authorisation code");
                }
                Account a = authAccounts.get(action + ":" + code);
                if (a == null) {
                    a = newAccount(4);
                    authAccounts.put(action + ":" + code, a);
                }
                return login(a);
            }
            case 7: { // OAuth settings of a third-party platform: its login page and callback here
                String type = q.optString("ThirdPlatformType");
                if (!type.matches("[1345]")) {
                    return result(35002, "unknown third-party platform " + type);
                }
                return result(0, null).put("LoginUrl", url("/oauth/authorize?type=" + type))
                        .put("CallbackUrl", url("/oauth/callback"));
            }
            case 47: { // the OAuth result of a third-party platform: the account bound to its identity
                String identity = oauthCodes.remove(query(q.optString("OAuthParams")).get("code"));
                if (identity == null || !identity.startsWith(q.optString("ThirdPlatformType") + ":")) {
                    return result(35001, "invalid authorisation code");
                }
                Account a = thirdPartyAccounts.get(identity);
                return a == null ? result(37103, "the third-party account is not bound") : login(a);
            }
            case 74: case 11: { // bind a phone (a guest becomes a member by it)
                String phone = action == 74 ? q.optString("mobileNo") : q.optString("PhoneNo");
                String code = action == 74 ? q.optString("code") : q.optString("PhoneCode");
                if (owner == null) {
                    return result(31004, "invalid access token");
                }
                if (action == 11 && !securityPassed(owner, q)) {
                    return result(33002, "wrong mail verify code");
                }
                if (!takeSmsCode(phone, code)) {
                    return result(32002, "wrong verify code");
                }
                if (action == 11 && "1".equals(q.optString("SecurityType"))) {
                    mailCodes.remove(owner.mail);
                }
                if (findByPhone(phone) != null && findByPhone(phone) != owner) {
                    return action == 74 ? result(80011, "the phone has its own account: log in with it")
                            : result(32003, "the phone is bound to another account");
                }
                owner.phone = phone;
                if (action == 11) {
                    return result(0, null);
                }
                owner.guest = false;
                owner.uidType = 1;
                return login(owner);
            }
            case 67: case 75: { // a guest takes (67) or binds (75) a user name and password
                if (owner == null || !owner.guest) {
                    return result(31004, "invalid access token");
                }
                String name = q.optString("userName");
                Account known = findByName(name);
                if (action == 67 && known != null) {
                    return result(31002, "the user name is taken");
                }
                if (action == 75 && (known == null || !q.optString("password").equals(known.password))) {
                    return result(31003, "wrong user name or password");
                }
                if (action == 75) {
                    return login(known);
                }
                owner.name = name;
                owner.password = q.optString("password");
                owner.guest = false;
                owner.uidType = 1;
                return login(owner);
            }
            case 21: { // a code to the mail or phone that a member binds as a login name
                String name = q.optString("BindUserName");
                if (owner == null) {
                    return result(31004, "invalid access token");
                }
                if (!AccountFormatValidator.isEmail(name) && !AccountFormatValidator.isPhoneNumber(name)) {
                    return result(33003, "a mail or a phone number is needed");
                }
                codesFor(name).put(name, newCode());
                return result(0, null);
            }
            case 39: { // bind that mail or phone, with its code and a password, then the guide's tip
                String name = q.optString("BindUserName");
                if (owner == null) {
                    return result(31004, "invalid access token");
                }
                if (!q.optString("BindCode").equals(codesFor(name).get(name))) {
                    return result(32002, "wrong verify code");
                }
                if (findByName(name) != null && findByName(name) != owner) {
                    return result(32003, "the mail or phone is bound to another account");
                }
                codesFor(name).remove(name);
                if (AccountFormatValidator.isEmail(name)) {
                    owner.mail = name;
                } else {
                    owner.phone = name;
                }
                owner.password = q.optString("PassWord");
                return login(owner).put("AlertMessageTitle", "Bound")
                        .put("AlertMessageBody", name + " and its password now log in to this account.");
            }
            case 13: { // change password
                if (owner == null) {
                    return result(31004, "invalid access token");
                }
                if (owner.password == null || !owner.password.equals(q.optString("OldPassword"))) {
                    return result(31003, "wrong password");
                }
                owner.password = q.optString("NewPassword");
                return result(0, null);
            }
            case 23: { // the app config: the account site's pages here, announcements from the cache only
                String findPassword = url("/account/findpass");
                String findPayPassword = url("/account/findpaypass");
                return result(0, null).put("GetPassword_UserBaidu", findPassword)
                        .put("GetPassword_UserBridetra", findPassword).put("GetPassword_User91", findPassword)
                        .put("GetPassword_PayBaidu", findPayPassword).put("GetPassword_Pay91", findPayPassword)
                        .put("BaiduPassportReigster_Url", url("/account/agreement"))
                        .put("AnnounceTimeInterval", "0").put("Task_IsOpen", "0");
            }
            case 15: { // the access-token tick (a token it no longer knows got header code 18 in answer())
                return owner == null ? result(31004, "invalid access token") : result(0, null);
            }
            case 9: { // logout: the token is forgotten
                tokens.remove(q.optString("AccessToken"));
                return result(0, null);
            }
            case 2: { // a passport session: the account here of the passport account it belongs to
                String passport = PassportSDK.getInstance().accountOf(q.optString("BDUSS"));
                if (passport == null) {
                    return result(31005, "no passport session");
                }
                Account a = passportAccounts.get(passport);
                if (a == null) {
                    a = newAccount(0);
                    passportAccounts.put(passport, a);
                }
                return login(a);
            }
            default:
                return result(1, "action " + action + " is not served here");
        }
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


    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18600;
        SignInServer server = new SignInServer(port).start();
        if (args.length >= 4) {
            server.addApp(Integer.parseInt(args[1]), args[2], args[3]);
        }
        System.out.println("sign-in stand-in on 127.0.0.1:" + port);
    }
}
