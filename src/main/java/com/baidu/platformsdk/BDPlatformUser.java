/*
 * A plain holder the SDK fills through its setters; LoginUser.toPlatformUser returns one to the
 * game. Nothing is checked, so any string may be null and the flags default to false.
 */
package com.baidu.platformsdk;

/**
 * The logged-in user as the game sees it.
 */
public class BDPlatformUser {

    public enum UserType {
        Unknown, Baidu, Bridetra, _91, Auth
    }

    private String uid;
    /**
     * The type stays Unknown until it is set. isBaiduAccount is true only for Baidu, so Unknown,
     * Bridetra, _91 and Auth all give false.
     */
    private UserType userType = UserType.Unknown;
    private String accessToken;
    private boolean guest;
    private String displayName;
    private boolean thirdParty;
    private String baiduOauthUid;
    /**
     * Stored and returned exactly as set; the code never derives it from the other fields.
     */
    private String baiduBDUSS;
    private String baiduAccountName;

    public void setUid(String uid) { this.uid = uid; }
    public void setUserType(UserType userType) { this.userType = userType; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public boolean isGuest() { return guest; }
    public void setGuest(boolean guest) { this.guest = guest; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public void setThirdParty(boolean thirdParty) { this.thirdParty = thirdParty; }
    public void setBaiduOauthUid(String baiduOauthUid) { this.baiduOauthUid = baiduOauthUid; }
    public void setBaiduBDUSS(String baiduBDUSS) { this.baiduBDUSS = baiduBDUSS; }
    public void setBaiduAccountName(String baiduAccountName) { this.baiduAccountName = baiduAccountName; }

    public String getUid() { return uid; }
    public UserType getUserType() { return userType; }
    public String getAccessToken() { return accessToken; }
    public String getDisplayName() { return displayName; }
    public String getBaiduOauthUid() { return baiduOauthUid; }
    public String getBaiduBDUSS() { return baiduBDUSS; }

    public boolean isBaiduAccount() {
        return userType == UserType.Baidu;
    }
}
