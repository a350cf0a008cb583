/*
 * Serializable holder for a two-button dialog: the body text plus, for each button, an int type, a
 * label and a URL. Fields are public and also reachable through plain getters and setters that do
 * no checks. Every field stays null or 0 until it is set.
 */
package com.baidu.platformsdk.core;

import java.io.Serializable;

public class DialogInfo implements Serializable{
    public String content;
    /**
     * No type values are defined or checked here; whatever int is stored is returned unchanged.
     */
    public int btnOneType;
    public String btnOneMsg;
    public String btnOneUrl;
    public int btnTwoType;
    public String btnTwoMsg;
    public String btnTwoUrl;

    public String getBtnOneMsg() {
        return btnOneMsg;
    }

    public int getBtnOneType() {
        return btnOneType;
    }

    public String getBtnOneUrl() {
        return btnOneUrl;
    }

    public String getBtnTwoMsg() {
        return btnTwoMsg;
    }

    public int getBtnTwoType() {
        return btnTwoType;
    }

    public String getBtnTwoUrl() {
        return btnTwoUrl;
    }

    public String getContent() {
        return content;
    }

    public void setBtnOneMsg(String btnOneMsg) {
        this.btnOneMsg = btnOneMsg;
    }

    public void setBtnOneType(int btnOneType) {
        this.btnOneType = btnOneType;
    }

    public void setBtnOneUrl(String btnOneUrl) {
        this.btnOneUrl = btnOneUrl;
    }

    public void setBtnTwoMsg(String btnTwoMsg) {
        this.btnTwoMsg = btnTwoMsg;
    }

    public void setBtnTwoType(int btnTwoType) {
        this.btnTwoType = btnTwoType;
    }

    public void setBtnTwoUrl(String btnTwoUrl) {
        this.btnTwoUrl = btnTwoUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
