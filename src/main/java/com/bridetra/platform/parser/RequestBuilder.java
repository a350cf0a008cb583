/*
 * Builds the JSON request bodies the platform sends and returns each one as a string. Most
 * builders start from buildCommonParams, which gathers the device, app, stored session and push
 * values plus any logged-in user's account fields. Each builder then adds a numeric tag as a
 * string, along with its own fields, and those tag values match the cases ResponseParserFactory
 * switches on. The three state builders skip the common block and send one small object. Every
 * builder returns null when JSON construction fails, after the error has been logged.
 */
package com.bridetra.platform.parser;

import app.text.ActionLogger;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.BDPlatformUser.UserType;
import com.bridetra.platform.DKPlatformInternal;
import com.bridetra.platform.net.ConnectManager;
import com.bridetra.platform.util.AppInfoUtil;
import com.bridetra.platform.util.DeviceUtil2;
import com.bridetra.platform.util.Logger;
import com.bridetra.platform.util.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestBuilder {
    /**
     * Named after this class and used to record the JSON errors the builders catch.
     */
    public Logger logger = Logger.getLogger(RequestBuilder.class.getName());
    /**
     * Holds the object most recently made by buildCommonParams, and every call replaces it. The
     * builders work on the returned reference through a local variable of the same name.
     */
    public JSONObject params = null;

    /**
     * A fresh object is created on each call, so fields from an earlier request never carry into
     * the next one. Values come from ConnectManager, DKPlatformInternal, DeviceUtil2, AppInfoUtil,
     * PrefsStore and BDGameSDK.
     */
    private JSONObject buildCommonParams() throws JSONException {
        ConnectManager cm = ConnectManager.getInstance();

        params = new JSONObject();

        String connectionType = cm.getConnectionString();
        String appid = DKPlatformInternal.getInstance().getAppId();
        String appkey = DKPlatformInternal.getInstance().getAppKey();
        String imei = DeviceUtil2.getImei();

        params.put("version", "4.4.6");
        params.put("ua", android.os.Build.MODEL);
        // The parts are joined with no separator, so release 10 yields "android10".
        params.put("os", ActionLogger.newStringBuilder("android").append(android.os.Build.VERSION.RELEASE).toString());
        params.put("osid", android.os.Build.ID);
        params.put("gameversion", AppInfoUtil.getGameVersion());
        params.put("channel", AppInfoUtil.getChannel());
        params.put("connecttype", connectionType);
        params.put("imei", imei);
        params.put("appid", appid);
        params.put("appkey", appkey);
        params.put("app_secret", null);
        // This starts as the stored session value. The tag-104 builders replace it with the
        // logged-in user's uid when there is one.
        params.put("sessionid", PrefsStore.getInstance(DKPlatformInternal.getInstance().getContext()).getString("91sessionId"));
        params.put("udid", DeviceUtil2.getUdid());
        params.put("androidid", DeviceUtil2.getAndroidId());
        params.put("ipaddress", AppInfoUtil.getIpAddress());

        // The device id and oaid are added only when the platform instance and its context both
        // exist; otherwise those keys are simply absent.
        if (DKPlatformInternal.getInstance() != null && DKPlatformInternal.getInstance().getContext() != null) {
            params.put("DeviceId", BDGameSDK.getDeviceID());
            params.put("oaid", BDGameSDK.getOaid());
        }

        String bdcuid = DeviceUtil2.getCuid(DKPlatformInternal.getInstance().getContext());
        params.put("bdcuid", bdcuid);
        params.put("push_channelid", PrefsStore.getInstance(DKPlatformInternal.getInstance().getContext()).getString("push_channelid"));
        params.put("push_userid", PrefsStore.getInstance(DKPlatformInternal.getInstance().getContext()).getString("push_userid"));

        // 如果有百度账号信息
        if (DKPlatformInternal.getInstance() != null && DKPlatformInternal.getInstance().getContext() != null) {
            // The bduss, oauth id, access token and display name are added only for a logged-in
            // user. With no user these keys are absent, and the request carries only device and
            // app data.
            BDPlatformUser baiduAccount = BDGameSDK.getLoginUser(DKPlatformInternal.getInstance().getContext());
            if (baiduAccount != null) {
                params.put("bduss", baiduAccount.getBaiduBDUSS());
                params.put("oauthid", baiduAccount.getBaiduOauthUid());
                params.put("oauthtoken", baiduAccount.getAccessToken());
                params.put("displayname", baiduAccount.getDisplayName());
            }
        }
        return params;
    }

    /**
     * 构建推送统计请求json串
     *
     * @param statisticsId 统计标识
     * @param pushTitle    推送标题
     * @param pushContent  推送内容
     * @return 推送统计请求json
     */
    public String buildPushRequest(String statisticsId, String pushTitle, String pushContent) {
        // Whenever a context exists, this adds tag 104 with statisticsid, product_key opengame and
        // the push title and content. A logged-in user also contributes its uid as both sessionid
        // and userid. With no context, only the common parameters are returned, with no tag at
        // all.
        String requestString = null;
        try {
            // This local shadows the field but points to the same object that buildCommonParams
            // just stored there.
            JSONObject params = this.buildCommonParams();
            if (DKPlatformInternal.getInstance().getContext() != null) {
                BDPlatformUser currentUser = BDGameSDK.getLoginUser(DKPlatformInternal.getInstance().getContext());
                if (currentUser != null) {
                    String sessionid = currentUser.getUid();

                    params.put("tag", String.valueOf(104));
                    params.put("sessionid", sessionid);
                    params.put("statisticsid", statisticsId);
                    // userid falls back to an empty string when the uid is null, so that key stays
                    // present. The sessionid put above runs before this fallback and uses the raw
                    // uid.
                    if (sessionid == null) {
                        sessionid = "";
                    }
                    params.put("userid", sessionid);
                    params.put("product_key", "opengame");
                    params.put("push_title", pushTitle);
                    params.put("push_content", pushContent);
                } else {
                    params.put("tag", String.valueOf(104));
                    params.put("statisticsid", statisticsId);
                    params.put("product_key", "opengame");
                    params.put("push_title", pushTitle);
                    params.put("push_content", pushContent);
                }
            }
            requestString = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        // A null result here means the JSON could not be built, and the error has already been
        // logged.
        return requestString;
    }

    /**
     * 构建授权请求json串
     *
     * @param userid        用户id
     * @param logintype     用户类型
     * @param sessionid     作为accesstoken发送的sessionid
     * @param screen_orient 横竖屏
     * @return 授权请求json
     */
    public String buildAuthRequest(String userid, String logintype, String sessionid, int screen_orient) {
        // Uses tag 600, and the caller's sessionid is sent under accesstoken. The stored sessionid
        // from the common block is still sent alongside it.
        String requestString = null;
        try {
            JSONObject params = this.buildCommonParams();
            params.put("tag", String.valueOf(600));
            params.put("userid", userid);
            params.put("logintype", logintype);
            params.put("accesstoken", sessionid);
            // This is converted to a string like the tag, so orientation 1 is sent as "1" rather
            // than as a number.
            params.put("screen_orient", String.valueOf(screen_orient));
            requestString = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        return requestString;
    }

    /**
     * 构建登录请求json串
     *
     * @param userid      用户id
     * @param logintype   用户类型
     * @param accesstoken 访问令牌
     * @return 登录请求json
     */
    public String buildLoginRequest(String userid, String logintype, String accesstoken) {
        // Uses tag 601. Unlike most builders it catches every Exception, so a runtime failure
        // while gathering the common values also ends in a null result instead of propagating.
        String requestString = null;
        try {
            JSONObject params = this.buildCommonParams();
            params.put("tag", String.valueOf(601));
            params.put("userid", userid);
            params.put("logintype", logintype);
            params.put("accesstoken", accesstoken);
            requestString = params.toString();
        } catch (Exception e) {
            logger.error(e.toString());
        }
        return requestString;
    }

    /**
     * 构建接口参数
     *
     * @param statisticsId 统计标识
     * @param tagId        tag标识
     * @param contentJson  tag标识内容的json串
     * @return
     */
    public String buildTagContentRequest(String statisticsId, String tagId, String contentJson) {
        // Handles the user and context the same way as buildPushRequest, with tag 104, but carries
        // tag_id and content_json instead of the push text. contentJson is stored as a string, so
        // it appears escaped inside the outer JSON rather than as a nested object.
        String requestString = null;
        try {
            JSONObject params = this.buildCommonParams();
            if (DKPlatformInternal.getInstance().getContext() != null) {
                BDPlatformUser currentUser = BDGameSDK.getLoginUser(DKPlatformInternal.getInstance().getContext());
                if (currentUser != null) {
                    String sessionid = currentUser.getUid();

                    params.put("tag", String.valueOf(104));
                    params.put("sessionid", sessionid);
                    params.put("statisticsid", statisticsId);
                    if (sessionid == null) {
                        sessionid = "";
                    }
                    params.put("userid", sessionid);
                    params.put("product_key", "opengame");
                    params.put("tag_id", tagId);
                    params.put("content_json", contentJson);
                } else {
                    params.put("tag", String.valueOf(104));
                    params.put("statisticsid", statisticsId);
                    params.put("product_key", "opengame");
                    params.put("tag_id", tagId);
                    params.put("content_json", contentJson);
                }
            }
            requestString = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            logger.error(e.toString());
        }

        return requestString;
    }

    /**
     * 构建状态请求串
     *
     * @param state_code 状态码
     * @return
     */
    public String buildStateRequest(int state_code) {
        // Skips the common parameters and keeps state_code numeric, so buildStateRequest(2)
        // returns {"state_code":2}.
        String requestString = null;
        try {
            JSONObject params = new JSONObject();
            params.put("state_code", state_code);
            requestString = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestString;
    }

    public String buildUserStateRequest(int state_code, String user_id,
                                        String user_name, String user_sessionid) {
        // Also skips the common parameters. The four values are sent as given, with state_code as
        // a number.
        String requestString = null;
        try {
            JSONObject params = new JSONObject();
            params.put("state_code", state_code);
            params.put("user_id", user_id);
            params.put("user_name", user_name);
            params.put("user_sessionid", user_sessionid);
            requestString = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestString;
    }


    public String buildInitStateRequest(int init_state) {
        // Holds only init_state as a number, for example {"init_state":1}.
        String requestString = null;
        try {
            JSONObject params = new JSONObject();
            params.put("init_state", init_state);
            requestString = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestString;
    }


    public String buildErrorRequest(String statisticsId, String tag_id,
                                    String error_id, String error_desc) {
        // Uses tag 104 again, with the same split between a logged-in user and no user as the push
        // builder, and adds tag_id, error_id and error_desc. Without a context, only the common
        // parameters are sent.
        String requestString = null;
        try {
            JSONObject params = this.buildCommonParams();
            if (DKPlatformInternal.getInstance().getContext() != null) {
                BDPlatformUser currentUser = BDGameSDK.getLoginUser(DKPlatformInternal.getInstance().getContext());
                if (currentUser != null) {
                    String sessionid = currentUser.getUid();

                    params.put("tag", String.valueOf(104));
                    params.put("sessionid", sessionid);
                    params.put("statisticsid", statisticsId);
                    if (sessionid == null) {
                        sessionid = "";
                    }
                    params.put("userid", sessionid);
                    params.put("product_key", "opengame");
                    params.put("tag_id", tag_id);
                    params.put("error_id", error_id);
                    params.put("error_desc", error_desc);
                } else {
                    params.put("tag", String.valueOf(104));
                    params.put("statisticsid", statisticsId);
                    params.put("product_key", "opengame");
                    params.put("tag_id", tag_id);
                    params.put("error_id", error_id);
                    params.put("error_desc", error_desc);
                }
            }
            requestString = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            logger.error(e.toString());
        }

        return requestString;
    }

    public String buildPluginVersionRequest(String pluginVersion) {
        // Uses tag 112 with the plugin version and sdk_type fixed to "1". Like buildLoginRequest,
        // it catches every Exception and returns null.
        String requestString = null;
        try {
            JSONObject params = this.buildCommonParams();
            params.put("tag", String.valueOf(112));
            params.put("plu_version", pluginVersion);
            params.put("sdk_type", "1");
            requestString = params.toString();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        return requestString;
    }

    /**
     * @param taskId
     * @param taskUrl 下载的网络链接
     * @param state   下载的状态
     * @return
     */
    public String buildTaskLogRequest(String taskId, String taskUrl, int state) {
        // Uses tag 605, and state is converted to a string, so 3 is sent as "3". taskUrl goes
        // under the logurl key.
        String requestString = null;
        try {
            JSONObject params = this.buildCommonParams();
            params.put("tag", String.valueOf(605));
            params.put("taskId", taskId);
            params.put("logurl", taskUrl);
            params.put("state", String.valueOf(state));
            requestString = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        return requestString;
    }

    /**
     * Tags 604, 110 and 44 carry nothing beyond the common parameters and the tag itself.
     */
    public String buildTag604Request() {
        String requestString = null;
        try {
            JSONObject params = this.buildCommonParams();
            params.put("tag", String.valueOf(604));
            requestString = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        return requestString;
    }

    public String buildTag110Request() {
        String requestString = null;
        try {
            JSONObject params = this.buildCommonParams();
            params.put("tag", String.valueOf(110));

            requestString = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        return requestString;
    }

    public String buildTag44Request() {
        String requestString = null;
        try {
            JSONObject params = this.buildCommonParams();
            params.put("tag", String.valueOf(44));
            requestString = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        return requestString;
    }

    public String buildScreenOrientRequest(int screen_orient) {
        String requestString = null;
        try {
            JSONObject params = this.buildCommonParams();
            // Uses tag 43, the value that ResponseParserFactory hands to parseSplashResponse, with
            // the orientation sent as a string.
            params.put("tag", String.valueOf(43));
            params.put("screen_orient", String.valueOf(screen_orient));
            requestString = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        return requestString;
    }

    public String buildUserInfoRequest() {

        String requestString = null;
        try {
            JSONObject params = this.buildCommonParams();
            // dkuserid is read from stored preferences before any user check, so it does not
            // depend on anyone being logged in.
            params.put("dkuserid", PrefsStore.getInstance(DKPlatformInternal.getInstance().getContext()).getString("dkuserid"));

            // No tag is set in this request. username, logintype from getLoginType and brand are
            // added only for a logged-in user.
            if (DKPlatformInternal.getInstance().getContext() != null) {
                BDPlatformUser currentUser = BDGameSDK.getLoginUser(DKPlatformInternal.getInstance().getContext());
                if (currentUser != null) {
                    params.put("username", currentUser.getDisplayName());
                    String logintype = getLoginType(currentUser.getUserType(), currentUser);
                    params.put("logintype", logintype);
                    params.put("brand", DeviceUtil2.getBrand());
                }
            }
            requestString = params.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            logger.error(e.toString());
        }
        return requestString;
    }

    /**
     * Maps the user type to a code: Baidu "3", _91 "2", Bridetra and Auth "1", anything else null.
     */
    public String getLoginType(UserType userType, BDPlatformUser currentUser) {
        String loginType = null;
        // Returning early for a null type also skips the guest check, so currentUser is never
        // touched in that case.
        if (userType == null) {
            return loginType;
        }
        if (userType == UserType.Baidu) {
            loginType = "3";
        } else if (userType == UserType._91) {
            loginType = "2";

        } else if (userType == UserType.Bridetra) {
            loginType = "1";

        } else {
            if (userType == UserType.Auth) {
                loginType = "1";
            }
        }

        // A Baidu user that also passes the SDK login check and is a guest is reported as "0"
        // instead of "3".
        if ("3".equals(loginType) && BDGameSDK.isLogined() && currentUser.isGuest()) {
            // Because && stops at the first false condition, currentUser.isGuest() is reached only
            // for a Baidu type while the SDK reports a login, and currentUser must be non-null at
            // that point.
            loginType = "0";
        }
        return loginType;
    }
}
