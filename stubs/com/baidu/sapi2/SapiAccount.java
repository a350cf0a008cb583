/* Stand-in for the passport library (com.baidu.sapi2, a proprietary AAR no registry serves): only the members the SDK calls. */
package com.baidu.sapi2;

/** A passport session: the account's name and its BDUSS ticket. */
public class SapiAccount {
    public String uid;
    public String username;
    public String bduss;
}
