/*
 * A plain holder for one logo, filled by setters and read through its public fields. The start and
 * end dates stay as unparsed strings.
 */
package com.bridetra.platform.bean;

/**
 * One splash logo and its dates.
 */
public class LogoInfo {
    public String sdate;
    public String edate;
    public String url;
    public String des;
    public String click_url;
    /**
     * Reads as 0 when the setter is never called.
     */
    public int level;

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public void setEdate(String edate) {
        this.edate = edate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    public void setLevel(int level) {
        this.level = level;
    }

}
