/*
 * Holds a server reply as a mutable model: a status code and message, the user's token, uid, nick
 * and avatar, and a second group of upload task and storage fields. Setters store values as given
 * with no checks, so nulls pass through unchanged.
 */
package com.bridetra.platform.model;

/**
 * 服务器返回的用户的登录信息 实体
 */
public class ResponseInfo extends BaseModel {
    /**
     * Defaults to 0 until setStatus is called; this class attaches no meaning to particular codes.
     */
    public int status;
    public String message;
    public String token;
    public String uid;
    public String nick;
    public String avatar;
    /** Upload task and storage credentials (tag 604). */
    public int flag;
    /**
     * The fields from flag to bucket have setters but no getters, so readers take them straight
     * from the public fields.
     */
    public String taskId;
    public String appId;
    public String secretId;
    public String secretKey;
    public String bucket;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
