package com.baidu.platformsdk.model;

/**
 * 用户会话数据模型
 */
public class UserSession {

    public String sessionId;     // 会话ID
    public String uid;           // 用户ID
    public String sessionKey = null;  // 会话密钥

    /**
     * 获取用户ID
     *
     * @return 用户ID字符串
     */
    public String getUid() {
        return uid;
    }

    /**
     * 获取会话密钥
     *
     * @return 会话密钥字符串
     */
    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * 获取会话ID
     *
     * @return 会话ID字符串
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * 设置用户ID
     *
     * @param uid 用户ID字符串
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 设置会话密钥
     *
     * @param sessionKey 会话密钥字符串
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * 设置会话ID
     *
     * @param sessionId 会话ID字符串
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

}
