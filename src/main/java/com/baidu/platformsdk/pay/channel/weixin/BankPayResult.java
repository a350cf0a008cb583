package com.baidu.platformsdk.pay.channel.weixin;

/**
 * The server's answer to a chat-app wallet order: the cashier order serial, the pay parameter the
 * wallet takes, and the plugin upgrade the server asks for (url and version), if any.
 */
public class BankPayResult {

    /**
     * Filled in by setters only. Until set, the strings stay null and upgradeVersion stays 0.
     */
    private String cashOrderSerial;
    private String parameter;
    private String upgradeUrl;
    /**
     * 0 until the server's answer sets it.
     */
    private int upgradeVersion;

    public String getCashOrderSerial() { return cashOrderSerial; }
    public void setCashOrderSerial(String cashOrderSerial) { this.cashOrderSerial = cashOrderSerial; }
    public String getParameter() { return parameter; }
    public void setParameter(String parameter) { this.parameter = parameter; }
    public String getUpgradeUrl() { return upgradeUrl; }
    public void setUpgradeUrl(String upgradeUrl) { this.upgradeUrl = upgradeUrl; }
    public int getUpgradeVersion() { return upgradeVersion; }
    public void setUpgradeVersion(int upgradeVersion) { this.upgradeVersion = upgradeVersion; }
}
