/* Stand-in for the passport library (com.baidu.sapi2, a proprietary AAR no registry serves): only the members the SDK calls. */
package com.baidu.sapi2.shell.result;

import com.baidu.sapi2.result.SapiResult;

/** The outcome of a passport login or register page. */
public class WebAuthResult extends SapiResult {
    public int accountType;
    private String loginType;

    public String getLoginType() { return loginType; }
    public void setLoginType(String loginType) { this.loginType = loginType; }
}
